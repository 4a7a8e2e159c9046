// Stand-in for the Play billing helper's Inventory: the owned purchase, if any.
package mobi.rennovik.utils;

public class Inventory {
	private final Purchase mOwned;

	Inventory(Purchase owned) {
		mOwned = owned;
	}

	public Purchase getPurchase(String sku) {
		return mOwned != null && mOwned.getSku().equals(sku) ? mOwned : null;
	}
}
