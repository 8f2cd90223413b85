package talbevan.com.ipcam;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.devices.StandInCloud;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.waitFor;

// A cloud (Dropcam) camera signs in for a cookie and shows the service's snapshots;
// www.dropcam.com and nexusapi.dropcam.com are 127.0.0.1 through the surefire argLine's hosts file
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudCameraTest {
	private static final String UUID = "5e1f0c2a9b7d4e6f";

	/**
	 * Adds a cloud camera (model 6, type 11, https on 443) to the camera list and puts it in the
	 * given grid slot. An empty user name gets an empty password.
	 */
	private static int add(int slot, String user) {
		Camera c = new Camera(Utils.App_Brand);
		c.model_id = 6;
		c.camera_type = 11;
		c.name = "Cloud " + slot;
		// For a cloud camera the address field carries the UUID.
		c.url = UUID;
		c.use_https = 1;
		c.port = 443;
		c.username = user;
		c.password = user.isEmpty() ? "" : "secret";
		Utils.dbHelperCameraList.insert_camera(c);
		int id = Utils.dbHelperCameraList.get_last_id_camera_list();
		Utils.dbHelperCameraList.insert_show_camera(slot, id);
		return id;
	}

	@Test
	public void signedInShowsSnapshotsWithoutUserNameRefused() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInCloud cloud = new StandInCloud("me@example.com", "secret", UUID).start();
		try {
			Host.trust(cloud);
			int signed_in = add(1, "me@example.com"), no_user = add(2, "");

			// the grid: snapshots after the sign-in; no user name, no cookie: refused and reconnecting
			ActivityController<MainActivityMode4> grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
			TextView label = grid.get().findViewById(R.id.label_2);
			// Both must hold: the signed-in camera's snapshot is cached, and the camera without a
			// user name shows a red label.
			waitFor(50, () -> Utils.memoryCache.getBitmap("FULL_" + signed_in) != null
					&& label.getCurrentTextColor() == Color.RED);
			assertEquals(480, Utils.memoryCache.getBitmap("FULL_" + signed_in).getWidth());
			assertNull(Utils.memoryCache.getBitmap("FULL_" + no_user));
			// each snapshot's connection is closed once it is read
			long open = Host.sockets(), end = System.currentTimeMillis() + 3000;
			waitFor(50, () -> System.currentTimeMillis() > end);
			long now = Host.sockets();
			assertTrue(open + " sockets, then " + now, now < open + 6);
			grid.pause();

			// the side list of the full view signs in on its own
			Intent full = new Intent(RuntimeEnvironment.getApplication(), ActivityModeFull.class).putExtra("id", signed_in);
			ActivityController<ActivityModeFull> view = Robolectric.buildActivity(ActivityModeFull.class, full).setup();
			view.get().findViewById(R.id.btt_show).performClick();
			waitFor(50, () -> Utils.memoryCache.getBitmap("LIST_" + signed_in) != null);
			view.pause();

			// Test connection in the camera editor, then again without a user name
			Intent add = new Intent(RuntimeEnvironment.getApplication(), EditCamera.class).putExtra("Manage", false);
			EditCamera editor = Robolectric.buildActivity(EditCamera.class, add).setup().get();
			Spinner model = editor.findViewById(R.id.s_model);
			// There is no break, so the last matching entry is selected.
			for (int i = 0; i < model.getCount(); i++)
				if (model.getItemAtPosition(i).equals("SmartCam Cloud"))
					model.setSelection(i);
			// Selecting the model changes the form, so the looper runs before the fields are
			// typed.
			Host.idle();
			((TextView) editor.findViewById(R.id.edt_host_name)).setText(UUID);
			((TextView) editor.findViewById(R.id.edt_username)).setText("me@example.com");
			((TextView) editor.findViewById(R.id.edt_password)).setText("secret");
			ImageView result = editor.findViewById(R.id.img_result_test);
			editor.findViewById(R.id.btn_testconnect).performClick();
			waitFor(50, () -> result.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) result.getDrawable()).getBitmap() != null);
			// The editor's test picture is 320 wide, while the grid's snapshot above is 480.
			assertEquals(320, ((BitmapDrawable) result.getDrawable()).getBitmap().getWidth());

			((TextView) editor.findViewById(R.id.edt_username)).setText("");
			editor.findViewById(R.id.btn_testconnect).performClick();
			waitFor(50, () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Unable to connect".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		} finally {
			cloud.close();
			// System properties are JVM-wide, so the trust store is cleared to keep it from
			// reaching later tests.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}
}
