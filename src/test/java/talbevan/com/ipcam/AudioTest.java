package talbevan.com.ipcam;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioTrack;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubs.devices.StandInAudio;
import stubs.devices.StandInCamera;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.audio.AudioClient;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talbevan.com.ipcam.Host.waitFor;

// The speaker button of the full view plays the camera's audio (each tbl_audio row) and mutes it
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as every test that loads the native libraries: one sandbox may load them
public class AudioTest {
	private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	/**
	 * Every buffer written to a shadowed AudioTrack is appended to pcm. It is reset before each
	 * model's click.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.write(data, 0, data.length);
	private StandInCamera camera;

	@Before
	public void listen() {
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void close() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		if (camera != null)
			camera.close();
	}

	/** The share of the PCM's power (16-bit little-endian at 8000 Hz) that is at 440 Hz: near 1 for the tone. */
	public static double tone(byte[] pcm) {
		double re = 0, im = 0, all = 0;
		int n = pcm.length / 2;
		for (int i = 0; i < n; i++) {
			// The low byte is masked to 0..255 and the high byte keeps its sign, so bytes
			// 0x00,0x80 give -32768.
			double x = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8), w = 2 * Math.PI * 440 * i / 8000;
			re += x * Math.cos(w);
			im += x * Math.sin(w);
			all += x * x;
		}
		// This is one DFT bin at 440 Hz, normalised. A pure sine of amplitude A over n samples
		// gives re²+im² ≈ (nA/2)² and all ≈ nA²/2, so the result is ≈ 1.
		return 2 * (re * re + im * im) / (n * all);
	}

	// the full view of a camera of the model, served by a stand-in camera with the audio paths
	private ActivityController<ActivityModeFull> full(int model) throws Exception {
		Cursor paths = Utils.dbHelper.get_motion(model);
		paths.moveToFirst();
		camera = new StandInCamera(paths.getString(0), paths.getString(1), "admin", "1234").start();
		paths.close();
		StandInAudio.addTo(camera);
		Camera c = new Camera();
		c.name = "Door";
		c.url = "http://127.0.0.1";
		c.port = camera.port();
		c.username = "admin";
		c.password = "1234";
		c.model_id = model;
		c.brand_id = 1;
		c.brand_name = "Samsung";
		Utils.dbHelperCameraList.insert_camera(c);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityModeFull.class)
				.putExtra("id", Utils.dbHelperCameraList.get_last_id_camera_list());
		return Robolectric.buildActivity(ActivityModeFull.class, intent).setup();
	}

	@Test
	public void speakerPlaysTheToneOfEachAudioRowAndMutes() throws Exception {
		for (int model = 1; model <= 3; model++) { // audio rows 1 (G.726 32k, multipart), 2 (G.726 16k), 3 (ASF)
			ActivityController<ActivityModeFull> full = full(model);
			View speaker = full.get().findViewById(R.id.button_audio);
			assertTrue(speaker.getVisibility() == View.VISIBLE && speaker.getBackground() != null);
			pcm.reset();
			speaker.performClick();
			// 12000 bytes are 6000 samples, three quarters of a second at 8000 Hz.
			waitFor(50, () -> pcm.size() >= 12000);
			byte[] b = pcm.toByteArray();
			double share = 0; // the best half second: one may hold the joint where the stand-in's second of tone loops
			// The windows are 8000 bytes (4000 samples, half a second), stepped by 2000 bytes.
			for (int i = 0; i + 8000 <= b.length; i += 2000)
				share = Math.max(share, tone(Arrays.copyOfRange(b, i, i + 8000)));
			assertTrue("model " + model + ": 440 Hz share " + share, share > 0.5);
			assertEquals(AudioTrack.PLAYSTATE_PLAYING, AudioClient.track.getPlayState());

			speaker.performClick();
			assertEquals(AudioTrack.PLAYSTATE_STOPPED, AudioClient.track.getPlayState());
			full.pause().stop().destroy();
			camera.close();
		}
		// a model without audio: no speaker
		assertEquals(View.GONE, full(4).get().findViewById(R.id.button_audio).getVisibility());
	}
}
