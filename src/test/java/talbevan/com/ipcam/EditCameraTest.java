package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.devices.StandInCamera;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.FileUtils;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.toast;
import static talbevan.com.ipcam.Host.waitFor;

// The camera editor adds, checks, tests the connection against the stand-in camera, edits and clones
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCameraTest {
	private StandInCamera cam;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cam = Host.samsung();
	}

	@After
	public void tearDown() {
		cam.close();
	}

	static EditCamera editor(Intent extras) {
		return Robolectric.buildActivity(EditCamera.class, extras).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the main looper so the click's effects are in place before the next step.
		idle();
	}

	static void model(Activity a, String name) {
		Spinner s = a.findViewById(R.id.s_model);
		// There is no break, so the last matching model is selected; an unknown name leaves the
		// selection as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (name.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		idle();
	}

	static void fill(Activity a, String model, String name, int port, String password) {
		model(a, model);
		type(a, R.id.edt_name, name);
		type(a, R.id.edt_host_name, "127.0.0.1");
		type(a, R.id.edt_port_number, String.valueOf(port));
		type(a, R.id.edt_username, "admin");
		type(a, R.id.edt_password, password);
	}

	static int count(String sql) {
		Cursor c = Utils.dbHelperCameraList.getReadableDatabase().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	// the camera in a slot of the view (tbl_feed), -1 when the slot has no row
	static int slot(int id) {
		Cursor c = Utils.dbHelperCameraList.getReadableDatabase().rawQuery("SELECT camera_id FROM tbl_feed WHERE id = " + id, null);
		int r = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return r;
	}

	private void testConnection(Activity a) throws InterruptedException {
		click(a, R.id.btn_testconnect);
		// the "Please wait..." progress shows until the camera answers (it may already have)
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void checksModelNameAndAddressInThatOrder() {
		// Done checks the name, then the address. Test connection checks the address too.
		EditCamera a = editor(new Intent().putExtra("position", 1));
		click(a, R.id.btndone);
		assertEquals("Please enter a name", toast());
		type(a, R.id.edt_name, "Door");
		click(a, R.id.btndone);
		assertEquals("Please enter the camera address", toast());
		// Reset so the next assertion sees a new toast, not the text left from Done.
		ShadowToast.reset();
		click(a, R.id.btn_testconnect);
		assertEquals("Please enter the camera address", toast());
		assertFalse(a.isFinishing());

		// the brand's models are gone (an update removed them): no model can be picked
		Utils.dbHelper.delete_model_with_brand(Utils.App_Brand.id);
		a = editor(new Intent().putExtra("position", 1));
		type(a, R.id.edt_host_name, "127.0.0.1");
		click(a, R.id.btn_testconnect);
		assertEquals("Please select a model", toast());
		ShadowToast.reset();
		// With no model to pick, Done stops on the model even before the still-empty name.
		click(a, R.id.btndone);
		assertEquals("Please select a model", toast());
		assertFalse(a.isFinishing());
		// None of the refused clicks saved anything.
		assertEquals(0, count("SELECT id FROM tbl_camera_list"));
	}

	@Test
	public void addsWithTheBrandsModelsHttpsDvrCloudAndMoreOptionsIntoTheSlot() {
		EditCamera a = editor(new Intent().putExtra("Manage", false).putExtra("position", 6));
		Spinner s = a.findViewById(R.id.s_model);
		String[] models = new String[s.getCount()];
		for (int i = 0; i < models.length; i++)
			models[i] = (String) s.getItemAtPosition(i);
		// Only the app brand's models are listed, in this order.
		assertEquals(Arrays.asList("SNB-5004", "SNB-6004", "SNC-B2331", "SNP-5200", "SRD-470D DVR", "SmartCam Cloud"), Arrays.asList(models));

		ToggleButton https = a.findViewById(R.id.protocol);
		// The DVR model shows the channel field. The cloud model relabels the address "UUID",
		// hides the channel and turns https on.
		model(a, "SRD-470D DVR");
		assertEquals(View.VISIBLE, a.findViewById(R.id.edt_channel).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txt_channel).getVisibility());
		model(a, "SmartCam Cloud");
		assertEquals("UUID", text(a, R.id.txt_url));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.edt_channel).getVisibility());
		assertTrue(https.isChecked());
		model(a, "SNP-5200");
		assertEquals("Host name", text(a, R.id.txt_url));
		assertFalse(https.isChecked());
		// Turning https on sets port 443, and turning it off sets 80.
		click(a, R.id.protocol);
		assertEquals("443", text(a, R.id.edt_port_number));
		click(a, R.id.protocol);
		assertEquals("80", text(a, R.id.edt_port_number));

		click(a, R.id.btn_more_option);
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(4, options.getCount());
		// Items 0 to 3 are checked, then a second click on item 1 unchecks it, giving 1,0,1,1
		// below.
		for (int i : new int[] {0, 1, 2, 3, 1})
			options.performItemClick(options.getChildAt(i), i, i);
		ShadowDialog.getLatestDialog().dismiss();

		// fill leaves https as it is. Https is turned on afterwards, and the port is typed after
		// that, since the toggle resets the port to 443.
		fill(a, "SNP-5200", "Kid's room", cam.port(), "1234");
		click(a, R.id.protocol);
		type(a, R.id.edt_port_number, "8443");
		click(a, R.id.btndone);
		assertTrue(a.isFinishing());
		// Added from a grid slot without Manage, the editor finishes and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		int id = Utils.dbHelperCameraList.get_last_id_camera_list();
		Camera c = Utils.dbHelperCameraList.get_one_camera(id);
		assertEquals("Kid's room", c.name);
		// With https on, the saved url carries the scheme.
		assertEquals("https://127.0.0.1", c.url);
		assertEquals(8443, c.port);
		assertEquals(1, c.use_https);
		assertEquals("admin", c.username);
		assertEquals("1234", c.password);
		assertEquals(1, c.model_id);
		assertEquals("Samsung", c.brand_name);
		assertEquals("SNP-5200", c.model_name);
		assertEquals(Arrays.asList(1, 0, 1, 1), Arrays.asList(c.InvertPan, c.InvertTilt, c.InvertImage, c.Mirror));
		assertEquals(80, c.control_port);
		// The new camera fills the slot given as position.
		assertEquals(id, slot(6));
	}

	@Test
	public void testConnectionRefusedThenShowsThePictureKeptAsThumbnail() throws Exception {
		EditCamera a = editor(new Intent().putExtra("position", 1));
		fill(a, "SNP-5200", "Door", cam.port(), "wrong");
		testConnection(a);
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertEquals("Unable to connect", shadowOf(refused).getTitle());
		ImageView img = a.findViewById(R.id.img_result_test);
		// A refused login leaves the no-picture image.
		assertEquals(torlerio.mobi.for_samsung.R.drawable.cameralist_nopic, shadowOf(img.getDrawable()).getCreatedFromResId());
		refused.dismiss();

		type(a, R.id.edt_password, "1234");
		testConnection(a);
		assertEquals("/cgi-bin/video.cgi", cam.requests().get(cam.requests().size() - 1).path);
		assertEquals(320, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		click(a, R.id.btndone);
		String thumb = Utils.dbHelperCameraList.get_thumb(slot(1));
		// Done keeps the test picture as the slot's thumbnail: a JPEG in the thumb folder, named
		// by get_thumb and 240 high.
		assertEquals(240, BitmapFactory.decodeFile(FileUtils.get_thumb_folder() + "/" + thumb + ".jpg").getHeight());
	}

	@Test
	public void editBringsTheFieldsBackAndUpdatesCloneAddsANewRow() {
		EditCamera a = editor(new Intent().putExtra("position", 1));
		fill(a, "SNB-6004", "Door", cam.port(), "1234");
		click(a, R.id.protocol);
		click(a, R.id.btndone);
		int id = slot(1);

		a = editor(new Intent().putExtra("Manage", true).putExtra("Edit", true).putExtra("CameraID", id));
		// Edit brings back every field, including the https toggle.
		assertEquals("Edit Camera", text(a, R.id.tille_add_camera));
		assertEquals("Door", text(a, R.id.edt_name));
		assertEquals("127.0.0.1", text(a, R.id.edt_host_name));
		assertEquals(String.valueOf(cam.port()), text(a, R.id.edt_port_number));
		assertEquals("admin", text(a, R.id.edt_username));
		assertEquals("1234", text(a, R.id.edt_password));
		assertEquals("SNB-6004", ((Spinner) a.findViewById(R.id.s_model)).getSelectedItem());
		assertTrue(((ToggleButton) a.findViewById(R.id.protocol)).isChecked());
		type(a, R.id.edt_name, "Gate");
		click(a, R.id.btndone);
		// Opened with Manage, Done goes on to ManageCameras.
		assertEquals(ManageCameras.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Edit updates the row in place.
		assertEquals(1, count("SELECT id FROM tbl_camera_list"));
		Camera c = Utils.dbHelperCameraList.get_one_camera(id);
		assertEquals("Gate", c.name);
		assertEquals("https://127.0.0.1", c.url);

		a = editor(new Intent().putExtra("Manage", true).putExtra("Clone", true).putExtra("CameraID", id));
		// A clone opens under the "Add Camera" title, prefilled from the source, and is saved as a
		// new row.
		assertEquals("Add Camera", text(a, R.id.tille_add_camera));
		assertEquals("Gate", text(a, R.id.edt_name));
		assertEquals("127.0.0.1", text(a, R.id.edt_host_name));
		type(a, R.id.edt_name, "Gate 2");
		click(a, R.id.btndone);
		assertEquals(2, count("SELECT id FROM tbl_camera_list"));
		c = Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
		assertEquals("Gate 2", c.name);
		assertEquals("https://127.0.0.1", c.url);
		assertEquals(2, c.model_id);
		// The source keeps its own name.
		assertEquals(Utils.dbHelperCameraList.get_one_camera(id).name, "Gate");
	}
}
