package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.devices.StandInCamera;
import stubs.devices.StandInFeed;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.database.DataBaseHelper;
import talbevan.com.ipcam.ultil.CustomTheme;
import talbevan.com.ipcam.ultil.FileUtils;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.waitFor;

// Settings, scan, check for update, help, and the screenshot of the grid
@RunWith(HostRunner.class)
public class SettingTest {

	// the settings as the start reads them (Utils' state outlives a test in this class)
	@Before
	public void settings() {
		Utils.getSettings(app());
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	// the activity a started: built as Android would
	private static <T extends Activity> T next(Activity a, Class<T> cls) {
		// this takes the started intent off the queue, so a later call sees the next one
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	// a camera of model SNB-5004 (MJPEG at mjpg/video.mjpg) put in the first slot
	private static StandInCamera camera_in_view() throws Exception {
		// the StandInCamera has only an MJPEG path and no credentials
		StandInCamera cam = new StandInCamera("mjpg/video.mjpg", "", "", "").start();
		Camera c = new Camera(Utils.App_Brand);
		c.name = "Door";
		c.url = "http://127.0.0.1";
		c.port = cam.port();
		c.model_id = 3;
		Utils.dbHelperCameraList.insert_camera(c);
		// the grid opens on the group that update_and_view_camera returns
		Utils.group = Utils.dbHelperCameraList.update_and_view_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
		return cam;
	}

	private static String utils_settings() {
		// the order is MODE, show_label, keep_screen, auto_full_mode, bgr_color, e.g. "4 true
		// false false 0"
		return Utils.MODE + " " + Utils.show_label + " " + Utils.keep_screen + " " + Utils.auto_full_mode + " " + Utils.bgr_color;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void settingsAreShownChangedKeptAndAppliedInTheGrid() throws Exception {
		// the keys and defaults Utils.getSettings reads
		SharedPreferences sp = app().getSharedPreferences("dbIpcam", 0);
		Utils.MODE = 2;
		Utils.show_label = false;
		Utils.keep_screen = Utils.auto_full_mode = true;
		Utils.bgr_color = 4;
		Utils.getSettings(app());
		// the preferences are empty, so each field set above is replaced by its default
		assertEquals("4 true false false 0", utils_settings());

		StandInCamera cam = camera_in_view();
		ActivityController<MainActivityMode4> grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
		MainActivityMode4 g = grid.get();
		TextView label = g.findViewById(R.id.label_1);
		waitFor(() -> label.getVisibility() == View.VISIBLE && label.getText().toString().equals("Door"));

		click(g, R.id.btt_app_setting);
		Setting s = next(g, Setting.class);
		// the grid is paused and stopped, as it would be with Setting on top
		grid.pause().stop();
		assertTrue(checked(s, R.id.toggle_label) && checked(s, R.id.radio_mode4));
		assertFalse(checked(s, R.id.toggle_fullmode) || checked(s, R.id.toggle_screenlock) || checked(s, R.id.radio_mode2));
		click(s, R.id.toggle_label);
		click(s, R.id.toggle_fullmode);
		click(s, R.id.toggle_screenlock);
		// the fourth colour button stores index 3
		click(s, R.id.bg_color4);
		// each toggle is saved as it is clicked, before the settings close
		assertEquals("false true true 3", sp.getBoolean("SHOW_LABLE", true) + " " + sp.getBoolean("START_FULL_MODE", false) + " "
				+ sp.getBoolean("KEEP_SCREEN", false) + " " + sp.getInt("BACKGROUND_COLOR", 0));
		s.onBackPressed();
		assertTrue(s.isFinishing());

		// back in the grid: label hidden, theme colour 3, screen kept on
		grid.restart().resume();
		waitFor(() -> label.getVisibility() != View.VISIBLE);
		assertEquals(Color.parseColor(CustomTheme.bgr_main[3]), ((ColorDrawable) g.findViewById(R.id.layout_4).getBackground()).getColor());
		assertTrue((g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// the other view mode
		click(g, R.id.btt_app_setting);
		s = next(g, Setting.class);
		grid.pause().stop();
		assertTrue(checked(s, R.id.toggle_fullmode) && checked(s, R.id.toggle_screenlock) && !checked(s, R.id.toggle_label));
		click(s, R.id.radio_mode2);
		assertEquals(2, sp.getInt("MODE_VIEW", 4));
		s.onBackPressed();
		grid.restart().resume();
		// coming back to the mode 4 grid after mode 2 was chosen finishes it and starts
		// MainActivityMode2
		assertTrue(g.isFinishing());
		assertEquals(MainActivityMode2.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());

		// the next start reads them back and opens the camera in full view
		Utils.MODE = 4;
		Utils.auto_full_mode = false;
		Utils.getSettings(app());
		assertEquals("2 false true true 3", utils_settings());
		MainActivityMode2 g2 = Robolectric.buildActivity(MainActivityMode2.class).setup().get();
		Intent full = shadowOf(g2).getNextStartedActivity();
		assertEquals(ActivityModeFull.class.getName(), full.getComponent().getClassName());
		// auto full mode opens the full view on the camera that get_one_camera_id_auto_full_mode
		// picks
		assertEquals(Utils.dbHelperCameraList.get_one_camera_id_auto_full_mode(), full.getIntExtra("id", 0));
		cam.close();
	}

	private static List<String> scan(ScanCamera scan, int port, String user, String pass) throws Exception {
		Button start = scan.findViewById(R.id.btn_startscan);
		((TextView) scan.findViewById(R.id.edt_scan_url)).setText("127.0.0.1");
		((TextView) scan.findViewById(R.id.edt_scan_port)).setText("" + port);
		((TextView) scan.findViewById(R.id.edt_scan_username)).setText(user);
		((TextView) scan.findViewById(R.id.edt_scan_password)).setText(pass);
		start.performClick();
		// the button shows "Scan" again once the scan has ended
		waitFor(() -> start.getText().toString().equals("Scan"));
		// a row a model (its text after an image), a line between rows; or one text
		ViewGroup results = scan.findViewById(R.id.layout_list_resultscan);
		List<String> found = new ArrayList<>();
		// the step is 2 because the rows alternate with divider lines
		for (int i = 0; i < results.getChildCount(); i += 2) {
			View row = results.getChildAt(i);
			// a lone TextView is the one message, such as "Not found"
			found.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(1))).getText().toString());
		}
		return found;
	}

	// picks the first model found and answers Yes: the camera saved
	private static Camera pick(ScanCamera scan) {
		((ViewGroup) scan.findViewById(R.id.layout_list_resultscan)).getChildAt(0).performClick();
		// Yes saves the picked camera, and it becomes the last row
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return Utils.dbHelperCameraList.get_one_camera(Utils.dbHelperCameraList.get_last_id_camera_list());
	}

	@Test
	public void scanListsTheModelsThatAnswerAndAddsThePickedOne() throws Exception {
		ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class).setup();
		click(sc.get(), R.id.btn_setting_scancamera);
		ShadowActivity.IntentForResult started = shadowOf(sc.get()).getNextStartedActivityForResult();
		assertEquals(ScanCamera.class.getName(), started.intent.getComponent().getClassName());

		// a web server that answers without a picture is no camera
		StandInCamera other = new StandInCamera("index.mjpg", "", "", "").start();
		ScanCamera scan = Robolectric.buildActivity(ScanCamera.class, started.intent).setup().get();
		click(scan, R.id.btn_startscan);
		// with no URL the scan does not start, and a toast asks for one
		assertEquals(scan.getString(R.string.please_enter_url), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Not found"), scan(scan, other.port(), "", ""));
		other.close();

		// MJPEG of SNB-5004; JPEG of SNC-B2331, whose path holds the credentials
		StandInCamera cam = new StandInCamera("mjpg/video.mjpg", "snapshot.jpg?user={username}&pwd={password}", "admin", "1234").start();
		// a wrong password finds no model, even on a port that answers
		assertEquals(List.of("Not found"), scan(scan, cam.port(), "admin", "wrong"));
		// both models of the brand that answer on this port are listed, MJPEG first
		assertEquals(List.of("Samsung - SNB-5004", "Samsung - SNC-B2331"), scan(scan, cam.port(), "admin", "1234"));

		Camera added = pick(scan);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// the saved camera is model 3 with the URL, port and user name of the scan
		assertEquals("3 http://127.0.0.1 " + cam.port() + " admin", added.model_id + " " + added.url + " " + added.port + " " + added.username);

		// back to the grid, which shows it
		shadowOf(sc.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		assertTrue(sc.get().isFinishing());
		MainActivityMode4 g = Robolectric.buildActivity(MainActivityMode4.class).setup().get();
		TextView label = g.findViewById(R.id.label_1);
		waitFor(() -> label.getVisibility() == View.VISIBLE && label.getText().toString().equals("Samsung - SNB-5004"));
		cam.close();

		// another brand's model is saved with its own model and brand
		StandInCamera foscam = new StandInCamera("videostream.cgi?user={username}&pwd={password}", "snapshot.cgi?user={username}&pwd={password}", "admin", "1234").start();
		scan = Robolectric.buildActivity(ScanCamera.class, started.intent).setup().get();
		assertEquals(List.of("Foscam - FI8918W"), scan(scan, foscam.port(), "admin", "1234"));
		added = pick(scan);
		assertEquals("7 FI8918W 2 Foscam", added.model_id + " " + added.model_name + " " + added.brand_id + " " + added.brand_name);
		foscam.close();
	}

	// a scan goes on while another screen is on top, and ends with its results on return
	@Test
	public void scanGoesOnWhileTheScreenIsStopped() throws Exception {
		StandInCamera cam = new StandInCamera("mjpg/video.mjpg", "", "", "").start();
		ActivityController<ScanCamera> c = Robolectric.buildActivity(ScanCamera.class).setup();
		((TextView) c.get().findViewById(R.id.edt_scan_url)).setText("127.0.0.1");
		((TextView) c.get().findViewById(R.id.edt_scan_port)).setText("" + cam.port());
		Button start = c.get().findViewById(R.id.btn_startscan);
		start.performClick();
		// a full pause, stop, restart and resume happens mid-scan; the same button still reports
		// the end
		c.pause().stop().restart().resume();
		waitFor(() -> start.getText().toString().equals("Scan"));
		ViewGroup row = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.layout_list_resultscan)).getChildAt(0);
		assertEquals("Samsung - SNB-5004", ((TextView) row.getChildAt(1)).getText().toString());
		cam.close();
	}

	private static String toast_after_update(Setting s) throws Exception {
		// the count is taken before the click, so a toast from an earlier check is not mistaken
		// for this one's
		int n = ShadowToast.shownToastCount();
		click(s, R.id.btn_checkforupdate);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checkForUpdateAddsAndUpdatesModelsFromTheFeed() throws Exception {
		assertEquals("http://127.0.0.1:" + StandInFeed.PORT + "/models.xml", app().getString(R.string.update_url));
		// the feed's port held here: first without the feed, then with the one beside the stand-in
		File file = new File(Files.createTempDirectory("feed").toFile(), "models.xml");
		StandInFeed feed = null;
		// the bind is retried every 200 ms for up to 30 s
		for (long end = System.currentTimeMillis() + 30000; feed == null; ) {
			try {
				feed = new StandInFeed(file).start(StandInFeed.PORT);
			} catch (BindException e) { // another run holds the port for a while
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// the feed file does not exist yet, so the first check fails
		assertTrue(toast_after_update(s).startsWith("Cannot check for update"));
		Files.copy(StandInFeed.FEED.toPath(), file.toPath());
		try {
			DataBaseHelper db = Utils.dbHelper;
			// model 2's MJPEG path is kept to show that the update leaves it alone
			String mjpeg_6004 = db.test_connect_mjpeg(2);
			// two added (M1011 and SNV-6084) and one updated (model 3)
			assertEquals("Models: 2 added, 1 updated", toast_after_update(s));
			// a new brand, its model with its commands (empty ones empty), a new audio entry
			int axis = db.find_model_id("M1011", "Axis");
			// the new brand Axis gets id 6
			assertEquals("Axis 6", db.get_brand_name(db.get_brand_by_model(axis)) + " " + db.get_brand_by_model(axis));
			Cursor c = db.get_camera_control(axis);
			c.moveToFirst();
			assertEquals("axis-cgi/com/ptz.cgi?move=left", c.getString(0));
			assertEquals("", c.getString(1));
			c.close();
			// M1011 points to the new audio entry, 4
			assertEquals(4, db.id_audio(axis));
			c = db.get_info_audio(4);
			c.moveToFirst();
			assertEquals("axis-cgi/audio/receive.cgi 1282", c.getString(1) + " " + c.getInt(2));
			c.close();
			// a new model of a known brand
			assertEquals(1, db.get_brand_by_model(db.find_model_id("SNV-6084", "Samsung")));
			// a known model updated when ForceUpdate says so, else left alone
			assertEquals("video.mjpg", db.test_connect_mjpeg(3));
			assertEquals(mjpeg_6004, db.test_connect_mjpeg(2));

			// again: nothing is added twice
			assertEquals("Models: 0 added, 1 updated", toast_after_update(s));
			assertEquals(7, db.get_id_brand());
		} finally {
			// closing the feed frees the port for the next run
			feed.close();
		}
	}

	@Test
	public void helpShowsTheHelpPageAndCloses() {
		MainActivityMode4 g = Robolectric.buildActivity(MainActivityMode4.class).setup().get();
		click(g, R.id.btt_help);
		Help h = next(g, Help.class);
		// Help loads its page from the app's assets
		assertEquals("file:///android_asset/help.htm", shadowOf((WebView) h.findViewById(R.id.webView1)).getLastLoadedUrl());
		click(h, R.id.btt_close);
		assertTrue(h.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotOfTheGridWhenPaidPreviewedAndSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivityMode4> grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
		MainActivityMode4 g = grid.get();
		idle();
		// unpaid: the offer to buy
		click(g, R.id.btt_takepicture_camera);
		assertEquals("Purchase full version?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// paid, no camera in view
		Utils.set_is_purchase(app());
		// pause and resume make the grid pick up the purchase
		grid.pause().resume();
		click(g, R.id.btt_takepicture_camera);
		assertEquals(g.getString(R.string.no_camera_view), ShadowToast.getTextOfLatestToast());

		// paid, a camera in view
		StandInCamera cam = camera_in_view();
		grid.pause().resume();
		waitFor(() -> ((TextView) g.findViewById(R.id.label_1)).getText().toString().equals("Door"));
		click(g, R.id.btt_takepicture_camera);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(g).getNextStartedActivity()) != null);
		assertEquals(PreviewSendEmail.class.getName(), started[0].getComponent().getClassName());
		File shot = new File(Environment.getExternalStorageDirectory(), "Samsung/SaveImages/ScreenShot.jpg");
		// the screenshot is saved as ScreenShot.jpg in FileUtils.getFolderSave()
		assertEquals(shot.getPath(), FileUtils.getFolderSave() + "/ScreenShot.jpg");

		PreviewSendEmail p = Robolectric.buildActivity(PreviewSendEmail.class, started[0]).setup().get();
		Bitmap bm = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imagescreenshot)).getDrawable()).getBitmap();
		View root = g.getWindow().getDecorView();
		// the bitmap is the size of the whole window, not of one camera view
		assertEquals(root.getWidth() + "x" + root.getHeight(), bm.getWidth() + "x" + bm.getHeight());

		click(p, R.id.btn_preview_email);
		// the send intent is wrapped in a chooser, under EXTRA_INTENT
		Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(shot.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		click(p, R.id.btn_preview_back);
		assertTrue(p.isFinishing());
		cam.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotOfTheGridOfTwoIsDrawnOnTheUiThread() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.set_is_purchase(app());
		Utils.MODE = 2;
		StandInCamera cam = camera_in_view();
		MainActivityMode2 g = Robolectric.buildActivity(MainActivityMode2.class).setup().get();
		Thread[] drawn = new Thread[1];
		((ViewGroup) g.findViewById(R.id.layout_2)).addView(new View(g) {
			@Override
			protected void onDraw(Canvas c) {
				drawn[0] = Thread.currentThread();
			}
		}, new ViewGroup.LayoutParams(-1, -1));
		idle();
		waitFor(() -> ((TextView) g.findViewById(R.id.label_1)).getText().toString().equals("Door"));
		click(g, R.id.btt_takepicture_camera);
		waitFor(() -> shadowOf(g).getNextStartedActivity() != null);
		// drawing for the screenshot ran on the main looper's thread
		assertSame(Looper.getMainLooper().getThread(), drawn[0]);
		cam.close();
	}
}
