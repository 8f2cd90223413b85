package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.ipcam.ultil.purchased.IabHelper;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The banner and the purchase through the billing stand-in, in both main views
@RunWith(HostRunner.class)
public class PurchaseTest {

	@After
	public void clear() {
		// purchases recorded for a test are cleared, so every test starts unpaid
		IabHelper.clear_purchases_for_test();
	}

	private static Activity start(Class<? extends Activity> view, int mode) {
		Utils.MODE = mode;
		Activity a = Robolectric.buildActivity(view).setup().get();
		Host.idle();
		return a;
	}

	private static int color(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.contains(text))
				return true;
		return false;
	}

	private static void assertPaid(Activity a, boolean paid) {
		assertEquals(paid, Utils.get_purchase_status(a));
		// when paid, the banner becomes INVISIBLE, which keeps its space, rather than GONE
		assertEquals(paid ? View.INVISIBLE : View.VISIBLE, a.findViewById(R.id.img_banner).getVisibility());
		// the take-picture button shows the cart colour until paid
		assertEquals(a.getColor(paid ? R.drawable.takepicture : R.drawable.cart), color(a, R.id.btt_takepicture_camera));
	}

	// clicks the banner on one frame of its animation
	private static void clickBanner(Activity a, int frame) {
		View banner = a.findViewById(R.id.img_banner);
		AnimationDrawable anim = (AnimationDrawable) banner.getBackground();
		// the frame showing when the banner is clicked decides what the click does
		assertEquals(5, anim.getNumberOfFrames());
		anim.selectDrawable(frame);
		banner.performClick();
	}

	private static void buy() {
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Purchase full version?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private void bannerAndPurchase(Class<? extends Activity> view, int mode) {
		Activity a = start(view, mode);
		assertPaid(a, false);
		// frames 0, 1, 3 and 4 each open a store link to bannerapp1..4, and frame 2 offers the
		// purchase
		int[] frames = {0, 1, 3, 4};
		String[] apps = {"bannerapp1", "bannerapp2", "bannerapp3", "bannerapp4"};
		for (int i = 0; i < frames.length; i++) {
			clickBanner(a, frames[i]);
			Intent link = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertTrue(link.getDataString().contains(apps[i]));
		}

		// the store answers unpaid: the failure is logged and nothing unlocks
		clickBanner(a, 2);
		// frame 2 starts no activity and only shows the offer
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		buy();
		assertTrue(logged("Error purchasing"));
		assertPaid(a, false);

		// a purchase recorded by the test: the purchase listener unlocks, and it holds after a restart
		IabHelper.record_purchase_for_test("fullversion");
		clickBanner(a, 2);
		buy();
		assertPaid(a, true);
		// a fresh start of the same view reads the purchase back
		assertPaid(start(view, mode), true);
	}

	@Test
	public void mode4BannerAndPurchase() {
		bannerAndPurchase(MainActivityMode4.class, 4);
	}

	@Test
	public void mode2BannerAndPurchase() {
		bannerAndPurchase(MainActivityMode2.class, 2);
	}

	@Test
	public void inventoryWithThePurchaseUnlocksOnStart() {
		Activity a = start(MainActivityMode4.class, 4);
		clickBanner(a, 2);
		buy();
		// a cancelled result for request 10001 goes to the billing helper, which logs that it
		// handled it
		shadowOf(a).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertTrue(logged("onActivityResult handled by IABUtil."));

		IabHelper.record_purchase_for_test("fullversion");
		// a purchase present when another view starts unlocks it with no purchase flow
		assertPaid(start(MainActivityMode2.class, 2), true);
	}
}
