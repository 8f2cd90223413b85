package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libs.ipcam.cameraapp.R;
import stubs.devices.StandInCamera;
import talbevan.com.cachebitmap.MemoryCache;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.toast;
import static talbevan.com.ipcam.Host.waitFor;

// Live pictures in the main views against the stand-in camera, groups, slots
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainViewTest {
	private final List<StandInCamera> cams = new ArrayList<>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// group and MODE are static and are changed by the tests, for example MODE = 2 and a group
		// switch, so each test starts from group 0 in mode 4.
		Utils.group = 0;
		Utils.MODE = 4;
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : screens)
			if (!c.get().isFinishing() && !c.get().isDestroyed())
				c.pause();
		for (StandInCamera c : cams)
			c.close();
	}

	private StandInCamera camera(String mjpeg, String jpeg) throws IOException {
		StandInCamera c = new StandInCamera(mjpeg, jpeg, "admin", "1234").start();
		cams.add(c);
		return c;
	}

	// a camera row as EditCamera saves it, put in a slot of tbl_feed as the slot dialog does (slot 0: none)
	private static int add(String name, int model, StandInCamera cam, String password, int slot) {
		// Empty model name; the brand is the app's own.
		int id = Host.add(name, model, Utils.App_Brand.id, Utils.App_Brand.name, "", cam.port(), password);
		if (slot > 0)
			Utils.dbHelperCameraList.insert_show_camera(slot, id);
		return id;
	}

	private <T extends Activity> ActivityController<T> start(Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls).setup();
		screens.add(c);
		return c;
	}

	private static CameraImageView view(Activity a, int frame) {
		FrameLayout f = a.findViewById(frame);
		// null while the slot has no camera view.
		return f.getChildCount() == 0 ? null : (CameraImageView) f.getChildAt(0);
	}

	private static Bitmap picture(Activity a, int frame) {
		Drawable d = view(a, frame) == null ? null : view(a, frame).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	// waits for a picture in the slot, then for the next frame (another colour)
	private static void framesChange(Activity a, int frame) throws InterruptedException {
		// The clock moves on 50 ms a turn so that timed refreshes run. Pixel (4, 4) changes colour
		// when a new frame arrives.
		waitFor(50, () -> picture(a, frame) != null);
		int first = picture(a, frame).getPixel(4, 4);
		waitFor(50, () -> picture(a, frame).getPixel(4, 4) != first);
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int colour(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	// a gesture through the points (x, y, ...): down at the first, up at the last, 30 ms apart
	private static void touch(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length / 2; i++) {
			// Pairs of numbers: the first is down, the last is up, the rest are moves. Two equal
			// points, such as (80, 120, 80, 120), make a tap; an odd trailing number is ignored.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length / 2 - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, action, xy[2 * i], xy[2 * i + 1], 0));
		}
		// The clock moves on 500 ms so that handlers posted with a delay of up to that long run.
		idle(500);
	}

	private static ListView slotDialog() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.listview);
	}

	@Test
	public void mode4ShowsMjpegFramesLabelMenuAndKeepsTheLastPicture() throws Exception {
		StandInCamera cam = camera("mjpg/video.mjpg", "");
		int id = add("Door", 3, cam, "1234", 1);
		MainActivityMode4 a = start(MainActivityMode4.class).get();
		framesChange(a, R.id.frame_image1);
		assertEquals("Door", label(a, R.id.label_1));
		assertNotEquals(Color.RED, colour(a, R.id.label_1));
		// Group 0 is shown to the user as "Group 1".
		assertEquals("Group 1", toast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.addviewcamera1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.addviewcamera2).getVisibility());
		// The first request is the model's MJPEG path, with a leading slash.
		assertEquals("/mjpg/video.mjpg", cam.requests().get(0).path);

		View grid = a.findViewById(R.id.layout_4);
		touch(grid, 80, 120, 80, 120);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_menu).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_group1).getVisibility());
		touch(grid, 80, 120, 80, 120);
		assertEquals(View.GONE, a.findViewById(R.id.ll_menu).getVisibility());

		// the last picture is kept in the files dir and shown at once at the next start, camera or not
		File last = new File(a.getFilesDir(), "FULL_" + id + ".jpg");
		waitFor(50, last::exists);
		screens.get(0).pause().stop().destroy();
		// With the camera closed and the memory cache replaced, the picture can only come from the
		// FULL_ file.
		cam.close();
		Utils.memoryCache = new MemoryCache();
		MainActivityMode4 b = start(MainActivityMode4.class).get();
		waitFor(50, () -> view(b, R.id.frame_image1) != null);
		assertTrue(picture(b, R.id.frame_image1) != null);
	}

	@Test
	public void jpegOnlyModelRefreshesBySnapshots() throws Exception {
		StandInCamera cam = camera("", "snapshot.jpg?user={username}&pwd={password}");
		add("Yard", 4, cam, "1234", 1);
		MainActivityMode4 a = start(MainActivityMode4.class).get();
		framesChange(a, R.id.frame_image1);
		// each snapshot's connection is closed once it is read
		long open = Host.sockets();
		int n = cam.requests().size();
		waitFor(50, () -> cam.requests().size() >= n + 10);
		long now = Host.sockets();
		assertTrue(open + " sockets, then " + now, now < open + 6);
		for (StandInCamera.Request r : cam.requests())
			assertEquals("GET /snapshot.jpg?user=admin&pwd=1234", r.toString());
	}

	@Test
	public void failingMjpegAnswerFallsBackToJpeg() throws Exception {
		// the stand-in answers the model's MJPEG path with a text, its JPEG path with pictures
		StandInCamera cam = camera("", "cgi-bin/video.cgi?msubmenu=jpg");
		// Model 1's row starts with FLAG_MOTION 3; after the fallback, the view's camera holds 1.
		assertEquals(3, new CameraInfo(add("Hall", 1, cam, "1234", 1)).FLAG_MOTION);
		MainActivityMode4 a = start(MainActivityMode4.class).get();
		waitFor(50, () -> view(a, R.id.frame_image1) != null);
		CameraImageView v = view(a, R.id.frame_image1);
		framesChange(a, R.id.frame_image1);
		// in the same view, not by a reconnect
		assertSame(v, view(a, R.id.frame_image1));
		assertNotEquals(Color.RED, colour(a, R.id.label_1));
		assertEquals(1, v.get_camera().FLAG_MOTION);
		assertEquals("GET /cgi-bin/video.cgi?msubmenu=mjpg", cam.requests().get(0).toString());
		assertEquals("GET /cgi-bin/video.cgi?msubmenu=jpg", cam.requests().get(cam.requests().size() - 1).toString());
	}

	@Test
	public void refusedCameraTurnsRedReconnectsAndIsNotAvailableAfterThree() throws Exception {
		StandInCamera cam = camera("mjpg/video.mjpg", "");
		add("Gate", 3, cam, "wrong", 1);
		MainActivityMode4 a = start(MainActivityMode4.class).get();
		waitFor(50, () -> view(a, R.id.frame_image1) != null);
		// The not-available drawable is a ColorDrawable, so its colour is what gets compared.
		int not_available = ((ColorDrawable) a.getDrawable(R.drawable.camera_not_available_640)).getColor();
		// attempts 0, 1, 2 fail and retry in 3 s; the third reconnect's failure gives up for 15 s
		for (int attempt = 0; attempt <= 3; attempt++) {
			boolean last = attempt == 3;
			waitFor(50, () -> view(a, R.id.frame_image1).is_stopped() && colour(a, R.id.label_1) == Color.RED
					&& (!last || ((ColorDrawable) view(a, R.id.frame_image1).getDrawable()).getColor() == not_available));
			CameraImageView failed = view(a, R.id.frame_image1);
			assertEquals(last, ((ColorDrawable) failed.getDrawable()).getColor() == not_available);
			idle(last ? 15000 : 3000);
			// Each reconnect puts a new view in the slot.
			assertNotSame(failed, view(a, R.id.frame_image1));
		}
		// Four failures (attempts 0 to 3) and the try after 15 s make at least 5 requests.
		assertTrue(cam.requests().size() >= 5);
		assertEquals("Basic YWRtaW46d3Jvbmc=", cam.requests().get(0).authorization);
	}

	@Test
	public void groupsByNextPreviousAndSwipesAndBackAsksToExit() throws Exception {
		StandInCamera cam = camera("mjpg/video.mjpg", "");
		add("One", 3, cam, "1234", 1);
		add("Five", 3, cam, "1234", 5);
		ActivityController<MainActivityMode4> c = start(MainActivityMode4.class);
		MainActivityMode4 a = c.get();
		waitFor(50, () -> "One".equals(label(a, R.id.label_1)));
		View grid = a.findViewById(R.id.layout_4);
		touch(grid, 80, 120, 80, 120);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btt_next).getVisibility());
		// There is no previous group before the first, and no next after the last, since slot 5
		// opens group 2.
		assertEquals(View.GONE, a.findViewById(R.id.btt_previous).getVisibility());
		a.findViewById(R.id.btt_next).performClick();
		waitFor(50, () -> "Group 2".equals(toast()));
		waitFor(50, () -> "Five".equals(label(a, R.id.label_1)));
		// Groups are counted from 0: "Group 2" is 1.
		assertEquals(1, Utils.group);
		touch(grid, 80, 120, 80, 120);
		assertEquals(View.GONE, a.findViewById(R.id.btt_next).getVisibility());
		a.findViewById(R.id.btt_previous).performClick();
		waitFor(50, () -> "Group 1".equals(toast()) && "One".equals(label(a, R.id.label_1)));
		// swipes: right to left and bottom to top go on (past the last to the first), the others back
		String[] expected = {"Group 2", "Group 1", "Group 2", "Group 1", "Group 2"};
		// Each swipe covers three points, 100 px apart. From group 1: left goes to 2, left again
		// wraps to 1, right wraps back to 2, up goes on to 1, and down goes back to 2.
		float[][] swipes = {{260, 200, 160, 200, 60, 200}, {260, 200, 160, 200, 60, 200},
				{60, 200, 160, 200, 260, 200}, {160, 320, 160, 220, 160, 100}, {160, 100, 160, 220, 160, 320}};
		for (int i = 0; i < swipes.length; i++) {
			// Reset so that a toast still showing from the previous swipe is not matched.
			ShadowToast.reset();
			touch(grid, swipes[i]);
			String want = expected[i];
			waitFor(50, () -> want.equals(toast()));
		}
		waitFor(50, () -> "Five".equals(label(a, R.id.label_1)));

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work before finishing is checked.
		idle(0);
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void mode2ShowsTwoAGroupAndSwitchesWithMode4() throws Exception {
		StandInCamera cam = camera("mjpg/video.mjpg", "");
		add("One", 3, cam, "1234", 1);
		add("Two", 3, cam, "wrong", 2);
		add("Three", 3, cam, "1234", 3);
		ActivityController<MainActivityMode4> four = start(MainActivityMode4.class);
		Utils.MODE = 2;
		// With MODE changed, the resume starts the mode-2 screen and finishes this one.
		four.pause().resume();
		Intent next = shadowOf(four.get()).getNextStartedActivity();
		assertEquals(MainActivityMode2.class.getName(), next.getComponent().getClassName());
		assertTrue(four.get().isFinishing());

		ActivityController<MainActivityMode2> c = start(MainActivityMode2.class);
		MainActivityMode2 a = c.get();
		framesChange(a, R.id.frame_image1);
		assertEquals("One", label(a, R.id.label_1));
		assertEquals("Two", label(a, R.id.label_2));
		// Two's wrong password turns only its label red.
		waitFor(50, () -> colour(a, R.id.label_2) == Color.RED);
		assertNotEquals(Color.RED, colour(a, R.id.label_1));
		a.findViewById(R.id.btt_next).performClick();
		waitFor(50, () -> "Group 2".equals(toast()) && "Three".equals(label(a, R.id.label_1)));
		// In mode 2, group 2 holds slots 3 and 4, and only slot 3 has a camera.
		assertEquals(View.VISIBLE, a.findViewById(R.id.addviewcamera2).getVisibility());
		framesChange(a, R.id.frame_image1);

		Utils.MODE = 4;
		c.pause().resume();
		assertEquals(MainActivityMode4.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void slotsAddChangeEditRemoveAndAddNewCamera() throws Exception {
		StandInCamera cam = camera("mjpg/video.mjpg", "");
		int first = add("First", 3, cam, "1234", 0);
		int second = add("Second", 3, cam, "1234", 0);
		ActivityController<MainActivityMode4> c = start(MainActivityMode4.class);
		MainActivityMode4 a = c.get();
		waitFor(50, () -> "Group 1".equals(toast()));

		// "+" opens the camera list, "Add New Camera" last; picking one puts it in the slot and starts it
		a.findViewById(R.id.addviewcamera1).performClick();
		ListView list = slotDialog();
		// Two cameras plus "Add New Camera", at index 2.
		assertEquals(3, list.getCount());
		assertEquals("Add New Camera", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.rowtext)).getText());
		list.performItemClick(null, 0, 0);
		waitFor(50, () -> "First".equals(label(a, R.id.label_1)));
		assertTrue(Utils.dbHelperCameraList.is_have_feeds(1));
		assertTrue(Utils.dbHelperCameraList.is_added(first));
		framesChange(a, R.id.frame_image1);

		// setup view: Change, Edit, Remove
		a.findViewById(R.id.btt_setup_camera).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_group1).getVisibility());
		a.findViewById(R.id.btt_change_1).performClick();
		// Position 1 is Second; it replaces First in the slot.
		slotDialog().performItemClick(null, 1, 1);
		waitFor(50, () -> "Second".equals(label(a, R.id.label_1)));
		assertFalse(Utils.dbHelperCameraList.is_added(first));
		assertTrue(Utils.dbHelperCameraList.is_added(second));
		framesChange(a, R.id.frame_image1);

		a.findViewById(R.id.btt_edit1).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditCamera.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("Edit", false));
		assertEquals(second, edit.getIntExtra("CameraID", 0));

		a.findViewById(R.id.btt_del1).performClick();
		waitFor(50, () -> a.findViewById(R.id.addviewcamera1).getVisibility() == View.VISIBLE);
		assertFalse(Utils.dbHelperCameraList.is_added(second));
		assertNull(view(a, R.id.frame_image1));

		// "Add New Camera" opens the editor for that slot; the camera saved there shows on return
		a.findViewById(R.id.addviewcamera1).performClick();
		ListView l = slotDialog();
		l.performItemClick(null, l.getCount() - 1, 0);
		Intent add = shadowOf(a).getNextStartedActivity();
		// The editor is told slot 1.
		assertEquals(1, add.getIntExtra("position", -1));
		// The grid is stopped while the editor is open and restarted on return, which is where the
		// new camera shows.
		c.pause().stop();
		EditCamera e = Robolectric.buildActivity(EditCamera.class, add).setup().get();
		((TextView) e.findViewById(R.id.edt_name)).setText("Third");
		((TextView) e.findViewById(R.id.edt_host_name)).setText("127.0.0.1");
		((TextView) e.findViewById(R.id.edt_port_number)).setText(String.valueOf(cam.port()));
		((TextView) e.findViewById(R.id.edt_username)).setText("admin");
		((TextView) e.findViewById(R.id.edt_password)).setText("1234");
		e.findViewById(R.id.btndone).performClick();
		assertTrue(e.isFinishing());
		c.restart().resume();
		waitFor(50, () -> "Third".equals(label(a, R.id.label_1)));
		framesChange(a, R.id.frame_image1);
	}
}
