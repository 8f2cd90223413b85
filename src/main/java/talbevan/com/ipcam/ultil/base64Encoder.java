package talbevan.com.ipcam.ultil;

import android.util.Base64;

public class base64Encoder {
	public static String base64Encode(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	// value of the Authorization header for Basic credentials
	public static String userNamePasswordBase64(String username, String password) {
		return "Basic " + base64Encode(username + ":" + password);
	}
}
