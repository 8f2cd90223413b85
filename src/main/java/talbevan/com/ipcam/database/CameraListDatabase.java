/*
 * Keeps saved cameras in tbl_camera_list and a grid of display slots in tbl_feed. Each feed row's
 * id is a slot position and its camera_id points at a camera, with 0 meaning the slot is empty.
 * Slots are read in pages of four or two, where page n covers ids n*size+1 through (n+1)*size.
 * Placing a camera fills the first empty slot or appends a new one, and returns the page that
 * holds it. Reading a page clears any slot whose camera no longer exists. open() must run before
 * any query method, because they all use myDatabase.
 */
package talbevan.com.ipcam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.ultil.Utils;

import java.util.ArrayList;

public class CameraListDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "CameraList.db";
	private static final int CAMERALIST_DATABASE_VERSION = 1;
	public static final String TABLE_CAMERA_LIST = "tbl_camera_list";


	/**
	 * Column order matters to positional reads elsewhere in this class. id is column 0, which
	 * get_one_camera_id_auto_full_mode reads, and name is column 2, which
	 * get_list_camera_for_manage reads with getString(2).
	 */
	private static final String tbl_camera_list_CREATE = "CREATE TABLE "
			+ TABLE_CAMERA_LIST
			+ " ([id] integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[thumb] text,[name] text NOT NULL,[url] text NOT NULL,[use_https] integer,[port] integer NOT NULL,[username] text NOT NULL,[password] text NOT NULL,"
			+ "[camera_type] integer,[model_id] integer NOT NULL,[ptz_id] integer,"
			+ "[control_port] integer,[control_https] integer,[Mirror] INTEGER DEFAULT 0,[InvertImage] INTEGER DEFAULT 0,"
			+ "[InvertPan] INTEGER DEFAULT 0,[InvertTilt] INTEGER DEFAULT 0,[AutoStartAudio] INTEGER DEFAULT 0,"
			+ "[GroupID] INTEGER DEFAULT 0,[Channel] INTEGER DEFAULT 0,[brand_id] INTEGER DEFAULT 0,"
			+ "[brand_name] text NOT NULL,[model_name] text NOT NULL)";

	/**
	 * A feed row's id is its slot position on screen, and camera_id (column 1) holds the camera
	 * shown there or 0 for an empty slot. insert_show_camera fills these two columns by position.
	 */
	private static final String tbl_feed_CREATE = "CREATE TABLE tbl_feed("
			+ "[id] integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "[camera_id] integer NOT NULL)";

	/**
	 * Null until open() is called; every query method below dereferences it.
	 */
	private SQLiteDatabase myDatabase;
	public CameraListDatabase(Context context) {
		super(context, DATABASE_NAME, null, CAMERALIST_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tbl_camera_list_CREATE);
		db.execSQL(tbl_feed_CREATE);
	}

	/**
	 * Drops both tables and recreates them empty, so every saved camera and slot is lost on a
	 * version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tbl_feed");
		db.execSQL("DROP TABLE IF EXISTS tbl_camera_list");
		onCreate(db);
	}

	public void open() throws SQLException {
		myDatabase = getWritableDatabase();
	}

	/**
	 * Only builds the statement text and does not run it. The VALUES appear in the same order as
	 * the column list: text columns are wrapped in single quotes and numeric ones are not.
	 */
	public String string_insert(Camera cam) {
		return "INSERT INTO tbl_camera_list (name,url,port,username,password,model_id,use_https,camera_type,InvertPan,InvertTilt,AutoStartAudio,GroupID,thumb,InvertImage,Mirror,Channel,brand_id,brand_name,model_name ) VALUES('"
				+ cam.name
				+ "',"
				+ "'"
				+ cam.url
				+ "',"
				+ cam.port
				+ ",'"
				+ cam.username
				+ "','"
				+ cam.password
				+ "',"
				+ cam.model_id
				+ ","
				+ cam.use_https
				+ ","
				+ cam.camera_type
				+ ","
				+ cam.InvertPan
				+ ","
				+ cam.InvertTilt
				+ ","
				+ cam.AutoStartAudio
				+ ","
				+ cam.GroupID
				+ ","
				+ "'"
				+ cam.thumb
				+ "',"
				+ cam.InvertImage
				+ ","
				+ cam.Mirror + "," + cam.Channel
				+ "," + cam.brand_id + ",'" + cam.brand_name + "','"
				+ cam.model_name + "')";
	}

	/**
	 * The columns written come entirely from Camera.toContentValues.
	 */
	public void insert_camera(Camera camera) {
		ContentValues initialValues = camera.toContentValues();
		myDatabase.insert(TABLE_CAMERA_LIST, null, initialValues);
	}

	public void update_camera(Camera camera) {
		ContentValues initialValues = camera.toContentValues();
		// Only the row whose id equals camera.id is rewritten.
		myDatabase.update(TABLE_CAMERA_LIST, initialValues, "id =" + camera.id,
				null);
	}

	/**
	 * Reads each column by name, so column order does not matter here. If no row matches, it
	 * returns a new Camera with its fields left at their defaults, including id.
	 */
	public Camera get_one_camera(int id) {
		Camera one_camera = new Camera();
		String get_camera = "SELECT * FROM tbl_camera_list WHERE id = " + id;
		Cursor get_camera_cursor = myDatabase.rawQuery(get_camera, null);
		if (get_camera_cursor.moveToFirst()) {
			one_camera.id = id;
			one_camera.name = get_camera_cursor.getString(get_camera_cursor
					.getColumnIndex("name"));
			one_camera.thumb = get_camera_cursor.getString(get_camera_cursor
					.getColumnIndex("thumb"));
			one_camera.url = get_camera_cursor.getString(get_camera_cursor
					.getColumnIndex("url"));
			one_camera.use_https = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("use_https"));
			one_camera.port = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("port"));
			one_camera.username = get_camera_cursor.getString(get_camera_cursor
					.getColumnIndex("username"));
			one_camera.password = get_camera_cursor.getString(get_camera_cursor
					.getColumnIndex("password"));
			one_camera.camera_type = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("camera_type"));
			one_camera.model_id = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("model_id"));
			one_camera.control_port = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("control_port"));
			one_camera.control_https = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("control_https"));
			one_camera.Mirror = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("Mirror"));
			one_camera.InvertImage = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("InvertImage"));
			one_camera.InvertPan = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("InvertPan"));
			one_camera.InvertTilt = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("InvertTilt"));
			one_camera.AutoStartAudio = get_camera_cursor
					.getInt(get_camera_cursor
							.getColumnIndex("AutoStartAudio"));
			one_camera.GroupID = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("GroupID"));
			one_camera.Channel = get_camera_cursor.getInt(get_camera_cursor
					.getColumnIndex("Channel"));
			one_camera.brand_id = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("brand_id"));
			one_camera.brand_name = get_camera_cursor
					.getString(get_camera_cursor.getColumnIndex("brand_name"));
			one_camera.model_name = get_camera_cursor
					.getString(get_camera_cursor.getColumnIndex("model_name"));
			one_camera.ptz_id = get_camera_cursor
					.getInt(get_camera_cursor.getColumnIndex("ptz_id"));
		}
		get_camera_cursor.close();
		return one_camera;
	}

	/**
	 * Returns exactly four entries for the page, because ids are unique and the range holds at
	 * most four rows, with the rest padded. A null entry marks an empty slot. camera_showed must
	 * hold at least four ints, and index i follows cursor rows, not slot ids. For example, if only
	 * slots 6 and 8 exist on page 1, they fill indexes 0 and 1.
	 */
	public ArrayList<CameraInfo> getListCameraInfoViewMode4(int page, int[] camera_showed) {
		ArrayList<CameraInfo> cameraInfoViews = new ArrayList<CameraInfo>();
		CameraInfo cameraInfoView;
		Cursor allcameraview = get_show_group_camera_mode4(page);
		allcameraview.moveToFirst();
		for (int i = 0; i < allcameraview.getCount(); i++) {
			// Column 1 is camera_id and column 0 is the slot id.
			if(allcameraview.getInt(1)!= 0) {
				cameraInfoView = new CameraInfo(allcameraview.getInt(1));
				if(check_have_in_camera_list(allcameraview.getInt(1))) {
					camera_showed[i] = allcameraview.getInt(1);
					cameraInfoViews.add(cameraInfoView);
				} else {
					camera_showed[i] = 0;
					// The slot points at a camera that has been deleted, so the slot is emptied in
					// the database as well as in the result.
					update_show_camera(allcameraview.getInt(0), 0);
					cameraInfoViews.add(null);
				}
			} else {
				camera_showed[i] = 0;
				cameraInfoViews.add(null);
			}
			allcameraview.moveToNext();
		}
		// Pads the result when the page has fewer than four slot rows, for example on a page past
		// the last slot.
		if(allcameraview.getCount() < 4) {
			for(int i = allcameraview.getCount(); i<4; i++) {
				camera_showed[i]=0;
				cameraInfoViews.add(null);
			}
		}
		allcameraview.close();
		return cameraInfoViews;
	}
	/**
	 * Builds one CameraInfo per camera, from the id in column 0, in the order the query returns
	 * them.
	 */
	public ArrayList<CameraInfo> get_full_list_camera() {
		ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();
		Cursor c = get_id_cameralist();
		if(c.getCount()>0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				CameraInfo cameraInfoView = new CameraInfo(c.getInt(0));
				cameraList.add(cameraInfoView);
				c.moveToNext();
			}
		}
		c.close();
		return cameraList;
	}
	public Cursor get_id_cameralist() {
		String c = "SELECT id,name FROM tbl_camera_list";
		return myDatabase.rawQuery(c, null);
	}
	/**
	 * Pairs each camera's id with its name, read from columns 0 and 1 of get_id_cameralist.
	 */
	public ArrayList<Camera_for_list> get_short_list_camera() {
		ArrayList<Camera_for_list> cameraList = new ArrayList<Camera_for_list>();
		Cursor c = get_id_cameralist();
		if(c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				Camera_for_list camera = new Camera_for_list(c.getInt(0),c.getString(1));
				cameraList.add(camera);
				c.moveToNext();
			}
			c.close();
		}
		c.close();
		return cameraList;
	}
	/**
	 * Page 0 covers slots 1 to 4 and page 2 covers slots 9 to 12. The caller must close the cursor
	 * it gets back.
	 */
	public Cursor get_show_group_camera_mode4(int id_group) {
		String c = " SELECT * FROM tbl_feed  WHERE id BETWEEN "
				+ (id_group * 4 + 1) + " and " + (id_group + 1) * 4;
		return myDatabase.rawQuery(c, null);
	}
	
	// Mode 2
	
	public Cursor get_show_group_camera_mode2(int id_group) {
		// Same paging with two slots per page: page 1 covers slots 3 and 4.
		String c = " SELECT * FROM tbl_feed  WHERE id BETWEEN "
				+ (id_group * 2 + 1) + " and " + (id_group + 1) * 2;
		return myDatabase.rawQuery(c, null);
	}

	/**
	 * True when a camera row with this id exists.
	 */
	public boolean check_have_in_camera_list(int id_camera) {
		String check_camera = "SELECT id FROM tbl_camera_list WHERE id="
				+ id_camera;
		Cursor cursor = myDatabase.rawQuery(check_camera, null);
		int result = cursor.getCount();
		cursor.close();
		if (result > 0)
			return true;
		else
			return false;

	}

	/**
	 * Sets the camera shown in one slot; passing 0 as id_camera empties the slot.
	 */
	public void update_show_camera(int id_camera_feed, int id_camera) {
		String update = "Update tbl_feed  set camera_id = " + id_camera
				+ " WHERE id =  " + id_camera_feed;
		myDatabase.execSQL(update);
	}

	/**
	 * Values go in by column position, slot id first and camera id second. Giving the id
	 * explicitly overrides the autoincrement value.
	 */
	public void insert_show_camera(int id_camera_feed, int id_camera) {
		String update = "INSERT INTO tbl_feed VALUES(" + id_camera_feed + ","
				+ id_camera + ")";
		myDatabase.execSQL(update);
	}

	/**
	 * True when at least one slot shows this camera.
	 */
	public boolean is_added(int id_camera) {

		String added = "SELECT * FROM tbl_feed  WHERE tbl_feed.camera_id="
				+ id_camera;
		Cursor cursor_added = myDatabase.rawQuery(added, null);
		boolean value = cursor_added.getCount() > 0;
		cursor_added.close();
		return value;

	}

	/**
	 * True when a slot row with this position exists, whether or not it is empty.
	 */
	public boolean is_have_feeds(int id_cam_feed) {

		String have_feeds = "SELECT * FROM tbl_feed WHERE id = " + id_cam_feed;
		Cursor cursor = myDatabase.rawQuery(have_feeds, null);
		boolean result = cursor.getCount() != 0;
		cursor.close();
		return result;

	}

	/**
	 * Same result as is_added: true when some slot shows this camera.
	 */
	public boolean check_is_have_feeds(int id_camera) {

		String have_feeds = "SELECT * FROM tbl_feed WHERE camera_id = "
				+ id_camera;
		Cursor cursor = myDatabase.rawQuery(have_feeds, null);
		boolean result = cursor.getCount() != 0;
		cursor.close();
		return result;

	}

	/**
	 * Counts every slot row, empty ones included.
	 */
	public int check_all_feeds() {

		String check_feed = "SELECT * FROM tbl_feed";
		Cursor cursor = myDatabase.rawQuery(check_feed, null);
		int result = cursor.getCount();
		cursor.close();
		return result;

	}

	/**
	 * Empties every slot but keeps the rows, so slot positions and page count survive.
	 */
	public void set_all_feed_zero() {

		String update_all = "UPDATE tbl_feed SET camera_id = 0";
		myDatabase.execSQL(update_all);

	}

	/**
	 * Puts the camera in the first empty slot the query returns; if there is none, it adds a slot
	 * right after the last occupied one. It then converts that slot id to a page number using
	 * Utils.MODE as the page size, which must be nonzero. Example with MODE 4: empty slot 6 gives
	 * 6/4 = page 1. A new slot 8 gives 8/4-1 = page 1.
	 */
	public int update_and_view_camera(int id_camera_inlist) {

		String find_id = "SELECT id FROM tbl_feed WHERE camera_id = 0";
		Cursor cursor_find = myDatabase.rawQuery(find_id, null);
		
		int id_find;
		if (cursor_find.getCount() > 0) {

			cursor_find.moveToFirst();
			id_find = cursor_find.getInt(0);

			String update_feed = "UPDATE tbl_feed SET camera_id = "
					+ id_camera_inlist + " WHERE id = " + id_find;
			myDatabase.execSQL(update_feed);
		} else {
			id_find = get_last_id_camera_view();
			id_find++;
			insert_show_camera(id_find, id_camera_inlist);
		}
		cursor_find.close();
		Log.i("Utils.MODE", Utils.MODE + "");
		int group_id_show;
		// For positive ids, both branches equal (id_find-1)/MODE. With MODE 4, slot 4 maps to page
		// 0 and slot 5 maps to page 1.
		if (id_find % Utils.MODE == 0) {

			group_id_show = (id_find / Utils.MODE) - 1;

		} else {
			group_id_show = id_find / Utils.MODE;
			
		}
		return group_id_show;
	}

	/**
	 * Returns the id of the last occupied slot the query yields, or 0 when no slot is occupied.
	 * The count check guards the read because moveToLast fails on an empty cursor.
	 */
	public int get_last_id_camera_view() {
		String get_last_camera = "SELECT * FROM tbl_feed WHERE camera_id != 0";
		Cursor cursor = myDatabase.rawQuery(get_last_camera, null);
		cursor.moveToLast();
		int last_id_camera = 0;
		if (cursor.getCount() > 0) {
			last_id_camera = cursor.getInt(0);
		}
		cursor.close();
		return last_id_camera;
	}

	/**
	 * Returns every slot row; the caller must close the cursor.
	 */
	public Cursor get_show_camera() {
		String c = " SELECT * FROM tbl_feed";
		return myDatabase.rawQuery(c, null);
	}
	
	
	
	
	//2 mode
	public ArrayList<CameraInfo> getListCameraInfoViewMode2(int page, int[] camera_showed) {
		// Two-slot counterpart of getListCameraInfoViewMode4: it returns exactly two entries, and
		// camera_showed must hold at least two ints. Slots pointing at deleted cameras are emptied
		// in the database.
		ArrayList<CameraInfo> cameraInfoViews = new ArrayList<CameraInfo>();
		CameraInfo cameraInfoView;
		Cursor allcameraview = get_show_group_camera_mode2(page);
		allcameraview.moveToFirst();
		for (int i = 0; i < allcameraview.getCount(); i++) {
			if(allcameraview.getInt(1)!= 0) {
				cameraInfoView = new CameraInfo(allcameraview.getInt(1));
				if(check_have_in_camera_list(allcameraview.getInt(1))) {
					camera_showed[i] = allcameraview.getInt(1);
					cameraInfoViews.add(cameraInfoView);
				} else {
					camera_showed[i] = 0;
					update_show_camera(allcameraview.getInt(0), 0);
					cameraInfoViews.add(null);
				}
			} else {
				camera_showed[i] = 0;
				cameraInfoViews.add(null);
			}
			allcameraview.moveToNext();
		}
		if(allcameraview.getCount() < 2) {
			for(int i = allcameraview.getCount(); i<2; i++) {
				camera_showed[i]=0;
				cameraInfoViews.add(null);
			}
		}
		allcameraview.close();
		return cameraInfoViews;
	}
	

	/**
	 * Each item carries a "brand - model" label and whether the camera is in any slot. A NULL
	 * thumb becomes "". getString(2) reads the name column, given the table's column order.
	 */
	public ArrayList<Item_Camera> get_list_camera_for_manage() {
		ArrayList<Item_Camera> arr_camera = new ArrayList<Item_Camera>();
		Cursor get_all = get_all_camera();
		if(get_all.getCount()>0)
		{
			get_all.moveToFirst();
			for (int i = 0; i < get_all.getCount(); i++) {
				int id = get_all.getInt(get_all.getColumnIndex("id"));
				String brandname = get_all.getString(get_all.getColumnIndex("brand_name"));
				String modelname = get_all.getString(get_all.getColumnIndex("model_name"));
				modelname = brandname + " - " + modelname;

				boolean checked=is_added(id);
				String thump_pic = get_all.getString(get_all.getColumnIndex("thumb"));
				if(thump_pic==null)
					thump_pic = "";
				Item_Camera item = new Item_Camera(id,thump_pic , get_all.getString(2),
						checked,modelname);

				arr_camera.add(item);
				get_all.moveToNext();
			}
		}
		get_all.close();
		return arr_camera;
	}
	
	public Cursor get_all_camera() {
		String find_all = "SELECT * FROM tbl_camera_list";
		return myDatabase.rawQuery(find_all, null);
	}

	/**
	 * max(id) yields one row even when the table is empty, and its value is then NULL.
	 */
	public int get_last_id_camera_list() {

		Cursor cursor = myDatabase.rawQuery("SELECT max(id) from tbl_camera_list",null);
		int maxid = 0;
		if(cursor!=null && cursor.moveToFirst()){
			maxid = cursor.getInt(0);
		}
		cursor.close();

		return maxid;
	}

	/**
	 * Removes only the camera row. Slots still pointing at it are emptied the next time their page
	 * is read by getListCameraInfoViewMode4 or Mode2, or by update_not_show_camera.
	 */
	public void delete_camera(int id_camera) {

		String delete_camera_list = "DELETE FROM tbl_camera_list WHERE id = "
				+ id_camera;
		myDatabase.execSQL(delete_camera_list);

	}
	/**
	 * Deletes every camera that has this model_id.
	 */
	public void delete_camera_list(int model_id) {
		String delete_camera_list = "DELETE FROM tbl_camera_list WHERE model_id = "
				+ model_id;
		myDatabase.execSQL(delete_camera_list);

	}

	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor get_all_camera_id() {
		String get_all = "SELECT id FROM tbl_camera_list";
		return myDatabase.rawQuery(get_all, null);
	}

	/**
	 * Returns the page holding this camera's slot, paged the same way as update_and_view_camera.
	 * If the camera is in no slot, id_find stays 1, which gives page 0.
	 */
	public int view_camera_frommanage(int id_camera_inlist) {

		String find_id = "SELECT id FROM tbl_feed WHERE camera_id = "
				+ id_camera_inlist;
		Cursor cursor_find = myDatabase.rawQuery(find_id, null);
		int id_find = 1;
		if (cursor_find.getCount() > 0) {
			cursor_find.moveToFirst();
			id_find = cursor_find.getInt(0);
		}
		cursor_find.close();
		int group_id_show;
		if (id_find % Utils.MODE == 0) {
			group_id_show = (id_find / Utils.MODE) - 1;

		} else {

			group_id_show = id_find / Utils.MODE;
			
		}
		return group_id_show;
	}

	/**
	 * Empties every slot that shows this camera.
	 */
	public void update_not_show_camera(int id_camera) {
		String update = "Update tbl_feed  set camera_id = 0" + " WHERE camera_id =  "
				+ id_camera;
		myDatabase.execSQL(update);
	}

	/**
	 * Returns the id in column 0 of the first camera row the query yields, or 0 when there are no
	 * cameras.
	 */
	public int get_one_camera_id_auto_full_mode() {
		int id = 0;
		String c = "SELECT * FROM tbl_camera_list";
		Cursor cursor = myDatabase.rawQuery(c, null);
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	/**
	 * The thumb text is passed as a bound argument, while the id is written into the SQL text.
	 */
	public void update_thumb(int camera_id, String thumb) {
		String update_thumb = " UPDATE tbl_camera_list SET thumb = ? WHERE id = " + camera_id;
		myDatabase.execSQL(update_thumb, new String[]{thumb});
	}

	/**
	 * Returns "" both when no camera has this id and when its thumb is NULL.
	 */
	public String get_thumb(int id) {
		String str_thumb = "";
		String c = "SELECT thumb FROM tbl_camera_list WHERE id = " + id;
		Cursor cursor = myDatabase.rawQuery(c, null);
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			str_thumb = cursor.getString(0);
			if(str_thumb==null){
				cursor.close();
				return "";
			}
		}
		cursor.close();
		return str_thumb;
	}
}
