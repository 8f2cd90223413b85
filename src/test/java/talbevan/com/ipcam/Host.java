package talbevan.com.ipcam;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;

import stubs.devices.StandInCamera;
import stubs.devices.StandInCloud;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// what the tests and the start share: the main looper, polling it, taps, the Samsung stand-in camera,
// camera rows, trust in the stand-in cloud
public final class Host {
	/**
	 * Runs what is due on the main looper without moving its clock.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs the main looper with its clock moved on by ms
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// runs the main looper until done holds, for at most 30 s, leaving its clock
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(0, done);
	}

	// the same, the clock moved on by step ms a turn
	public static void waitFor(long step, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (step > 0)
				idle(step);
			else
				idle();
		}
	}

	// taps at (10, 10), down and up 50 ms apart
	public static void tap(View v, int times) {
		long t = SystemClock.uptimeMillis();
		// times * 2 events sharing one down time: even ones are down, odd ones are up, 50 ms
		// apart. For times 2: down t, up t+50, down t+100, up t+150.
		for (int i = 0; i < times * 2; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// a stand-in camera at the Samsung SNP-5200's paths
	public static StandInCamera samsung() throws IOException {
		return new StandInCamera("cgi-bin/video.cgi?msubmenu=mjpg", "cgi-bin/video.cgi?msubmenu=jpg", "admin", "1234").start();
	}

	// the JVM trusts the stand-in cloud's certificate, the trust store loaded now: two handshakes racing its first load can miss it
	public static void trust(StandInCloud cloud) throws GeneralSecurityException {
		System.setProperty("javax.net.ssl.trustStore", cloud.trustStore());
		System.setProperty("javax.net.ssl.trustStorePassword", cloud.trustStorePassword());
		// The system properties must be set before this init. Passing null makes it read the
		// default store, which those properties now name.
		TrustManagerFactory.getInstance("PKIX").init((KeyStore) null);
	}

	// the sockets this process holds open, the stand-ins' ends among them
	public static long sockets() throws IOException {
		// Works only where /proc/self/fd exists, as on Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (IOException e) {
					// A descriptor closed between the listing and the read is not counted.
					return false;
				}
			}).count();
		}
	}

	// a camera row at 127.0.0.1:port, user admin, as EditCamera saves it; its id
	public static int add(String name, int model, int brand, String brand_name, String model_name, int port, String pass) {
		Camera c = new Camera();
		c.name = name;
		c.url = "http://127.0.0.1";
		c.port = port;
		c.username = "admin";
		c.password = pass;
		c.model_id = model;
		c.brand_id = brand;
		c.brand_name = brand_name;
		c.model_name = model_name;
		Utils.dbHelperCameraList.insert_camera(c);
		// The id is read right after the insert, so no other insert may come in between.
		return Utils.dbHelperCameraList.get_last_id_camera_list();
	}
}
