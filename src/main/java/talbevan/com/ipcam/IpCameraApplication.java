/*
 * Sets up process-wide state in Utils when the application starts, before any activity runs. It
 * stores the context, creates and opens the bundled database helper, and reads the app brand and
 * its name from it. It then opens the camera list database and creates the shared memory cache.
 */
package talbevan.com.ipcam;

import android.app.Application;

import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.ipcam.database.CameraListDatabase;
import talbevan.com.ipcam.database.DataBaseHelper;
import talbevan.com.ipcam.ultil.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class IpCameraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Utils.context=getApplicationContext();
		Utils.dbHelper = new DataBaseHelper(getApplicationContext());
		try {
			Utils.dbHelper.CreateDataBase();
		} catch (IOException ex) {
			// A failure to create the database is fatal and stops startup. A failure to open it is
			// only printed.
			throw new Error(getString(R.string.unable_to_create_database));
		}
		try {
			Utils.dbHelper.openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// This reads from dbHelper, so it has to come after CreateDataBase and openDataBase.
		Utils.App_Brand = Utils.dbHelper.get_app_brand();

		Utils.AppName = Utils.App_Brand.name;

		Utils.dbHelperCameraList = new CameraListDatabase(getApplicationContext());

		Utils.dbHelperCameraList.open();

		Utils.memoryCache = new MemoryCache();
	}
}
