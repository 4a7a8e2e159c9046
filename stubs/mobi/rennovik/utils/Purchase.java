// Stand-in for the Play billing helper's Purchase: a SKU and its purchase state (0 = purchased).
package mobi.rennovik.utils;

public class Purchase {
	private final String mSku;
	private final int mPurchaseState;

	public Purchase(String sku, int purchaseState) {
		mSku = sku;
		mPurchaseState = purchaseState;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
