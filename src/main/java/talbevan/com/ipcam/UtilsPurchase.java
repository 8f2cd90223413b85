package talbevan.com.ipcam;

import talbevan.com.ipcam.ultil.Utils;

public class UtilsPurchase {
	// the store's public key: none exists here
	public static final String base64EncodedPublicKey = "";
	public static final String SKUS_PAID = "fullversion";

	public static void print_log(String tag, String msg) {
		Utils.Log(tag, msg);
	}

	public static void print_error_log(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
