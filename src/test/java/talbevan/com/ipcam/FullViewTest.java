package talbevan.com.ipcam;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.devices.StandInCamera;
import talbevan.com.camera_control.CameraControl;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.Control;
import talbevan.com.camera_control.FoscamH264HDControl;
import talbevan.com.camera_control.FoscamMjpegControl;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.add;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.tap;
import static talbevan.com.ipcam.Host.waitFor;

// The full view and the camera commands, against the stand-in camera
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullViewTest {
	StandInCamera cam, cam2;

	@Before
	public void setUp() throws Exception {
		// The views run with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cam = Host.samsung();
		cam2 = new StandInCamera("stw-cgi/video.cgi?msubmenu=stream&action=view&Profile=1&CodecType=MJPEG", "", "admin", "1234").start();
	}

	@After
	public void tearDown() {
		cam.close();
		cam2.close();
	}

	// A double tap on a slot opens it full, a tap shows the buttons, the side list switches camera,
	// the grid button and a double tap go back; auto full mode opens the first camera at start
	@Test
	public void doubleTapOpensFullViewAndSideListSwitches() throws Exception {
		int door = add("Door", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234");
		int gate = add("Gate", 2, 1, "Samsung", "SNB-6004", cam2.port(), "1234");
		Utils.dbHelperCameraList.insert_show_camera(1, door);
		Utils.dbHelperCameraList.insert_show_camera(2, gate);

		ActivityController<MainActivityMode4> grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
		idle();
		// Two taps at (10, 10) make a double tap in the first slot, where Door sits, so the
		// started intent carries Door's id.
		tap(grid.get().findViewById(R.id.layout_4), 2);
		Intent full = shadowOf(grid.get()).getNextStartedActivity();
		assertEquals(ActivityModeFull.class.getName(), full.getComponent().getClassName());
		assertEquals(door, full.getIntExtra("id", 0));

		ActivityController<ActivityModeFull> c = Robolectric.buildActivity(ActivityModeFull.class, full).setup();
		ActivityModeFull a = c.get();
		ViewGroup frame = a.findViewById(R.id.frame_image_full);
		TextView label = a.findViewById(R.id.label_full);
		assertEquals("Door", label.getText().toString());
		// The buttons are checked only once a picture has come in the full view.
		waitFor(() -> ((CameraImageView) frame.getChildAt(0)).get_bitmap() != null);
		tap(frame, 1);
		for (int id : new int[]{R.id.btt_show, R.id.btt_view_fours, R.id.btt_record, R.id.btt_take_photo, R.id.btt_control})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		// The home button belongs to the control panel, which is still closed.
		assertFalse(a.findViewById(R.id.btt_home).isShown());
		a.findViewById(R.id.btt_show).performClick();
		ViewGroup list = a.findViewById(R.id.lay_listcamera);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_list).getVisibility());
		// One row for each camera placed in a slot.
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).performClick();
		assertEquals("Gate", label.getText().toString());
		assertEquals(gate, ((CameraImageView) frame.getChildAt(0)).get_camera().ID);
		waitFor(() -> ((CameraImageView) frame.getChildAt(0)).get_bitmap() != null);
		// Two single taps, not a double tap: afterwards the buttons are showing again, and Gate's
		// model gets no Control button.
		tap(frame, 1);
		tap(frame, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btt_show).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btt_control).getVisibility());
		a.findViewById(R.id.btt_view_fours).performClick();
		// The grid button only finishes the full view; the grid is still underneath.
		assertTrue(a.isFinishing());
		c.pause().stop();

		c = Robolectric.buildActivity(ActivityModeFull.class, full).setup();
		// A double tap on the picture also leaves the full view.
		tap(c.get().findViewById(R.id.frame_image_full), 2);
		assertTrue(c.get().isFinishing());
		c.pause().stop();
		grid.pause().stop();

		// auto_full_mode is static, so it is set only around this setup and cannot reach later
		// tests; the grid then opens the first slot's camera full.
		Utils.auto_full_mode = true;
		grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
		Utils.auto_full_mode = false;
		assertEquals(door, shadowOf(grid.get()).getNextStartedActivity().getIntExtra("id", 0));
	}

	/**
	 * The first request with exactly this query; if the same query was sent earlier, that earlier
	 * request is the one returned.
	 */
	StandInCamera.Request sent(StandInCamera c, String query) throws InterruptedException {
		waitFor(() -> c.requests().stream().anyMatch(r -> query.equals(r.query)));
		return c.requests().stream().filter(r -> query.equals(r.query)).findFirst().get();
	}

	void toast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// Control shows the model's buttons, each sends its command with credentials, More lists the rest
	@Test
	public void controlButtonsSendTheirCommands() throws Exception {
		int door = add("Door", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234");
		Camera row = Utils.dbHelperCameraList.get_one_camera(door);
		// With InvertPan set, the left button sends move=right, as checked below.
		row.InvertPan = 1;
		Utils.dbHelperCameraList.update_camera(row);
		ActivityController<ActivityModeFull> c = Robolectric.buildActivity(ActivityModeFull.class,
				new Intent().putExtra("id", door)).setup();
		ActivityModeFull a = c.get();
		ViewGroup frame = a.findViewById(R.id.frame_image_full);
		waitFor(() -> ((CameraImageView) frame.getChildAt(0)).get_bitmap() != null);
		tap(frame, 1);
		a.findViewById(R.id.btt_control).performClick();
		for (int id : new int[]{R.id.btt_up, R.id.btt_down, R.id.btt_left, R.id.btt_right, R.id.btt_zoom_in, R.id.btt_zoom_out,
				R.id.btt_preset_1, R.id.btt_preset_8, R.id.btt_focus_auto, R.id.btt_focus_plus, R.id.btt_focus_minus,
				R.id.btt_bright_plus, R.id.btt_bright_minus, R.id.btt_light_on, R.id.btt_light_off,
				R.id.btt_scan_horz, R.id.btt_scan_vert, R.id.btt_home, R.id.btt_more})
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		a.findViewById(R.id.btt_left).performClick();
		// The row's user and password go in an HTTP Basic header on every command.
		assertEquals("Basic YWRtaW46MTIzNA==", sent(cam, "move=right").authorization);
		toast("Pan Left");
		a.findViewById(R.id.btt_up).performClick();
		sent(cam, "move=up");
		toast("Tilt Up");
		// Preset 3 is clicked even though only presets 1 and 8 were checked for visibility above.
		a.findViewById(R.id.btt_preset_3).performClick();
		sent(cam, "gotopreset=3");
		toast("Preset 3");
		a.findViewById(R.id.btt_more).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Privacy On, Privacy Off, Alarm On, ReBoot Cam, Tour 1, Tour 2, Trace, Auto Run, Stop, Day Mode, Night Mode, Flip On, Flip Off, Relay On]",
				Arrays.toString(shadowOf(more).getItems()));
		// Items are counted from 0, so item 3 is "ReBoot Cam".
		shadowOf(more).clickOnItem(3);
		assertEquals("/cgi-bin/system.cgi", sent(cam, "reboot=1").path);
		toast("ReBoot Cam");
		c.pause().stop();
	}

	final List<String> shown = new ArrayList<>();

	CameraControl control(int id) {
		// A message with what 1 records its "message" text (the toast), and any other message
		// records "#" and its what; that is why the test waits on "#4".
		return Control.getControl(new CameraInfo(id), new Handler(Looper.getMainLooper(), m -> shown.add(m.what == 1 ? m.getData().getString("message") : "#" + m.what)));
	}

	// the query of the request that r makes the control send, once the toast text has come
	String send(Runnable r, String text) throws InterruptedException {
		// n is read before r runs, so the request returned is the first one r causes.
		int n = cam.requests().size();
		r.run();
		waitFor(() -> shown.contains(text));
		// Cleared so that the next call waits for its own toast, even when the text repeats, as
		// "Contract Plus" does.
		shown.clear();
		return cam.requests().get(n).query;
	}

	// the command each direction sends, and the toast's "failed" on 401/403/404/5xx
	@Test
	public void invertedPanAndTiltSwapTheDirectionsAndFailuresAreNamed() throws Exception {
		int id = add("Both", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234");
		Camera row = Utils.dbHelperCameraList.get_one_camera(id);
		// Both axes inverted: each direction sends its opposite, while the toast still names the
		// button.
		row.InvertPan = row.InvertTilt = 1;
		Utils.dbHelperCameraList.update_camera(row);
		CameraControl k = control(id);
		assertEquals("move=down", send(k::PAN_UP, "Tilt Up"));
		assertEquals("move=up", send(k::PAN_DOWN, "Tilt Down"));
		assertEquals("move=right", send(k::PAN_LEFT, "Pan Left"));
		assertEquals("move=left", send(k::PAN_RIGHT, "Pan Right"));
		k = control(add("Plain", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234"));
		assertEquals("move=up", send(k::PAN_UP, "Tilt Up"));
		assertEquals("move=left", send(k::PAN_LEFT, "Pan Left"));
		CameraControl plain = k;
		// The request is still sent; the toast adds "failed" to the name.
		send(() -> plain.do_control("camera_control.cgi?param=1&value=x", "Bright"), "Bright failed");
		plain.do_control("cgi-bin/osd.cgi?text=50%", "Text"); // the server answers 400 Bad Request
		waitFor(() -> shown.contains("Text failed"));
		// a model gone from the model table: no commands, no crash
		assertFalse(control(add("Gone", 99, 9, "Acme", "Gone", cam.port(), "1234")).isHasControl());
		// With a wrong password the command still goes out and only the toast reports the failure.
		k = control(add("Wrong", 1, 1, "Samsung", "SNP-5200", cam.port(), "nope"));
		assertEquals("move=left", send(k::PAN_LEFT, "Pan Left failed"));
	}

	// Foscam MJPEG: brightness (16..240, by 16) and contrast (0..6) step from get_camera_params.cgi;
	// Foscam HD: presets are those the camera lists
	@Test
	public void foscamStepsStartFromTheCameraAndHdPresetsAreItsOwn() throws Exception {
		cam.setBrightness(232);
		cam.setContrast(5);
		CameraControl k = control(add("Yard", 7, 2, "Foscam", "FI8918W", cam.port(), "1234"));
		assertTrue(k instanceof FoscamMjpegControl);
		// m_Brightness stays -1 until get_camera_params.cgi has answered; the steps below rely on
		// starting from the camera's 232, not from a default.
		Field b = FoscamMjpegControl.class.getDeclaredField("m_Brightness");
		b.setAccessible(true);
		waitFor(() -> {
			try {
				return b.getInt(k) != -1;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// 232 + 16 = 248, capped at 240.
		assertTrue(send(k::DO_BRIGHT_PLUS, "Bright Plus").endsWith("param=1&value=240"));
		// 240 - 16 = 224.
		assertTrue(send(k::DO_BRIGHT_MINUS, "Bright Minus").endsWith("param=1&value=224"));
		int plus = k.list_more_control_name.indexOf("Contrast +");
		// Contrast 5 + 1 = 6.
		assertTrue(send(() -> k.DO_MORE(plus), "Contract Plus").endsWith("param=2&value=6"));
		// 6 is the top, so a second plus sends 6 again.
		assertTrue(send(() -> k.DO_MORE(plus), "Contract Plus").endsWith("param=2&value=6"));
		assertTrue(send(() -> k.DO_MORE(plus + 1), "Contract Minus").endsWith("param=2&value=5"));
		assertEquals(224, cam.brightness());

		cam.setPresets("Door", "Gate", "Yard");
		CameraControl hd = control(add("Hall", 8, 2, "Foscam", "FI9821W", cam.port(), "1234"));
		assertTrue(hd instanceof FoscamH264HDControl);
		// The test waits for two "#4" messages before reading the presets.
		waitFor(() -> shown.stream().filter("#4"::equals).count() == 2);
		// The camera lists three presets, so the fourth is empty.
		assertEquals("", hd.PRESET4);
		// If going to the empty preset sent a request, it could sit at the index that send reads
		// next.
		hd.GO_PRESET_4();
		assertEquals("usr=admin&pwd=1234&cmd=ptzGotoPresetPoint&name=Gate", send(hd::GO_PRESET_2, "Gate"));
	}
}
