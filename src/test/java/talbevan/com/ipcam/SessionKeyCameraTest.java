package talbevan.com.ipcam;

import android.graphics.Color;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.devices.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talbevan.com.ipcam.Host.waitFor;

// GeoVision, Nuvico and Panasonic cameras log in for a session key before their picture
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionKeyCameraTest {
	private final List<StandInCamera> cameras = new ArrayList<>();

	@After
	public void close() {
		for (StandInCamera c : cameras)
			c.close();
	}

	// a camera of a model row (data.sql) at its own stand-in serving that row's jpeg path, shown in a slot of the grid
	private StandInCamera add(int slot, int brand, int model, String password) throws Exception {
		// it has no MJPEG path, only the model's JPEG path from the database, with user admin and
		// password 1234
		StandInCamera cam = new StandInCamera("", Utils.dbHelper.test_connect_jpeg(model), "admin", "1234").start();
		cameras.add(cam);
		Utils.dbHelperCameraList.insert_show_camera(slot, Host.add("Key " + slot, model, brand, "", "", cam.port(), password));
		return cam;
	}

	private static long count(StandInCamera cam, String path) {
		return cam.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	@Test
	public void eachKeyFlowShowsItsPictureAndARefusedLoginReconnects() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add(1, 3, 9, "1234"); // GeoVision: PictureCatch.cgi?IDKey={GeovisionKey}&ChannelNum=1
		add(2, 4, 10, "1234"); // Nuvico: image.cgi?SessionID={NuvicoKey}&channel=1
		add(3, 5, 11, "1234"); // Panasonic: cgi-bin/jpeg?UID={PanasonicKey1}&CH=1
		// the same Panasonic model as slot 3, but its login is refused because the password
		// differs
		StandInCamera refused = add(4, 5, 11, "wrong");
		ActivityController<MainActivityMode4> c = Robolectric.buildActivity(MainActivityMode4.class).setup();
		MainActivityMode4 grid = c.get();

		// each logs in for a key; the stand-ins answer a picture only to a key they issued
		waitFor(50, () -> Utils.memoryCache.getBitmap("FULL_1") != null
				&& Utils.memoryCache.getBitmap("FULL_2") != null && Utils.memoryCache.getBitmap("FULL_3") != null);

		// a refused login leaves the placeholder, turns the label red and logs in again on the reconnect
		TextView label = grid.findViewById(R.id.label_4);
		// two or more logins means the first one and at least one reconnect
		waitFor(50, () -> count(refused, "/cgi-bin/ulogin.cgi") >= 2 && label.getCurrentTextColor() == Color.RED);
		CameraImageView view = (CameraImageView) ((FrameLayout) grid.findViewById(R.id.frame_image4)).getChildAt(0);
		assertTrue(view.get_camera().URL_FULL_JPEG.contains("UID={PanasonicKey1}"));
		// with no key, no picture is ever requested
		assertEquals(0, count(refused, "/cgi-bin/jpeg"));
		assertNull(Utils.memoryCache.getBitmap("FULL_4"));
		// the grid is paused before @After closes the StandInCameras
		c.pause();
	}
}
