/*
 * Loads one stored camera and works out the URLs used to view it. The constructor calls
 * get_one_camera, which copies the record from Utils.dbHelperCameraList into public fields and
 * then branches on MODEL_TYPE. Type 0 cameras get stream and snapshot paths from the model
 * database, with fallbacks that also write a corrected model back to the camera record; type 11
 * gets a fixed snapshot URL built from the uuid; type 10 only gets the H264 DVR flag.
 * Control.getControl reads FLAG_MOTION, BRAND and MODEL_NAME from the result.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;

import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	private static final long serialVersionUID = -8319359316378523123L;
	/**
	 * Values stored in FLAG_MOTION; it stays 0 when MODEL_TYPE is none of 0, 10 or 11.
	 */
	public static final int JPEG = 1;
	public static final int MJPEG = 2;
	public static final int MJPEG_JPEG = 3;
	public static final int H264DVR = 4;
	public Brand BRAND;

	public int CAMERA_TYPE;

	/***
	 * Camera id in database
	 */
	public int ID = 1;

	/***
	 * Camera name
	 */
	public String NAME = "";

	/***
	 * Camera address (Dropcam: camera uuid)
	 */
	public String URL = "";

	/***
	 * Full JPEG snapshot URL
	 */
	public String URL_FULL_JPEG = "";

	public String URL_FULL_MJPEG = "";
	/***
	 * USER NAME CAMERA
	 */
	public String USER = "";

	/***
	 * PASSWORD CAMERA
	 */
	public String PASS = "";

	/***
	 * PORT CAMERA
	 */
	public int PORT = 80;

	/***
	 * ID MODEL
	 */
	public int MODEL_ID = 1;

	/***
	 * 1: JPEG, 2: MJPEG, 3: MJPEG and JPEG, 4: H264 DVR
	 */
	public int FLAG_MOTION = 0;

	/***
	 * THE MOTION OF CAMERA
	 */
	public String MOTION = "";

	public String MOTION_MJPEG = "";
	public String MOTION_JPEG = "";

	public int AUDIO_ID = 0;
	public int MIRROR = 0;
	public int INVERT_IMAGE = 0;
	public int INVERT_PAN = 0;
	public int INVERT_TILT = 0;
	public int AUTO_START_AUDIO = 0;
	public int CHANNEL = 1;
	/***
	 * 0: IP camera, 10: H264 DVR, 11: Dropcam
	 */
	public int MODEL_TYPE = 0;

	public String MODEL_NAME = "";

	public CameraInfo(int id) {
		get_one_camera(id);
	}

	public void get_one_camera(int id) {
		Camera camera = Utils.dbHelperCameraList.get_one_camera(id);
		ID = id;
		BRAND = new Brand(camera.brand_id, camera.brand_name);
		MODEL_NAME = camera.model_name;
		NAME = camera.name;
		URL = camera.url;
		PORT = camera.port;
		USER = camera.username;
		PASS = camera.password;
		MODEL_ID = camera.model_id;
		MIRROR = camera.Mirror;
		INVERT_IMAGE = camera.InvertImage;
		INVERT_PAN = camera.InvertPan;
		INVERT_TILT = camera.InvertTilt;
		AUTO_START_AUDIO = camera.AutoStartAudio;
		CHANNEL = camera.Channel;
		MODEL_TYPE = camera.camera_type;
		if (MODEL_TYPE == 0) {
			// Lookup order: by model id, then by brand id and model name, then the first row for
			// the brand. In each cursor, column 0 is the MJPEG path, 1 the JPEG path, 2 the model
			// id and 3 the model name.
			Cursor cursor = Utils.dbHelper.get_motion(MODEL_ID);
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = Utils.dbHelper.get_motion(camera.brand_id,
						camera.model_name);
				Utils.Log("load camera infor", "by brand and model name");
				if (cursor.moveToFirst()) {
					MOTION_MJPEG = cursor.getString(0);
					MOTION_JPEG = cursor.getString(1);
					// A fallback match is saved to the camera record, so the next load finds the
					// paths directly by model id.
					MODEL_ID = camera.model_id = cursor.getInt(2);
					MODEL_NAME = camera.model_name = cursor.getString(3);
					Utils.dbHelperCameraList.update_camera(camera);
				}else {
					cursor.close();
					cursor = Utils.dbHelper.get_all_model_motion(camera.brand_id);
					if(cursor.moveToFirst()) {
						MOTION_MJPEG = cursor.getString(0);
						MOTION_JPEG = cursor.getString(1);
						MODEL_ID = camera.model_id = cursor.getInt(2);
						MODEL_NAME = camera.model_name = cursor.getString(3);
						Utils.dbHelperCameraList.update_camera(camera);
					}
				}
			} else {
				cursor.moveToFirst();
				MOTION_JPEG = cursor.getString(1);
				MOTION_MJPEG = cursor.getString(0);
			}
			cursor.close();
			// Placeholders are replaced with URI-encoded credentials only when the template holds
			// {username}; {password} is replaced in the same step.
			if (MOTION_JPEG.contains("{username}") && USER != "" && USER != null) {
				MOTION_JPEG = MOTION_JPEG.replace("{username}",
						Uri.encode(USER));
				MOTION_JPEG = MOTION_JPEG
						.replace("{password}", Uri.encode(PASS));
			}
			if (MOTION_MJPEG.contains("{username}") && USER != "" && USER != null) {
				MOTION_MJPEG = MOTION_MJPEG.replace("{username}",
						Uri.encode(USER));
				MOTION_MJPEG = MOTION_MJPEG
						.replace("{password}", Uri.encode(PASS));
			}
			// Example: URL "cam", PORT 8080, MJPEG path "video.cgi" and an empty JPEG path give
			// FLAG_MOTION MJPEG and URL_FULL_MJPEG "cam:8080/video.cgi". When both paths are empty
			// the JPEG branch is still taken, with nothing after the slash.
			if (!MOTION_MJPEG.equals("") && !MOTION_JPEG.equals("")) {
				FLAG_MOTION = MJPEG_JPEG;
				URL_FULL_MJPEG = URL + ":" + PORT + "/" + MOTION_MJPEG;
				URL_FULL_JPEG = URL + ":" + PORT + "/" + MOTION_JPEG;
			} else if (!MOTION_MJPEG.equals("")) {
				FLAG_MOTION = MJPEG;
				URL_FULL_MJPEG = URL + ":" + PORT + "/" + MOTION_MJPEG;
				URL_FULL_JPEG = "";
			} else {
				FLAG_MOTION = JPEG;
				URL_FULL_MJPEG = "";
				URL_FULL_JPEG = URL + ":" + PORT + "/" + MOTION_JPEG;
			}
			// the full URL may carry credentials, so only the address is logged
			Utils.Log("mjpeg", URL + ":" + PORT);
			// Only type 0 cameras look up an audio id; other types keep 0.
			AUDIO_ID = Utils.dbHelper.id_audio(MODEL_ID);
		} else if (MODEL_TYPE == 11) {
			URL_FULL_JPEG = "https://nexusapi.dropcam.com/get_image?width=400&uuid="
					+ URL;
			FLAG_MOTION = JPEG;
		} else if (MODEL_TYPE == 10) {
			FLAG_MOTION = H264DVR;
		}
	}
}
