/*
 * Holds only string constants: MY_DB plus seven TAG_ keys, each of which equals its own name
 * without the TAG_ prefix. Nothing here reads or writes them.
 */
package talbevan.com.ipcam.database;

public class DataSharePreference {
	public static final String MY_DB = "dbIpcam";
	public static final String TAG_DATABASE_VERSION = "DATABASE_VERSION";
	public static final String TAG_KEEP_SCREEN = "KEEP_SCREEN";
	public static final String TAG_SHOW_LABLE = "SHOW_LABLE";
	public static final String TAG_MODE_VIEW = "MODE_VIEW";
	public static final String TAG_START_FULL_MODE = "START_FULL_MODE";
	public static final String TAG_BACKGROUND_COLOR = "BACKGROUND_COLOR";
	public static final  String TAG_IS_PURCHASE = "IS_PURCHASE";
}
