package talbevan.com.ipcam.ultil;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.impl.client.DefaultHttpClient;

import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.database.CameraListDatabase;
import talbevan.com.ipcam.database.DataBaseHelper;
import talbevan.com.ipcam.database.DataSharePreference;

public class Utils {
	public static Context context;
	public static DataBaseHelper dbHelper;
	public static CameraListDatabase dbHelperCameraList;
	public static Brand App_Brand;
	public static String AppName = "";
	public static MemoryCache memoryCache;
	public static int group = 0;

	// settings, kept in the "dbIpcam" preferences
	public static int MODE = 4;
	public static boolean show_label = true;
	public static boolean keep_screen = false;
	public static boolean auto_full_mode = false;
	public static int bgr_color = 0;

	public static void getSettings(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(DataSharePreference.MY_DB, 0);
		MODE = sp.getInt(DataSharePreference.TAG_MODE_VIEW, 4);
		show_label = sp.getBoolean(DataSharePreference.TAG_SHOW_LABLE, true);
		keep_screen = sp.getBoolean(DataSharePreference.TAG_KEEP_SCREEN, false);
		auto_full_mode = sp.getBoolean(DataSharePreference.TAG_START_FULL_MODE, false);
		bgr_color = sp.getInt(DataSharePreference.TAG_BACKGROUND_COLOR, 0);
	}

	public static int get_database_version() {
		return context.getSharedPreferences(DataSharePreference.MY_DB, 0).getInt(DataSharePreference.TAG_DATABASE_VERSION, 0);
	}

	public static void set_database_version(int version) {
		context.getSharedPreferences(DataSharePreference.MY_DB, 0).edit().putInt(DataSharePreference.TAG_DATABASE_VERSION, version).commit();
	}

	public static boolean get_purchase_status(Context ctx) {
		return ctx.getSharedPreferences(DataSharePreference.MY_DB, 0).getBoolean(DataSharePreference.TAG_IS_PURCHASE, false);
	}

	public static void set_is_purchase(Context ctx) {
		ctx.getSharedPreferences(DataSharePreference.MY_DB, 0).edit().putBoolean(DataSharePreference.TAG_IS_PURCHASE, true).commit();
	}

	public static void Log(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	// a client for http and https (the default scheme registry holds both)
	public static DefaultHttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}

	// OWSP: the packet length is big-endian, the fields after it little-endian
	public static int byteArrayToBigEndianInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static short byteArrayToShort(byte[] b, int offset) {
		return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
	}

	public static byte[] shortToByteArray(short s) {
		return new byte[] { (byte) s, (byte) (s >> 8) };
	}

	public static byte[] intToByteArrayLittle(int i) {
		return new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) };
	}

	public static byte[] intToByteArrayBig(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	// Panasonic recorder login: each character shifted by the key's, as two hex digits, to length
	public static String encodePanasonicWjNd(String text, String key, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int c = i < text.length() ? text.charAt(i) : 0;
			int k = key.length() > 0 ? key.charAt(i % key.length()) : 0;
			sb.append(String.format("%02x", (c + k) & 0xff));
		}
		return sb.toString();
	}
}
