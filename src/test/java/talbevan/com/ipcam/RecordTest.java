package talbevan.com.ipcam;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubs.devices.StandInCamera;
import talbevan.com.camera_imageview.CameraImageView;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.Host.add;
import static talbevan.com.ipcam.Host.idle;
import static talbevan.com.ipcam.Host.tap;
import static talbevan.com.ipcam.Host.waitFor;

// Recording in the full view, the recordings (ListVideo) and their player (ViewRecord)
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
	StandInCamera cam;

	@Before
	public void setUp() throws Exception {
		// recording writes to external storage; a test unmounts it to check the refusal
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cam = Host.samsung();
	}

	@After
	public void tearDown() {
		cam.close();
	}

	// the full view of intent with its first frame shown, tapped for its buttons
	static ActivityModeFull open(Intent intent) throws Exception {
		ActivityModeFull a = Robolectric.buildActivity(ActivityModeFull.class, intent).setup().get();
		ViewGroup frame = a.findViewById(R.id.frame_image_full);
		// buttons are tapped only after the first frame has been decoded
		waitFor(() -> ((CameraImageView) frame.getChildAt(0)).get_bitmap() != null);
		tap(frame, 1);
		return a;
	}

	static File root() {
		// the folder the full view records into, one subfolder per recording
		return new File(Environment.getExternalStorageDirectory(), "Samsung/Record");
	}

	// a recording as the full view leaves it: frames 0.jpg.. in colours, fps.txt, its folder dated
	static File rec(String name, int fps, long modified, int... colours) throws Exception {
		File f = new File(root(), name);
		f.mkdirs();
		for (int i = 0; i < colours.length; i++) {
			// frames are 16x12, and shown() samples the centre pixel (8, 6)
			Bitmap bm = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
			bm.eraseColor(colours[i]);
			FileOutputStream out = new FileOutputStream(new File(f, i + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// the rate is written as plain decimal text, e.g. "2"
		Files.writeString(new File(f, "fps.txt").toPath(), String.valueOf(fps));
		// set last, since writing the frames into the folder would change its date again; the list
		// sorts by this date
		f.setLastModified(modified);
		return f;
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(i == 0 ? "" : " ").append(list.getItemAtPosition(i));
		return sb.toString();
	}

	// the list's action dialog on row pos, then its button id
	static void action(ListView list, int pos, int id) {
		list.performItemClick(null, pos, pos);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		// a depth-first search for the first EditText; it returns null when there is none
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (edit(((ViewGroup) v).getChildAt(i)) != null)
				return edit(((ViewGroup) v).getChildAt(i));
		return null;
	}

	static void rename(String name) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// the rename field is found by search, since the dialog is only reached through its window
		edit(d.getWindow().getDecorView()).setText(name);
		ok(d);
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void recordWritesFramesAndFpsThenStopRestoresTheLabel() throws Exception {
		ActivityModeFull a = open(new Intent().putExtra("id", add("Door", 1, 1, "Samsung", "SNP-5200", cam.port(), "1234")));
		TextView label = a.findViewById(R.id.label_full);
		View record = a.findViewById(R.id.btt_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		record.performClick();
		assertEquals("REC", label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		File[] folders = root().listFiles();
		assertEquals(1, folders.length);
		File folder = folders[0];
		// the camera name, then date and time fields, e.g. "Door_5_1_2025_9h0m0s"
		assertTrue(folder.getName(), folder.getName().matches("Door_\\d{1,2}_\\d{1,2}_\\d{4}_\\d{1,2}h\\d{1,2}m\\d{1,2}s"));
		CameraImageView view = (CameraImageView) ((ViewGroup) a.findViewById(R.id.frame_image_full)).getChildAt(0);
		// waits for frames 0..3 and a measured rate above 1, so fps.txt cannot pass by holding the
		// fallback
		waitFor(() -> new File(folder, "3.jpg").exists() && view.FPS() > 1);
		a.findViewById(R.id.btn_stoprecord).performClick();
		assertEquals("Door", label.getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_stoprecord).getVisibility());
		// the rate the view measured on the stream, not the fallback 1
		int fps = Integer.parseInt(Files.readString(new File(folder, "fps.txt").toPath()));
		assertEquals(view.FPS(), fps);
		Bitmap first = BitmapFactory.decodeFile(new File(folder, "0.jpg").getPath());
		// the first saved frame is 640 pixels wide
		assertEquals(640, first.getWidth());

		// with storage unmounted, Record only shows a toast: the label is unchanged and no second
		// folder appears
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		record.performClick();
		assertEquals(a.getString(R.string.cannot_find_external_storage), ShadowToast.getTextOfLatestToast());
		assertEquals("Door", label.getText().toString());
		assertEquals(1, root().listFiles().length);
	}

	static ListView list(long now) throws Exception {
		// by date the order is a (oldest), c, then b (newest), which differs from the name order,
		// so the two sorts can be told apart
		rec("a_rec", 2, now - 3000, Color.RED);
		rec("b_rec", 2, now - 1000, Color.GREEN);
		rec("c_rec", 2, now - 2000, Color.BLUE);
		return Robolectric.buildActivity(ListVideo.class).setup().get().findViewById(R.id.list_video);
	}

	@Test
	public void listPlaysAndDeletesRecordings() throws Exception {
		ListView list = list(System.currentTimeMillis());
		ListVideo l = (ListVideo) list.getContext();
		// the list opens sorted by name, ascending
		assertEquals("a_rec b_rec c_rec", names(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("a_rec", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.list_image)).getDrawable());

		action(list, 1, R.id.btnvideo_play);
		Intent play = shadowOf(l).getNextStartedActivity();
		assertEquals(ViewRecord.class.getName(), play.getComponent().getClassName());
		// Play passes the recording folder's absolute path as file_name
		assertEquals(new File(root(), "b_rec").getAbsolutePath(), play.getStringExtra("file_name"));

		action(list, 1, R.id.btnvideo_delete);
		// the delete completes later, hence the wait on both the folder and the list
		waitFor(() -> !new File(root(), "b_rec").exists() && names(list).equals("a_rec c_rec"));
		// deleting the last one closes the list
		action(list, 0, R.id.btnvideo_delete);
		waitFor(() -> names(list).equals("c_rec"));
		action(list, 0, R.id.btnvideo_delete);
		waitFor(l::isFinishing);
		// every recording is gone, and the root folder is left empty
		assertEquals(0, root().list().length);
	}

	@Test
	public void sortsByNameOrDateEitherWay() throws Exception {
		ListView list = list(System.currentTimeMillis());
		// key and direction are kept separately: descending by name gives c b a; by date, still
		// descending, b c a; ascending, a c b; by name, a b c; descending again, c b a
		int[] buttons = {R.id.bt_sort_by_descending, R.id.bt_sort_by_date, R.id.bt_sort_ascending, R.id.bt_sort_by_name, R.id.bt_sort_by_descending};
		String[] orders = {"c_rec b_rec a_rec", "b_rec c_rec a_rec", "a_rec c_rec b_rec", "a_rec b_rec c_rec", "c_rec b_rec a_rec"};
		for (int i = 0; i < buttons.length; i++) {
			((ListVideo) list.getContext()).findViewById(buttons[i]).performClick();
			assertEquals(orders[i], names(list));
		}
	}

	@Test
	public void renameRefusesANameInUse() throws Exception {
		ListView list = list(System.currentTimeMillis());
		action(list, 0, R.id.btnvideo_rename);
		// a name already in use brings up "File Exist", and neither folder is touched
		rename("b_rec");
		AlertDialog exist = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Exist", shadowOf(exist).getTitle().toString());
		assertTrue(new File(root(), "a_rec/0.jpg").exists());
		assertTrue(new File(root(), "b_rec/0.jpg").exists());
		// asked again; a free name renames the folder, its frames with it
		ok(exist);
		rename("d_rec");
		assertTrue(new File(root(), "d_rec/0.jpg").exists());
		// d_rec now sorts last by name
		assertEquals("b_rec c_rec d_rec", names(list));
	}

	@Test
	public void viewRecordPlaysAtTheRateInFpsTxt() throws Exception {
		// 4 fps means 250 ms a frame; 5 frames give a progress range of 0..4
		File f = rec("Gate_5_1_2025_9h0m0s", 4, 0, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.RED);
		Intent i = new Intent().putExtra("file_name", f.getAbsolutePath());
		ViewRecord v = Robolectric.buildActivity(ViewRecord.class, i).setup().get();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idle();
		assertEquals("Gate_5_1_2025_9h0m0s", ((TextView) v.findViewById(R.id.title_view_record)).getText().toString());
		SeekBar progress = v.findViewById(R.id.progressVideo);
		ImageView image = v.findViewById(R.id.image_view_record);
		// the maximum is the index of the last frame: 5 frames give 4
		assertEquals(4, progress.getMax());
		assertEquals(0, progress.getProgress());
		assertEquals(Color.RED, shown(image));
		main.idleFor(Duration.ofMillis(250));
		assertEquals(1, progress.getProgress());
		assertEquals(Color.GREEN, shown(image));
		v.findViewById(R.id.btt_stop_video).performClick();
		main.idleFor(Duration.ofSeconds(2));
		// after Stop the frame stays at 1 for 2 s
		assertEquals(1, progress.getProgress());
		v.findViewById(R.id.btt_double_speed).performClick();
		main.idle();
		// double speed moves to the next frame at once, then steps every 125 ms, half of 250
		assertEquals(2, progress.getProgress());
		assertEquals(Color.BLUE, shown(image));
		main.idleFor(Duration.ofMillis(125));
		assertEquals(3, progress.getProgress());
		main.idleFor(Duration.ofMillis(125));
		assertEquals(4, progress.getProgress());
		v.findViewById(R.id.bt_back_to_list_video).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void viewRecordPlaysARecordingWithoutFpsTxtAtOneFrameASecond() throws Exception {
		File f = rec("Gate", 1, 0, Color.RED, Color.GREEN);
		// fps.txt is removed after rec() writes it, so playback falls back to one frame a second
		new File(f, "fps.txt").delete();
		ViewRecord v = Robolectric.buildActivity(ViewRecord.class, new Intent().putExtra("file_name", f.getAbsolutePath())).setup().get();
		// after 1 s at 1 fps the player is on frame 1
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, ((SeekBar) v.findViewById(R.id.progressVideo)).getProgress());
	}

	// the frame's colour, rounded to full channels (the frames are JPEG)
	static int shown(ImageView image) {
		int c = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 6);
		return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
	}
}
