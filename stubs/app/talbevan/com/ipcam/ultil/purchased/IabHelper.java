/*
 * Stand-in for the Google Play in-app billing helper (IabHelper), which needs the Play Store.
 * No store exists here: setup succeeds, the inventory holds no purchase and every purchase flow
 * ends unpaid. Only a test's own call to record_purchase_for_test may record a purchase; it
 * holds in this process only, and no key, setting or start passes the check.
 */
package talbevan.com.ipcam.ultil.purchased;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final Map<String, Purchase> recorded = new HashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int requestCode = -1;
	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	// for tests only: the store has sold this item
	public static void record_purchase_for_test(String sku) {
		recorded.put(sku, new Purchase(ITEM_TYPE_INAPP, sku, ""));
	}

	public static void clear_purchases_for_test() {
		recorded.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean subscriptionsSupported() {
		return true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase p : recorded.values())
			inventory.addPurchase(p);
		handler.post(new Runnable() {
			public void run() {
				if (!disposed)
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		this.requestCode = requestCode;
		final Purchase purchase = recorded.get(sku);
		final IabResult result = purchase != null
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "No store: item unavailable");
		handler.post(new Runnable() {
			public void run() {
				if (!disposed)
					listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	// whether the result belongs to the purchase flow this helper launched
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == this.requestCode;
	}

	public void dispose() {
		disposed = true;
	}
}
