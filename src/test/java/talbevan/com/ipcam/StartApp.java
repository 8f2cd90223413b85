package talbevan.com.ipcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as a phone would: the launcher from the manifest,
 * then each activity it starts. Prints each screen's name and visible texts and saves a PNG of
 * it under target/screens/. Not a test: run it with the README's start command.
 * -Dsteps="a,b,..." acts as a user between screens: `id` clicks the view with that id (taps its
 * centre when it only listens to touches; system ids such as button1 of an alert work too),
 * `id=text` types into it (or picks the matching entry of a spinner or list), `back` presses Back,
 * `tap:id` and `doubletap:id` touch the screen at the middle of that view; a view not shown is not touched.
 * -Dcamera="mjpeg path,jpeg path,user,password" first starts the stand-in IP camera; its port
 * stands for ${port} in the steps.
 * -Ddvr="user,password" first starts the stand-in DVR; its port stands for ${dvrport} in the steps.
 * -Dfeed=true first starts the stand-in model feed that Settings' "Check for update" reads.
 * -Dcloud="user,password,uuid" first starts the stand-in cloud (Dropcam) service on 127.0.0.1:443 and
 * trusts its certificate (www.dropcam.com and nexusapi.dropcam.com resolve there through the build's hosts file).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = IpCameraApplication.class)
public class StartApp {
	/**
	 * Stack of open screens, the last one on top. The first screen is never removed, so top()
	 * always has one.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Runs parallel to screens: the request code each screen was opened with, or -1 when no result
	 * was asked for.
	 */
	private final List<Integer> requests = new ArrayList<>();
	/**
	 * shot numbers the saved PNGs. toasts counts the toasts already printed, so each one is
	 * reported once.
	 */
	private int shot = 0, toasts = 0;

	@Test
	public void start() throws Exception {
		// Screens that save to external storage find it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String port = "";
		String camera = System.getProperty("camera", "");
		if (!camera.isEmpty()) {
			// The -1 limit keeps trailing empty fields, so an empty password still gives four
			// entries. Fewer than four fields throws.
			String[] a = camera.split(",", -1);
			stubs.devices.StandInCamera cam = new stubs.devices.StandInCamera(a[0], a[1], a[2], a[3]);
			stubs.devices.StandInAudio.addTo(cam);
			cam.start();
			// Stays "" without a camera, so ${port} in the steps becomes empty.
			port = String.valueOf(cam.port());
			System.out.println("stand-in camera at http://127.0.0.1:" + port);
		}
		String dvr = System.getProperty("dvr", ""), dvr_port = "";
		if (!dvr.isEmpty()) {
			String[] a = dvr.split(",", -1);
			dvr_port = String.valueOf(new stubs.devices.StandInDvr(0, a[0], a[1]).start().port());
			System.out.println("stand-in DVR at 127.0.0.1:" + dvr_port);
		}
		if (Boolean.getBoolean("feed"))
			System.out.println("stand-in model feed on port " + new stubs.devices.StandInFeed(stubs.devices.StandInFeed.FEED).start(stubs.devices.StandInFeed.PORT).port());
		String cloud = System.getProperty("cloud", "");
		if (!cloud.isEmpty()) {
			String[] a = cloud.split(",", -1);
			stubs.devices.StandInCloud service = new stubs.devices.StandInCloud(a[0], a[1], a[2]).start();
			Host.trust(service);
			System.out.println("stand-in cloud at https://127.0.0.1:" + service.port());
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first launcher activity of this package. get(0) throws if the manifest declares
		// none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// -1: the launcher screen answers no request.
		open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main, -1);
		// Each screen gets "seconds" of real time (default 4) before it is shown.
		run(Long.getLong("seconds", 4));
		// Steps are separated by commas, so a step cannot contain one. Empty items such as those
		// from ",," are skipped.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			act(step.replace("${port}", port).replace("${dvrport}", dvr_port));
			run(Long.getLong("seconds", 4));
		}
	}

	/**
	 * setup() takes the new screen through create, start and resume before it goes on the stack.
	 */
	private void open(Class<? extends Activity> cls, Intent intent, int request) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		requests.add(request);
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	// runs the main looper in real time, following the activities started, then shows the screen
	private void run(long seconds) throws Exception {
		// Wall-clock deadline. The looper is idled 50 ms for every 50 ms slept, so the app's
		// delays keep pace with its real threads and sockets.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// At most one started activity is followed per 50 ms turn.
			ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
			Intent next = started == null ? null : started.intent;
			if (next != null && next.getComponent() == null) { // an intent for another app: where the app sends the user
				Intent out = next.hasExtra(Intent.EXTRA_INTENT) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next; // a chooser's target
				System.out.println("   intent: " + out.getAction() + " " + (out.getData() != null ? out.getData() : out.getType()));
			}
			if (next != null && next.getComponent() != null) {
				// A screen that finished itself while starting another leaves the stack, so
				// closing the new one never returns to it. Otherwise it stays below, paused and
				// stopped.
				if (top().isFinishing()) {
					screens.remove(screens.size() - 1).pause().stop().destroy();
					requests.remove(requests.size() - 1);
				} else
					screens.get(screens.size() - 1).pause().stop();
				open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next, started.requestCode);
			} else if (top().isFinishing() && screens.size() > 1) {
				Activity done = screens.remove(screens.size() - 1).pause().stop().destroy().get();
				screens.get(screens.size() - 1).restart();
				// its result goes back to the screen that asked for one, before that screen resumes
				if (requests.remove(requests.size() - 1) >= 0)
					shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				screens.get(screens.size() - 1).resume();
			}
		}
		// The screen is printed and saved once per run, after the time is up.
		show();
	}

	/**
	 * The view in front: the latest dialog if it belongs to the top screen, else that screen's
	 * window.
	 */
	private View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		Context c = d == null ? null : d.getContext();
		// Unwraps context wrappers until the activity that owns the dialog is found.
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		// a dialog of the screen on top, not one left by a closed screen
		if (d != null && d.isShowing() && c == top())
			return d.getWindow().getDecorView();
		return top().getWindow().getDecorView();
	}

	private void act(String step) {
		if (step.equals("back")) {
			// the key as Android delivers it, to the dialog in front if the top screen shows one
			Dialog d = root() != top().getWindow().getDecorView() ? ShadowDialog.getLatestDialog() : null;
			// A full press, down then up, as a key press arrives.
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				if (d != null)
					d.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				else
					top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			}
			return;
		}
		// 0 for a plain step, 1 for tap:, 2 for doubletap:.
		int taps = step.startsWith("tap:") ? 1 : step.startsWith("doubletap:") ? 2 : 0;
		String[] kv = (taps > 0 ? step.substring(step.indexOf(':') + 1) : step).split("=", 2);
		int id = top().getResources().getIdentifier(kv[0], "id", top().getPackageName());
		// getIdentifier returns 0 when the app defines no such id.
		if (id == 0) // a view of the system's own, e.g. button1 of an alert
			id = top().getResources().getIdentifier(kv[0], "id", "android");
		// Tap steps look only in the activity. Other steps look in the front dialog first, then
		// the activity.
		View v = taps > 0 ? null : root().findViewById(id);
		if (v == null)
			v = top().findViewById(id);
		if (v == null || !v.isShown()) { // as a user: no view, or one not on the screen
			System.out.println((v == null ? "  no view " : "  hidden ") + kv[0]);
			return;
		}
		if (taps > 0)
			touch(v, taps);
		else if (kv.length == 1 && !v.hasOnClickListeners())
			touch(v, 1); // for views that only listen to touches
		else if (kv.length == 1)
			v.performClick();
		else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getCount(); i++) {
				String item = String.valueOf(list.getItemAtPosition(i));
				View row = list.getAdapter().getView(i, null, list);
				if (item.contains(kv[1]) || texts(row).contains(kv[1])) {
					if (v instanceof Spinner)
						((Spinner) v).setSelection(i);
					else
						list.performItemClick(row, i, i);
					return;
				}
			}
			System.out.println("  no entry " + kv[1]);
		} else
			((TextView) v).setText(kv[1]);
	}

	// taps the screen at the middle of a view
	private void touch(View v, int taps) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		// Down and up events alternate, 60 ms apart. A double tap sends down at 0, up at 60, down
		// at 120 and up at 180.
		for (int i = 0; i < taps * 2; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0);
			top().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Views that are not visible add nothing, and neither does anything under them.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private void show() throws Exception {
		View root = root();
		String name = top().getClass().getSimpleName() + (root != top().getWindow().getDecorView() ? "+dialog" : "");
		System.out.println("== " + name + ":" + texts(root));
		// When several toasts appeared since the last screen, only the latest is printed.
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		File dir = new File("target/screens");
		dir.mkdirs();
		// At least 1×1, since a bitmap cannot have zero width or height.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		// The %02d prefix keeps files in the order they were shown, e.g. "03_X+dialog.png".
		File png = new File(dir, String.format("%02d_%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png);
	}
}
