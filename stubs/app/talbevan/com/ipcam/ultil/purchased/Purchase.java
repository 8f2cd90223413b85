/* Stand-in for the in-app billing helper's purchase record (see IabHelper). */
package talbevan.com.ipcam.ultil.purchased;

public class Purchase {
	private final String mItemType;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String sku, String developerPayload) {
		mItemType = itemType;
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase(" + mItemType + "): " + mSku;
	}
}
