package talbevan.com.ipcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.ServerSocket;

import stubs.devices.StandInDvr;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.waitFor;

// A DVR camera (OWSP login, H.264) added with the editor: Test connection, the grid, the full
// view and its side list show the DVR's live picture; a refused login or a closed port ends on
// "camera not available"
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DvrTest {
	private static final int CHANNEL = 2;
	private StandInDvr dvr;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Started on port 0; the port it listens on is read back with port().
		dvr = new StandInDvr(0, "admin", "1234").start();
	}

	@After
	public void tearDown() throws Exception {
		dvr.close();
	}

	private static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	// a frame of the DVR's channel: its size, and the channel's colour in the top right quarter
	private static boolean dvr_frame(Bitmap bm) {
		if (bm == null || bm.getWidth() != StandInDvr.WIDTH || bm.getHeight() != StandInDvr.HEIGHT)
			return false;
		// The pixel is sampled at 3/4 width, 1/4 height. Red, green and blue must each be within
		// 16 of the channel's colour, allowing for H.264 loss; alpha (bits 24-31) is not compared.
		int want = StandInDvr.color(CHANNEL), got = bm.getPixel(StandInDvr.WIDTH * 3 / 4, StandInDvr.HEIGHT / 4);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((want >> shift) & 0xff) - ((got >> shift) & 0xff)) > 16)
				return false;
		return true;
	}

	private static ImageView last_child(ViewGroup g) {
		// The last child is the image view drawn on top in the frame.
		return (ImageView) g.getChildAt(g.getChildCount() - 1);
	}

	// the editor as "Add New Camera" opens it for a grid slot, filled in for the DVR model
	private EditCamera editor(int position, int port, String password) {
		EditCamera e = Robolectric.buildActivity(EditCamera.class, new Intent().putExtra("position", position)).setup().get();
		Spinner model = e.findViewById(R.id.s_model);
		model.setSelection(((ArrayAdapter<String>) model.getAdapter()).getPosition("SRD-470D DVR"));
		// Lets the model change settle before the fields are typed.
		idle(100);
		((TextView) e.findViewById(R.id.edt_name)).setText("DVR " + position);
		((TextView) e.findViewById(R.id.edt_host_name)).setText("127.0.0.1");
		((TextView) e.findViewById(R.id.edt_port_number)).setText(String.valueOf(port));
		((TextView) e.findViewById(R.id.edt_channel)).setText(String.valueOf(CHANNEL));
		((TextView) e.findViewById(R.id.edt_username)).setText("admin");
		((TextView) e.findViewById(R.id.edt_password)).setText(password);
		return e;
	}

	@Test
	public void liveInTestConnectionGridFullViewAndSideList() throws Exception {
		EditCamera e = editor(1, dvr.port(), "wrong");
		ImageView result = e.findViewById(R.id.img_result_test);
		e.findViewById(R.id.btn_testconnect).performClick();
		// A refused login ends on a ColorDrawable made from the no-picture resource.
		waitFor(250, () -> result.getDrawable() instanceof ColorDrawable);
		assertEquals(torlerio.mobi.for_samsung.R.drawable.cameralist_nopic, shadowOf(result.getDrawable()).getCreatedFromResId());
		((TextView) e.findViewById(R.id.edt_password)).setText("1234");
		e.findViewById(R.id.btn_testconnect).performClick();
		waitFor(250, () -> dvr_frame(shown(result)));
		e.findViewById(R.id.btndone).performClick();
		int id = Utils.dbHelperCameraList.get_last_id_camera_list();

		ActivityController<MainActivityMode4> grid = Robolectric.buildActivity(MainActivityMode4.class).setup();
		ImageView slot = last_child(grid.get().findViewById(R.id.frame_image1));
		waitFor(250, () -> dvr_frame(shown(slot)));
		Bitmap first = shown(slot);
		// A second, different frame shows that the slot keeps decoding rather than holding one
		// still.
		waitFor(250, () -> shown(slot) != first && dvr_frame(shown(slot)));
		grid.pause().stop();

		ActivityModeFull full = Robolectric.buildActivity(ActivityModeFull.class, new Intent().putExtra("id", id)).setup().get();
		ImageView view = last_child(full.findViewById(R.id.frame_image_full));
		// it opens on the grid's last frame, then shows its own
		Bitmap last = shown(view);
		waitFor(250, () -> shown(view) != last && dvr_frame(shown(view)));
		full.findViewById(R.id.btt_show).performClick();
		ImageView item = (ImageView) ((ViewGroup) full.findViewById(R.id.lay_listcamera)).getChildAt(0);
		// The side list's image must be the same bitmap that is cached under "LIST_" + id.
		waitFor(250, () -> shown(item) != null && shown(item) == Utils.memoryCache.getBitmap("LIST_" + id) && dvr_frame(shown(item)));
	}

	@Test
	public void testConnectionWaitsForAPictureWhenTheStreamStartsOnPFrames() throws Exception {
		// With first_frame = 1 the stream starts on P-frames, so Test connection has to wait for a
		// decodable picture.
		dvr.first_frame = 1;
		EditCamera e = editor(1, dvr.port(), "1234");
		ImageView result = e.findViewById(R.id.img_result_test);
		e.findViewById(R.id.btn_testconnect).performClick();
		// The wait also ends on the failure picture, so a failure is reported by the assertion
		// below.
		waitFor(250, () -> dvr_frame(shown(result)) || result.getDrawable() instanceof ColorDrawable);
		assertTrue(dvr_frame(shown(result)));
	}

	@Test
	public void refusedLoginAndClosedPortEndOnCameraNotAvailable() throws Exception {
		// Bound and then closed, this gives a port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		editor(1, dvr.port(), "wrong").findViewById(R.id.btndone).performClick();
		editor(2, closed.getLocalPort(), "1234").findViewById(R.id.btndone).performClick();
		MainActivityMode4 grid = Robolectric.buildActivity(MainActivityMode4.class).setup().get();
		// Each slot is latched once seen, as a reconnecting slot may leave that state between
		// polls.
		boolean[] seen = new boolean[2];
		int[] frames = { R.id.frame_image1, R.id.frame_image2 }, labels = { R.id.label_1, R.id.label_2 };
		waitFor(250, () -> {
			for (int i = 0; i < 2; i++) {
				Drawable d = last_child(grid.findViewById(frames[i])).getDrawable();
				seen[i] |= d != null && shadowOf(d).getCreatedFromResId() == R.drawable.camera_not_available_640
						&& ((TextView) grid.findViewById(labels[i])).getCurrentTextColor() == Color.RED;
			}
			return seen[0] && seen[1];
		});
	}
}
