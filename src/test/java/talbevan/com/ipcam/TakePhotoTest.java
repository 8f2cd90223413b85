package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubs.devices.StandInCamera;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Take photo in the full view; unpaid it leads to the grid's offer to buy
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {
	StandInCamera cam;

	@Before
	public void setUp() throws Exception {
		// Saving a photo needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cam = Host.samsung();
	}

	@After
	public void tearDown() {
		cam.close();
	}

	@Test
	public void unpaidClosesTheFullViewAndTheGridOffersThePurchase() throws Exception {
		Utils.dbHelperCameraList.insert_show_camera(1, Host.add("Door", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234"));
		MainActivityMode4 grid = Robolectric.buildActivity(MainActivityMode4.class).setup().get();
		Host.idle();
		// A double tap on the slot opens the full view for a result.
		Host.tap(grid.findViewById(R.id.layout_4), 2);
		ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
		ActivityModeFull full = RecordTest.open(started.intent);
		assertEquals(View.VISIBLE, full.findViewById(R.id.btt_take_photo).getVisibility());
		full.findViewById(R.id.btt_take_photo).performClick();
		// Unpaid, the full view closes itself with RESULT_OK and shows no dialog of its own. The
		// offer comes from the grid.
		assertTrue(full.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		assertNull(ShadowDialog.getLatestDialog());

		// The result is handed over here, as the system would when the full view closes.
		shadowOf(grid).receiveResult(started.intent, shadowOf(full).getResultCode(), null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("Purchase full version?", shadowOf(offer).getMessage().toString());
	}

	@Test
	public void paidShowsThePictureSavesItAndSendsItByEmail() throws Exception {
		// Marks the app as purchased, so Take photo shows the picture instead of closing.
		Utils.set_is_purchase(RuntimeEnvironment.getApplication());
		ActivityModeFull a = RecordTest.open(new Intent().putExtra("id", Host.add("Door", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234")));
		a.findViewById(R.id.btt_take_photo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ImageView image = d.findViewById(R.id.image_takephoto);
		assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		d.findViewById(R.id.btt_takephotosave).performClick();
		assertFalse(d.isShowing());
		File folder = new File(Environment.getExternalStorageDirectory(), "Samsung/SaveImages");
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(saved[0].toPath());
		// Bytes 1 to 3 of every PNG file read "PNG".
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(480, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());

		a.findViewById(R.id.btt_take_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btt_takephotomail).performClick();
		// Mail goes out through a chooser wrapping an ACTION_SEND intent.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(a.getString(R.string.subjectemail), send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).isFile());
		// Mailing saves its own file as well, so the folder now holds two.
		assertEquals(2, folder.list().length);
	}
}
