package talbevan.com.ipcam.ultil;

public class StringUtils {

	/** Parse string to int, falling back to the default value. */
	public  static int parseInt(String value, int defaultValue) {
		int result = defaultValue;
		if (value != null && value.length() > 0) {
			try {
				// Non-numeric or overflowing text, e.g. "12a" or "3000000000", returns the
				// default.
				result = Integer.valueOf(value);
			} catch (NumberFormatException ex) {
				/* return default */
			}
		}
		return result;
	}
}
