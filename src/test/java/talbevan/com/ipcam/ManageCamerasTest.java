package talbevan.com.ipcam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talbevan.com.ipcam.EditCameraTest.click;
import static talbevan.com.ipcam.EditCameraTest.count;
import static talbevan.com.ipcam.EditCameraTest.fill;
import static talbevan.com.ipcam.EditCameraTest.slot;
import static talbevan.com.ipcam.Host.idle;

// The camera manager lists the cameras and edits, views, clones, deletes and adds them
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageCamerasTest {

	@Before
	public void setUp() {
		// every test here starts with external storage reported mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// cameras named C1..Cn of the SNP-5200, the first with a thumbnail; the first `shown` in slots 1..shown
	private static void cameras(int n, int shown) {
		for (int i = 1; i <= n; i++) {
			Camera c = new Camera(Utils.App_Brand);
			c.name = "C" + i;
			c.url = "http://127.0.0.1";
			c.model_id = 1;
			c.model_name = "SNP-5200";
			// only C1 gets a thumbnail, 320 wide, so the list can tell it from the no-picture
			// placeholder
			if (i == 1)
				c.thumb = BitmapUtils.save_camera_thumb(Bitmap.createBitmap(new int[320 * 240], 320, 240, Bitmap.Config.ARGB_8888));
			Utils.dbHelperCameraList.insert_camera(c);
			// slot i takes the id just inserted, so cameras(6, 4) puts C1..C4 in slots 1..4 and
			// leaves C5 and C6 out of view
			if (i <= shown)
				Utils.dbHelperCameraList.insert_show_camera(i, Utils.dbHelperCameraList.get_last_id_camera_list());
		}
	}

	private static ManageCameras manager() {
		// setup() brings the activity to resumed, and the rows are read only after idle()
		ManageCameras m = Robolectric.buildActivity(ManageCameras.class).setup().get();
		idle();
		return m;
	}

	private static ListView list(ManageCameras m) {
		return m.findViewById(R.id.list);
	}

	// taps row i and returns the dialog of actions
	private static Dialog row(ManageCameras m, int i) {
		// no row view is passed; the position doubles as the id
		list(m).performItemClick(null, i, i);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void action(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	/**
	 * the class name of the next activity a started; this throws a NullPointerException if none
	 * was started
	 */
	private static String next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listsThumbnailOrNoPictureBrandModelAndInViewMark() {
		cameras(2, 1);
		ListView l = list(manager());
		assertEquals(2, l.getCount());
		// the rows exist because the list has been laid out by the time manager() returns
		View r1 = l.getChildAt(0), r2 = l.getChildAt(1);
		assertEquals("C1", ((TextView) r1.findViewById(R.id.cameralist_txtnamecamera)).getText().toString());
		assertEquals("Samsung - SNP-5200", ((TextView) r2.findViewById(R.id.cameralist_txtmodel)).getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) r1.findViewById(R.id.cameralist_img_thumbnail)).getDrawable()).getBitmap();
		assertEquals(320, thumb.getWidth());
		// C2 has no thumbnail, so its row shows the placeholder resource
		assertEquals(R.drawable.cameralist_nopic, shadowOf(((ImageView) r2.findViewById(R.id.cameralist_img_thumbnail)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ingallery, shadowOf(((ImageView) r1.findViewById(R.id.cameralist_img_ingallery)).getDrawable()).getCreatedFromResId());
		// C2 is in no slot, so its in-view mark has no bitmap
		assertNull(((BitmapDrawable) ((ImageView) r2.findViewById(R.id.cameralist_img_ingallery)).getDrawable()).getBitmap());
	}

	@Test
	public void viewCameraPutsItInASlotAndReturnsToTheViewOnItsGroup() {
		cameras(6, 4);
		ManageCameras m = manager();
		// row 5 is C6 (id 6), which is not in view
		action(row(m, 5), R.id.btn_selectanaction_viewcamera);
		assertTrue(m.isFinishing());
		// C6 takes slot 5, which lies in the second group, so Utils.group becomes 1
		assertEquals(6, slot(5));
		assertEquals(1, Utils.group);

		m = manager();
		// row 1 is C2, which already sits in slot 2 of the first group
		action(row(m, 1), R.id.btn_selectanaction_viewcamera);
		assertTrue(m.isFinishing());
		assertEquals(0, Utils.group);
		// this still holds 5 rows, so viewing a camera already in a slot adds no slot
		assertEquals(5, count("SELECT id FROM tbl_feed"));
	}

	@Test
	public void deleteAsksThenRemovesTheRowAndItsSlot() {
		cameras(2, 2);
		ManageCameras m = manager();
		action(row(m, 0), R.id.btn_selectanaction_delete);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete C1 ?", shadowOf(ask).getTitle());
		// No keeps both cameras
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, count("SELECT id FROM tbl_camera_list"));

		action(row(m, 0), R.id.btn_selectanaction_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count("SELECT id FROM tbl_camera_list"));
		// the deleted camera's slot reads 0, while C2 (id 2) stays in slot 2
		assertEquals(0, slot(1));
		assertEquals(2, slot(2));
		// the list refreshes without the manager being reopened
		assertEquals(1, list(m).getCount());
		assertEquals("C2", ((TextView) list(m).getChildAt(0).findViewById(R.id.cameralist_txtnamecamera)).getText().toString());
	}

	@Test
	public void addEditCloneOpenTheEditorWhichReturnsHere() {
		// there is one camera, in no slot
		cameras(1, 0);
		ManageCameras m = manager();
		Dialog d = row(m, 0);
		action(d, R.id.btn_selectanaction_cancel);
		assertFalse(d.isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());
		action(row(m, 0), R.id.btn_selectanaction_edit);
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("Edit", false));
		// in a fresh table C1 gets id 1
		assertEquals(1, edit.getIntExtra("CameraID", 0));
		action(row(m, 0), R.id.btn_selectanaction_clonecamera);
		assertTrue(shadowOf(m).getNextStartedActivity().getBooleanExtra("Clone", false));

		m = manager();
		click(m, R.id.btt_add_camera);
		// Add closes the manager before the editor opens
		assertTrue(m.isFinishing());
		Intent add = shadowOf(m).getNextStartedActivity();
		assertEquals(EditCamera.class.getName(), add.getComponent().getClassName());
		EditCamera e = Robolectric.buildActivity(EditCamera.class, add).setup().get();
		fill(e, "SNB-5004", "Hall", 80, "1234");
		click(e, R.id.btndone);
		assertEquals(ManageCameras.class.getName(), next(e));
		assertEquals(2, list(manager()).getCount());
		// the new camera is put in no slot; slot 1 was never filled, which reads -1, unlike the 0
		// a delete leaves
		assertEquals(-1, slot(1));
	}
}
