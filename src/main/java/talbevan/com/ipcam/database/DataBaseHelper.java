/*
 * Keeps a prebuilt SQLite file from the app's assets and gives the app's camera-catalogue queries
 * on it. CreateDataBase copies the asset into the app's databases folder when the file is missing,
 * or when the version stored through Utils is below DATABASE_VERSION. openDataBase then opens that
 * copy read-write into myDatabase, and every query and update method goes through that handle, so
 * both calls must come first. The methods read and write brand rows, camera model rows (stream
 * paths, pan/tilt and preset command strings, custom commands, model_type), audio rows, settings
 * and feed-slot assignments. Methods that return a Cursor leave closing it to the caller; the
 * scalar lookups close their own cursor and fall back to 0, 1 or an empty string when no row
 * matches.
 */
package talbevan.com.ipcam.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.RSS.RSSItem;
import talbevan.com.ipcam.ultil.FileUtils;
import talbevan.com.ipcam.ultil.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Uses SQLiteOpenHelper only for getReadableDatabase and close; onCreate and onUpgrade are empty,
 * so the tables come from the copied asset and not from the helper.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	//The Android's default system path of your application database.
	private static String DB_PATH ;	 
	/**
	 * One name serves three roles: the helper's database name, the asset file name and the target
	 * file name under DB_PATH.
	 */
	private static String DB_NAME ="data.jet"; 

	/**
	 * Compared with the version Utils has stored; raising it makes the next CreateDataBase copy
	 * the asset again onto the same path.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * A handle opened directly by path, separate from the one the helper manages; it stays null
	 * until openDataBase runs.
	 */
	private SQLiteDatabase myDatabase; 

	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		// DB_PATH is static, so each new instance sets it again for all instances; for example, a
		// files dir of /data/data/<package>/files gives /data/data/<package>/databases/.
		this.DB_PATH = context.getFilesDir().getParent() + "/databases/";
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Opens the file at DB_PATH + DB_NAME directly, so CreateDataBase must already have put it
	 * there.
	 */
	public void openDataBase() throws IOException{
		myDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {
		if(myDatabase != null)
			myDatabase.close();
		super.close();
	}

	/**
	 * getReadableDatabase makes the helper create its database file under DB_NAME; close then
	 * releases it before the asset is copied onto that path. A copy failure surfaces as an Error
	 * rather than an IOException, and the version is stored only after a copy succeeds.
	 */
	public void CreateDataBase() throws IOException
	{
		// checkDataBase also creates the DB_PATH folder when the file is missing.
		Boolean dbExist = checkDataBase();
		if(dbExist!=true)
		{
			this.getReadableDatabase();
			this.close(); 
			try 
			{
				copyDataBase(); 
			}
			catch (IOException e)
			{
				throw new Error("Error copying database");
			}
			Utils.set_database_version(DATABASE_VERSION);
		}
		else
		{
			
			// Example: a stored version of 0 with DATABASE_VERSION 1 copies the asset again and
			// stores 1; a stored 1 leaves the file as it is.
			if(Utils.get_database_version() < DATABASE_VERSION)
			{
				this.getReadableDatabase();
				this.close(); 
				try 
				{
					copyDataBase(); 
				}
				catch (IOException e)
				{
					throw new Error("Error copying database");
				}
				Utils.set_database_version(DATABASE_VERSION);
				Utils.Log("copy", "copy");
			}
		}
	}
	
	/**
	 * Reports whether the database file exists; when it does not, it creates the DB_PATH folder
	 * (one level, with mkdir) so the later copy has a folder, but it still returns false.
	 */
	public boolean checkDataBase()
	{
		File dbFile = new File(DB_PATH + DB_NAME);
		if(!dbFile.exists())
		{
			File folder=new File(DB_PATH);
			if(!folder.exists())
				folder.mkdir();
		}
		
		return dbFile.exists();
	}
	
	/**
	 * Streams the asset named DB_NAME to DB_PATH + DB_NAME through FileUtils.copyFile; an asset
	 * that cannot be opened throws IOException here.
	 */
	private void copyDataBase() throws IOException
	{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		File outFileName = new File(DB_PATH + DB_NAME);
		
		FileUtils.copyFile(myInput, outFileName);
	}
	
	/**
	 * Removes only the brand row; its models are removed separately with delete_model_with_brand.
	 */
	public void delete_brand(int id_brand) {
		String str = "DELETE FROM tbl_brand WHERE id = " + id_brand;
		myDatabase.execSQL(str);
	}
	public Cursor get_info_audio(int idaudio)
	{
		String query="SELECT * FROM tbl_audio WHERE id = " + idaudio;
		return myDatabase.rawQuery(query, null);
	}
	/**
	 * Returns the audio_id of the model with this id, or 0 when no such model exists.
	 */
	public int id_audio(int id){
		String str = "SELECT audio_id FROM tbl_model WHERE id =" + id;
		int i = 0;
		Cursor c = myDatabase.rawQuery(str, null);
		if (c.getCount()>0) {
			c.moveToFirst();
			i = c.getInt(0);
		}
		c.close();
		return i;
	}
	public void delete_model(int id_model) {
		String str = "DELETE FROM tbl_model WHERE id = " + id_model;
		myDatabase.execSQL(str);
	}
	public void delete_model_with_brand(int id_brand) {
		String str = "DELETE FROM tbl_model WHERE brand_id = " + id_brand;
		myDatabase.execSQL(str);
	}
	/**
	 * LIKE with no wildcard in the argument works as an equality test that ignores ASCII case in
	 * SQLite by default, so "axis" matches "Axis"; a % or _ inside str still acts as a wildcard.
	 */
	public boolean find_brand(String str) {
		String qr = "SELECT * FROM tbl_brand WHERE name like ?";
		boolean b = false;
		Cursor c = myDatabase.rawQuery(qr, new String[]{String.valueOf(str)});
		if (c.getCount() > 0) {
			b = true;
		}
		c.close();
		return b;
	}
	/**
	 * moveToFirst runs before the count check; with no rows the result stays 0, otherwise it is
	 * the id of the first match.
	 */
	public int find_id_brand(String brand_name){
		String sql = "SELECT id FROM tbl_brand WHERE name like ?";
		int i = 0;
		Cursor cu = myDatabase.rawQuery(sql, new String[]{String.valueOf(brand_name)});
		cu.moveToFirst();
		if ( cu.getCount() > 0) {
			i = cu.getInt(0);
		}
		cu.close();
		return i;
	}
	/**
	 * Same case-insensitive LIKE match as find_brand, limited to models of one brand.
	 */
	public boolean find_model(String str, int id_brand) {
		String qr = "SELECT * FROM tbl_model WHERE name like ? and brand_id=" + id_brand;
		boolean b = false;
		Cursor c = myDatabase.rawQuery(qr, new String[]{str});
		if (c.getCount() > 0) {
			b = true;
		}
		c.close();
		return b;
	}

	/**
	 * Lists only brands that have at least one model with model_type 0, 10 or 11; the join yields
	 * one row per such model, and DISTINCT folds these into one (id, name) row per brand, sorted
	 * by name.
	 */
	public Cursor get_all_brand() {
		String qr = "SELECT DISTINCT tbl_brand.id, tbl_brand.name FROM tbl_brand INNER JOIN tbl_model "
				+ "ON tbl_model.brand_id = tbl_brand.id "
				+ "WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) "
				+ "ORDER BY tbl_brand.name ASC";
		return myDatabase.rawQuery(qr, null);
	}
	public Cursor get_all_model() {
		String qr = "SELECT * FROM tbl_model";
		return myDatabase.rawQuery(qr, null);
	}

	/**
	 * Returns the brand_id of the model, or 0 when the model id does not exist.
	 */
	public int get_brand_by_model(int id) {
		String qr = "SELECT brand_id FROM tbl_model WHERE id = " + id;
		int i = 0;
		Cursor c = myDatabase.rawQuery(qr, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			i = c.getInt(0);
			c.close();
		}else {
			c.close();
		}
		return i;
	}

	/**
	 * Callers read this cursor by index: 0-23 are left through home, 24-33 Custom1-10, 34-43 their
	 * names and 44-47 PrivacyOn, PrivacyOff, RebootCam, AlarmOn. Here focus_minus (15) comes
	 * before focus_plus (16), the reverse of the column order insert_model uses.
	 */
	public Cursor get_camera_control(int camera_id) {
		String qr = "SELECT a.left, a.up, a.right, a.down, a.zoomin, a.zoomout, a.preset_1, "
				+ "a.preset_2, a.preset_3, a.preset_4, a.preset_5, a.preset_6, "
				+ "a.preset_7, a.preset_8, a.focus_auto, a.focus_minus, a.focus_plus, "
				+ "a.bright_plus, a.bright_minus, a.light_on, a.light_off, a.scan_horizontal , a.scan_vertical, a.home,a.Custom1,a.Custom2,a.Custom3,a.Custom4,a.Custom5,a.Custom6,a.Custom7,a.Custom8,a.Custom9,a.Custom10,a.Custom1Name,a.Custom2Name,a.Custom3Name,a.Custom4Name,a.Custom5Name,a.Custom6Name,a.Custom7Name,a.Custom8Name,a.Custom9Name,a.Custom10Name,a.PrivacyOn,a.PrivacyOff,a.RebootCam,a.AlarmOn " +
				"FROM tbl_model as a WHERE id = " + camera_id;
		return myDatabase.rawQuery(qr, null);
	}

	/**
	 * Same 48 columns as the id overload; name uses = rather than LIKE, so unlike find_model this
	 * match is case-sensitive.
	 */
	public Cursor get_camera_control(int brand_id, String model_name) {
		String qr = "SELECT a.left, a.up, a.right, a.down, a.zoomin, a.zoomout, a.preset_1, "
				+ "a.preset_2, a.preset_3, a.preset_4, a.preset_5, a.preset_6, "
				+ "a.preset_7, a.preset_8, a.focus_auto, a.focus_minus, a.focus_plus, "
				+ "a.bright_plus, a.bright_minus, a.light_on, a.light_off, a.scan_horizontal , a.scan_vertical, a.home,a.Custom1,a.Custom2,a.Custom3,a.Custom4,a.Custom5,a.Custom6,a.Custom7,a.Custom8,a.Custom9,a.Custom10,a.Custom1Name,a.Custom2Name,a.Custom3Name,a.Custom4Name,a.Custom5Name,a.Custom6Name,a.Custom7Name,a.Custom8Name,a.Custom9Name,a.Custom10Name,a.PrivacyOn,a.PrivacyOff,a.RebootCam,a.AlarmOn " +
				"FROM tbl_model as a WHERE brand_id = " + brand_id + " AND name= ?";
		return myDatabase.rawQuery(qr, new String[]{String.valueOf(model_name)});
	}
	/**
	 * Takes the id of the last row the unordered query returns and adds one: returned ids 1, 2, 5
	 * give 6, and an empty table gives 1.
	 */
	public int get_id_brand() {
		String qr = "SELECT id FROM tbl_brand";
		Cursor c = myDatabase.rawQuery(qr, null);
		int i = 1;
		if (c.getCount() > 0) {
			c.moveToLast();
			i = c.getInt(0) + 1;
		}
		c.close();
		return i;
	}
	/**
	 * Exact name match; if several brands share the name, the id of the last row returned is used,
	 * and 0 means none.
	 */
	public int get_id_brand_by_name(String name) {
		String qr = "SELECT id FROM tbl_brand where name=?";
		Cursor c = myDatabase.rawQuery(qr, new String[]{String.valueOf(name)});
		int i = 0;
		if (c.getCount() > 0) {
			c.moveToLast();
			i = c.getInt(0);
		}
		c.close();
		return i;
	}
	/**
	 * Same next-id scheme as get_id_brand, applied to tbl_model.
	 */
	public int get_id_model() {
		String qr = "SELECT id FROM tbl_model";
		Cursor c = myDatabase.rawQuery(qr, null);
		int i = 1;
		if (c.getCount() > 0) {
			c.moveToLast();
			i = c.getInt(0) + 1;
		}
		c.close();
		return i;
	}
	/**
	 * Returns an empty string when the model id does not exist.
	 */
	public String get_model_name(int Id) {
		String sql = "SELECT name FROM tbl_model WHERE id=" + Id;
		Cursor cu;
		cu = myDatabase.rawQuery(sql, null);

		String name = "";
		if (cu.moveToFirst()) {
			name = cu.getString(0);
		}
		cu.close();
		return name;
	}
	/**
	 * The subquery turns the model id into its brand_id; when the model is missing no row comes
	 * back and the Brand is returned as its no-argument constructor left it.
	 */
	public Brand get_brand(int Id) {
		Brand make = new Brand();
		String sql = "select id,name from tbl_brand where tbl_brand.id=(select brand_id from tbl_model where tbl_model.id=" + Id + 
				")";
		Cursor cu;
		cu = myDatabase.rawQuery(sql, null);
		if (cu.moveToFirst()) {
			make.id = cu.getInt(0);
			make.name = cu.getString(1);
		}
		cu.close();
		return make;
	}
	/**
	 * Fills the Brand from the first row of tbl_brand in the order the query returns.
	 */
	public Brand get_app_brand() {
		Brand brand = new Brand();
		String sql = "select id,name from tbl_brand";
		Cursor cu;
		cu = myDatabase.rawQuery(sql, null);
		if (cu.moveToFirst()) {
			brand.id = cu.getInt(0);
			brand.name = cu.getString(1);
		}
		cu.close();
		return brand;
	}
	/**
	 * Uses the same model_type filter (0, 10, 11) as get_all_brand, so every brand listed there
	 * has at least one model here; SQLite treats == the same as =.
	 */
	public Cursor get_model_by_brand(int id_brand) {
		String text = "SELECT id, name FROM tbl_model WHERE brand_id = " + id_brand
				+ " AND (model_type = 0 OR model_type = 10 OR model_type==11) ORDER BY name ASC";
		return myDatabase.rawQuery(text, null);
	}


	public Cursor get_motion(int id) {
		// Cursor columns are mjpeg then jpeg for a single model.
		String qr = "SELECT mjpeg, jpeg FROM tbl_model as a WHERE id = " + id;
		return myDatabase.rawQuery(qr, null);
	}

	public Cursor get_motion(int brand_id, String model_name) {
		// Columns are mjpeg, jpeg, id, name, so callers also get the matched model's id.
		String qr = "SELECT mjpeg, jpeg, id,name FROM tbl_model as a WHERE brand_id = " + brand_id + " AND name= ?";
		return myDatabase.rawQuery(qr, new String[]{String.valueOf(model_name)});
	}

	public Cursor get_all_model_motion(int brand_id) {
		// In descending text order the empty string sorts lowest, so models with a non-empty mjpeg
		// path come before those without one.
		String qr = "SELECT mjpeg, jpeg, id,name FROM tbl_model WHERE brand_id = " + brand_id + " ORDER BY " + "mjpeg" + " DESC";
		return myDatabase.rawQuery(qr, null);
	}

	/**
	 * When no model matches, moveToFirst leaves no current row and getInt throws; the catch closes
	 * the cursor and returns 0.
	 */
	public int get_model_type(int id) {
		int modeltype = 0;
		String qr = "SELECT a.model_type FROM tbl_model as a WHERE id = " + id;
		Cursor c = myDatabase.rawQuery(qr, null);
		c.moveToFirst();
		try {
			modeltype = c.getInt(0);
		} catch (Exception e) {
			c.close();
			return modeltype;
		}
		c.close();
		return modeltype;
	}

	public Cursor get_setting() {
		String qr = "SELECT * FROM tbl_setting";
		return myDatabase.rawQuery(qr, null);
	}

	/**
	 * id, brand_id and model_type go straight into the SQL text; model_type comes from
	 * Integer.parseInt, so a non-numeric MODEL_TYPE throws NumberFormatException before anything
	 * is written. The 53 bound values must follow the column list exactly, from name through
	 * AlarmOn, with streaming_url bound last after the literal model_type.
	 */
	public void insert_model(int id_model, int id_brand, RSSItem camera) {
		String str= "INSERT INTO tbl_model" + "(id,brand_id,name,mjpeg,jpeg,left,up,right,down," +
				"zoomin,zoomout,preset_1,preset_2,preset_3,preset_4,preset_5,preset_6,preset_7," +
				"preset_8,focus_auto,focus_plus,focus_minus,bright_plus,bright_minus," +
				"light_on,light_off,scan_horizontal,scan_vertical,audio_id,home,Custom1,Custom2,Custom3,Custom4,Custom5,Custom6,Custom7,Custom8,Custom9,Custom10, Custom1Name,Custom2Name,Custom3Name,Custom4Name,Custom5Name,Custom6Name,Custom7Name,Custom8Name,Custom9Name,Custom10Name,PrivacyOn,PrivacyOff,RebootCam,AlarmOn,model_type,streaming_url" +
				") " +
				"VALUES(" + id_model + "," + id_brand + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, " +
				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, ?, " +
				Integer.parseInt(camera.MODEL_TYPE) + " , ?)";
		myDatabase.execSQL(str, new Object[]{camera.Name,
				String.valueOf(camera.Mjeg), String.valueOf(camera.Jpeg), String.valueOf(camera.Left), String.valueOf(camera.Up),
				String.valueOf(camera.Right), String.valueOf(camera.Down), String.valueOf(camera.ZoomIn), String.valueOf(camera.ZoomOut),
				String.valueOf(camera.Preset1), String.valueOf(camera.Preset2), String.valueOf(camera.Preset3), String.valueOf(camera.Preset4),
				String.valueOf(camera.Preset5), String.valueOf(camera.Preset6), String.valueOf(camera.Preset7), String.valueOf(camera.Preset8),
				String.valueOf(camera.FocusAuto), String.valueOf(camera.FocusPlus), String.valueOf(camera.FocusMinus),
				String.valueOf(camera.BrightPlus), String.valueOf(camera.BrightMinus), String.valueOf(camera.LightOn), String.valueOf(camera.LightOff),
				String.valueOf(camera.ScanHorz), String.valueOf(camera.ScanVert),
				String.valueOf(camera.AudioID), String.valueOf(camera.Home),
				String.valueOf(camera.CUSTOM_1), String.valueOf(camera.CUSTOM_2), String.valueOf(camera.CUSTOM_3), String.valueOf(camera.CUSTOM_4),
				String.valueOf(camera.CUSTOM_5), String.valueOf(camera.CUSTOM_6), String.valueOf(camera.CUSTOM_7), String.valueOf(camera.CUSTOM_8),
				String.valueOf(camera.CUSTOM_9), String.valueOf(camera.CUSTOM_10),
				String.valueOf(camera.CUSTOM_1NAME), String.valueOf(camera.CUSTOM_2NAME), String.valueOf(camera.CUSTOM_3NAME), String.valueOf(camera.CUSTOM_4NAME),
				String.valueOf(camera.CUSTOM_5NAME), String.valueOf(camera.CUSTOM_6NAME), String.valueOf(camera.CUSTOM_7NAME), String.valueOf(camera.CUSTOM_8NAME),
				String.valueOf(camera.CUSTOM_9NAME), String.valueOf(camera.CUSTOM_10NAME),
				String.valueOf(camera.PRIVACY_ON), String.valueOf(camera.PRIVACY_OFF), String.valueOf(camera.REBOOT_CAM), String.valueOf(camera.ALARM_ON),
				String.valueOf(camera.STREAMING_URL)});
	}

	/**
	 * Only the name is bound; the id is written into the SQL text.
	 */
	public void update_brand(int id, String name) {
		String str = "UPDATE tbl_brand SET name = ?"
				+ " WHERE id = " + id;
		myDatabase.execSQL(str, new Object[]{String.valueOf(name)});
	}
	public void update_setting(int id, int value) {
		// Both values are ints written directly into the SQL text.
		String str = "update tbl_setting set value  = " + value +" WHERE id =" + id;
		myDatabase.execSQL(str);
	}

	/**
	 * Changes only brand, name, stream paths, the four directions and zoom; presets, custom
	 * commands and other columns keep their values.
	 */
	public void update_model(int id_model, int id_brand, String name, String mjpeg,
			String jpeg, String left, String up, String right, String down, String zoomin, String zoomout) {
		String str = "UPDATE tbl_model SET brand_id = " + id_brand +
				", name = ?, mjpeg = ?, jpeg = ?" +
				", left = ?, up = ?, right = ?, down = ?" +
				", zoomin = ?, zoomout = ? WHERE id = " + id_model;
		myDatabase.execSQL(str, new Object[]{String.valueOf(name), String.valueOf(mjpeg), String.valueOf(jpeg),
				String.valueOf(left), String.valueOf(up), String.valueOf(right), String.valueOf(down),
				String.valueOf(zoomin), String.valueOf(zoomout)});
	}

	/**
	 * Leaves brand_id and name unchanged. audio_id and model_type are parsed with Integer.parseInt
	 * into the SQL text, so either one non-numeric throws before the update. The custom names come
	 * before the custom commands here, and the 51 bound values follow this SET order.
	 */
	public void update_model(int id_model, RSSItem camera) {
		String str = "UPDATE tbl_model SET " + 
				" mjpeg = ?" +
				", jpeg = ?" +
				", left = ?" +
				", up = ?" +
				", right = ?" +
				", down = ?" +
				", zoomin = ?" +
				", zoomout = ?" +
				", preset_1 = ?" +
				", preset_2 = ?" +
				", preset_3 = ?" +
				", preset_4 = ?" +
				", preset_5 = ?" +
				", preset_6 = ?" +
				", preset_7 = ?" +
				", preset_8 = ?" +
				", focus_auto = ?" +
				", focus_plus = ?" +
				", focus_minus = ?" +
				", bright_plus = ?" +
				", bright_minus = ?" +
				", light_on = ?" +
				", light_off = ?" +
				" , scan_horizontal = ?" +
				", scan_vertical = ?" +
				", home = ?" +
				", audio_id =" + Integer.parseInt(camera.AudioID)  +
				", Custom1Name = ?" +
				", Custom2Name = ?" +
				", Custom3Name = ?" +
				", Custom4Name = ?" +
				", Custom5Name = ?" +
				", Custom6Name = ?" +
				", Custom7Name = ?" +
				", Custom8Name = ?" +
				", Custom9Name = ?" +
				", Custom10Name = ?" +
				", Custom1 = ?" +
				", Custom2 = ?" +
				", Custom3 = ?" +
				", Custom4 = ?" +
				", Custom5 = ?" +
				", Custom6 = ?" +
				", Custom7 = ?" +
				", Custom8 = ?" +
				", Custom9 = ?" +
				", Custom10 = ?" +
				", PrivacyOn = ?" +
				", PrivacyOff = ?" +
				", RebootCam = ?" +
				", AlarmOn = ?" +
				", model_type =" + Integer.parseInt(camera.MODEL_TYPE)  +
				", streaming_url = ?" +
				"    WHERE id = " + id_model;

		myDatabase.execSQL(str, new Object[]{
				String.valueOf(camera.Mjeg), String.valueOf(camera.Jpeg), String.valueOf(camera.Left), String.valueOf(camera.Up),
				String.valueOf(camera.Right), String.valueOf(camera.Down), String.valueOf(camera.ZoomIn), String.valueOf(camera.ZoomOut),
				String.valueOf(camera.Preset1), String.valueOf(camera.Preset2), String.valueOf(camera.Preset3), String.valueOf(camera.Preset4),
				String.valueOf(camera.Preset5), String.valueOf(camera.Preset6), String.valueOf(camera.Preset7), String.valueOf(camera.Preset8),
				String.valueOf(camera.FocusAuto), String.valueOf(camera.FocusPlus), String.valueOf(camera.FocusMinus),
				String.valueOf(camera.BrightPlus), String.valueOf(camera.BrightMinus), String.valueOf(camera.LightOn), String.valueOf(camera.LightOff),
				String.valueOf(camera.ScanHorz), String.valueOf(camera.ScanVert), String.valueOf(camera.Home),
				String.valueOf(camera.CUSTOM_1NAME), String.valueOf(camera.CUSTOM_2NAME), String.valueOf(camera.CUSTOM_3NAME), String.valueOf(camera.CUSTOM_4NAME),
				String.valueOf(camera.CUSTOM_5NAME), String.valueOf(camera.CUSTOM_6NAME), String.valueOf(camera.CUSTOM_7NAME), String.valueOf(camera.CUSTOM_8NAME),
				String.valueOf(camera.CUSTOM_9NAME), String.valueOf(camera.CUSTOM_10NAME),
				String.valueOf(camera.CUSTOM_1), String.valueOf(camera.CUSTOM_2), String.valueOf(camera.CUSTOM_3), String.valueOf(camera.CUSTOM_4),
				String.valueOf(camera.CUSTOM_5), String.valueOf(camera.CUSTOM_6), String.valueOf(camera.CUSTOM_7), String.valueOf(camera.CUSTOM_8),
				String.valueOf(camera.CUSTOM_9), String.valueOf(camera.CUSTOM_10),
				String.valueOf(camera.PRIVACY_ON), String.valueOf(camera.PRIVACY_OFF), String.valueOf(camera.REBOOT_CAM), String.valueOf(camera.ALARM_ON),
				String.valueOf(camera.STREAMING_URL)});
	}
	public Cursor get_jpegs(){
		// Returns distinct JPEG paths only for models without an MJPEG path.
		String sql="SELECT DISTINCT jpeg FROM tbl_model WHERE jpeg<>'' and mjpeg=''";
		return myDatabase.rawQuery(sql, null);
	}

	public Cursor get_mjpegs(){
		String sql="SELECT DISTINCT mjpeg FROM tbl_model  WHERE mjpeg<>''";
		return myDatabase.rawQuery(sql, null);
	}

	public Cursor get_mjpeg_first_half(){
		// Splits by binary text comparison with 'g': uppercase letters and '/' sort below 'g', so
		// "/video.cgi" goes to the first half and "video.cgi" to the second; a value exactly equal
		// to "g" is in neither half.
		String sql="SELECT DISTINCT mjpeg FROM tbl_model  WHERE mjpeg<>'' and  mjpeg < 'g'";
		return myDatabase.rawQuery(sql, null);
	}

	public Cursor get_mjpeg_second_half(){
		String sql="SELECT DISTINCT mjpeg FROM tbl_model  WHERE mjpeg<>'' and mjpeg > 'g'";
		return myDatabase.rawQuery(sql, null);
	}

	public Cursor get_jpeg_first_half(){
		// Same split on 'i' for JPEG paths, again only for models without an MJPEG path; a value
		// exactly equal to "i" is in neither half.
		String sql="SELECT DISTINCT jpeg FROM tbl_model  WHERE jpeg<>'' and  jpeg < 'i' and mjpeg=''";
		return myDatabase.rawQuery(sql, null);
	}

	public Cursor get_jpeg_second_half(){
		String sql="SELECT DISTINCT jpeg FROM tbl_model  WHERE jpeg<>'' and jpeg > 'i' and mjpeg=''";
		return myDatabase.rawQuery(sql, null);
	}
	public Cursor get_mjpeg(char ch){
		// The argument becomes a prefix pattern: 'v' gives "v%", which matches "video.cgi" and,
		// ignoring ASCII case, "Video.cgi".
		String sql="SELECT DISTINCT mjpeg FROM tbl_model  WHERE mjpeg<>'' and mjpeg like ?";
		return myDatabase.rawQuery(sql, new String[]{ch + "%"});
	}
	public Cursor get_jpeg(char ch){
		// Unlike get_jpegs and the jpeg halves, this does not skip models that also have an MJPEG
		// path.
		String sql="SELECT DISTINCT jpeg FROM tbl_model  WHERE jpeg<>'' and jpeg like ?";
		return myDatabase.rawQuery(sql, new String[]{ch + "%"});
	}
	/**
	 * column goes into the SQL text, so it must be a real tbl_model column name; value is bound.
	 * Returns the id of the first match or 0.
	 */
	public int get_id_camera(String column,String value){
		String sql="SELECT id FROM tbl_model WHERE "+column+"=?";
		Cursor cu;
		int i = 0;
		cu = myDatabase.rawQuery(sql, new String[]{String.valueOf(value)});
		if(cu.getCount()>0){
			cu.moveToFirst();
			i=cu.getInt(0);
		}
		cu.close();
		return i;
	}
	/**
	 * Case-insensitive LIKE match; returns the id of the first match or 0.
	 */
	public int get_brand_id(String name){
		String sql="SELECT id FROM tbl_brand WHERE name like ?";
		Cursor cu;
		int i=0;
		cu = myDatabase.rawQuery(sql, new String[]{String.valueOf(name)});
		if(cu.getCount()>0){
			cu.moveToFirst();
			i=cu.getInt(0);
		}
		cu.close();
		return i;
	}
	public String get_brand_name(int id){
		// Returns an empty string when no brand has this id.
		String sql="SELECT name FROM tbl_brand WHERE id = '"+id+"'";
		Cursor cu;
		String name="";
		cu = myDatabase.rawQuery(sql, null);
		if(cu.getCount()>0){
			cu.moveToFirst();
			name=cu.getString(0);
		}
		cu.close();
		return name;
	}
	/**
	 * Case-insensitive LIKE on the name within one brand; returns 0 when none matches.
	 */
	public int get_model_id(String model_name, int brand_id){
		String sql="SELECT id FROM tbl_model WHERE name like ? AND brand_id="+brand_id;
		Cursor cu;
		int i=0;
		cu = myDatabase.rawQuery(sql, new String[]{model_name});
		if(cu.getCount()>0){
			cu.moveToFirst();
			i=cu.getInt(0);
		}
		cu.close();
		return i;
	}
	/**
	 * True when at least one tbl_audio row has this id.
	 */
	public boolean find_Audio_id(int id ){
		String sql = "SELECT * FROM tbl_audio WHERE id =" + id;
		Cursor cu ;
		boolean found = false ;
		cu = myDatabase.rawQuery(sql, null);
		if(cu.getCount()>0){
			found =true ;
		}
		cu.close();
		return found ;

	}
	public void insert_audio(int id , String audio_url , int audio_codec){
		// id and codec are ints in the SQL text; only the URL is bound.
		String sql = "INSERT INTO tbl_audio(id, audio_url, audio_codec) VALUES(" + id + ",?," + audio_codec +")";
		myDatabase.execSQL(sql, new Object[]{String.valueOf(audio_url)});
	}
	public Cursor get_id_camera2(String column,String value){
		// Like get_id_camera, but returns every matching id as a cursor for the caller to walk and
		// close.
		String sql="SELECT id FROM tbl_model WHERE "+column+" = ?";
		return myDatabase.rawQuery(sql, new String[]{String.valueOf(value)});
	}

	public String brand_model_result(int id_model){
		// The inner join needs both the model and its brand row; if either is missing the result
		// is an empty string, otherwise it reads like "Brand - Model".
		String sql = "SELECT tbl_brand.name, tbl_model.name FROM tbl_brand INNER JOIN tbl_model " +
				"ON tbl_model.brand_id = tbl_brand.id WHERE tbl_model.id = " + id_model;

		Cursor cs = myDatabase.rawQuery(sql, null);

		String result = "";
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			String brand_name = cs.getString(0);
			String model_name = cs.getString(1);
			result = brand_name + " - " + model_name;
		}

		cs.close();
		return result;
	}




	public int find_model_id(String model_name, String brand_name) {
		// Names go into the SQL as quoted literals with each single quote doubled, so Cam's
		// becomes 'Cam''s'; a null name throws NullPointerException in replace. The match is
		// exact, with no LIKE.
		String str = "SELECT tbl_model.id " + 
				"FROM tbl_brand INNER JOIN tbl_model " + 
				"ON tbl_model.brand_id = tbl_brand.id " +
				"WHERE tbl_model.name = '" + model_name.replace("'", "''") +"' AND " +
				"tbl_brand.name = '" + brand_name.replace("'","''") + "'";

		int result = 0;
		Cursor cursor = myDatabase.rawQuery(str, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	public String test_connect_mjpeg(int id_model){
		// Returns an empty string when the model does not exist; a NULL column still comes back as
		// null from getString.
		String sql = "SELECT mjpeg FROM tbl_model WHERE id = " + id_model;
		Cursor c = myDatabase.rawQuery(sql, null);
		String find = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return find;
	}

	public String test_connect_jpeg(int id_model){
		String sql = "SELECT jpeg FROM tbl_model WHERE id = " + id_model;
		Cursor c = myDatabase.rawQuery(sql, null);
		String find = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return find;
	}

	public void set_all_feed_zero(){
		// A camera_id of 0 marks a feed slot as unassigned, which is what get_first_group filters
		// out.
		String sql = "UPDATE tbl_feed SET camera_id = 0";
		myDatabase.execSQL(sql);
	}

	// Index of the view group (of Utils.MODE feeds each) holding the first assigned feed
	public int get_first_group(){
		// Feed ids start at 1 and groups at 0: with MODE 4, id 8 gives 8/4-1 = 1, id 5 gives 5/4 =
		// 1 and id 4 gives 0. With no assigned feed, group 0 is returned.
		int i=0;
		int id_find = 0;

		String sql = "SELECT id FROM tbl_feed WHERE camera_id!=0 ORDER BY id ASC";
		Cursor c = myDatabase.rawQuery(sql, null);
		if(c.getCount()>0){
			c.moveToFirst();
			id_find = c.getInt(0);
		}
		c.close();

		if(id_find!=0){
			if(id_find%Utils.MODE==0)
				i = (id_find/Utils.MODE)-1;
			else
				i=id_find/Utils.MODE;
		}
		return i;
	}

	public void insert_auto_fullmode_setting(){
		// Adds the Startup_View row (id 9, value 0) only when no row has that key yet, so calling
		// it again adds no duplicate.
		String sql = "INSERT INTO tbl_setting(id,key,value) SELECT 9, 'Startup_View', 0 WHERE NOT EXISTS\t"
				+"(SELECT id from tbl_setting WHERE key='Startup_View')";
		myDatabase.execSQL(sql);
	}

	public void insert_brand(int id, String name) {
		// With no column list, tbl_brand must have exactly two columns in the order id, name for
		// this insert to succeed.
		String str = "INSERT INTO tbl_brand VALUES(" + id + "," + "?)";
		myDatabase.execSQL(str, new Object[]{String.valueOf(name)});
	}

	/**
	 * Both lists are cleared and then filled in parallel from the same query as get_all_brand, so
	 * index i in each refers to the same brand.
	 */
	public void get_all_brand_name(ArrayList<Integer> Brand_IDs, ArrayList<String> Brand_Names){
		Brand_IDs.clear();
		Brand_Names.clear();
		String qr = "SELECT DISTINCT tbl_brand.id,tbl_brand.name FROM tbl_brand INNER JOIN tbl_model "
				+ "ON tbl_model.brand_id = tbl_brand.id "
				+ "WHERE (tbl_model.model_type = 0 OR tbl_model.model_type = 10 OR tbl_model.model_type = 11) "
				+ "ORDER BY tbl_brand.name ASC";
		Cursor cursor = myDatabase.rawQuery(qr, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Brand_IDs.add(cursor.getInt(0));
				Brand_Names.add(cursor.getString(1));
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	public void get_model_by_brand(int brand_id, ArrayList<Integer> Model_ID, ArrayList<String> Model_name) {
		// Fills the two lists in parallel with the same filter and order as the cursor version;
		// the lists are cleared even when no model matches.
		String text = "SELECT id, name FROM tbl_model WHERE brand_id = " + brand_id
				+ " AND (model_type = 0 OR model_type = 10 OR model_type==11) ORDER BY name ASC";
		Cursor cursor = myDatabase.rawQuery(text, null);
		Model_ID.clear();
		Model_name.clear();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Model_ID.add(cursor.getInt(0));
				Model_name.add(cursor.getString(1));
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
}
