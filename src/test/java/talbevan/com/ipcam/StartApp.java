package talbevan.com.ipcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) as a phone would: the launcher from the manifest,
 * then each activity it starts. Prints each screen's name and visible texts and saves a PNG of
 * it under target/screens/. Not a test: run it with the README's start command.
 * -Dsteps="a,b,..." acts as a user between screens: `id` clicks the view with that id,
 * `id=text` types into it (or picks the matching entry of a spinner or list), `back` presses Back.
 * -Dcamera="mjpeg path,jpeg path,user,password" first starts the stand-in IP camera; its port
 * stands for ${port} in the steps.
 * -Dcloud="user,password,uuid" first starts the stand-in cloud (Dropcam) service on 127.0.0.1:443 and
 * trusts its certificate (www.dropcam.com and nexusapi.dropcam.com resolve there through the build's hosts file).
 */
@RunWith(HostRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private int shot = 0;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String port = "";
		String camera = System.getProperty("camera", "");
		if (!camera.isEmpty()) {
			String[] a = camera.split(",", -1);
			stubs.devices.StandInCamera cam = new stubs.devices.StandInCamera(a[0], a[1], a[2], a[3]);
			cam.start();
			port = String.valueOf(cam.port());
			System.out.println("stand-in camera at http://127.0.0.1:" + port);
		}
		String cloud = System.getProperty("cloud", "");
		if (!cloud.isEmpty()) {
			String[] a = cloud.split(",", -1);
			stubs.devices.StandInCloud service = new stubs.devices.StandInCloud(a[0], a[1], a[2]).start();
			System.setProperty("javax.net.ssl.trustStore", service.trustStore());
			System.setProperty("javax.net.ssl.trustStorePassword", service.trustStorePassword());
			TrustManagerFactory.getInstance("PKIX").init((KeyStore) null);
			System.out.println("stand-in cloud at https://127.0.0.1:" + service.port());
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		run(Long.getLong("seconds", 4));
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("> " + step);
			act(step.replace("${port}", port));
			run(Long.getLong("seconds", 4));
		}
	}

	private void open(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	// runs the main looper in real time, following the activities started, then shows the screen
	private void run(long seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(top()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				if (top().isFinishing())
					screens.remove(screens.size() - 1).pause().stop().destroy();
				else
					screens.get(screens.size() - 1).pause().stop();
				open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} else if (top().isFinishing() && screens.size() > 1) {
				screens.remove(screens.size() - 1).pause().stop().destroy();
				screens.get(screens.size() - 1).restart().resume();
			}
		}
		show();
	}

	private View root() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			return d.getWindow().getDecorView();
		return top().getWindow().getDecorView();
	}

	private void act(String step) {
		if (step.equals("back")) {
			top().onBackPressed();
			return;
		}
		String[] kv = step.split("=", 2);
		int id = top().getResources().getIdentifier(kv[0], "id", top().getPackageName());
		View v = root().findViewById(id);
		if (v == null)
			v = top().findViewById(id);
		if (v == null) {
			System.out.println("  no view " + kv[0]);
			return;
		}
		if (kv.length == 1)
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

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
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
		if (ShadowToast.getLatestToast() != null)
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		File dir = new File("target/screens");
		dir.mkdirs();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File png = new File(dir, String.format("%02d_%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png);
	}
}
