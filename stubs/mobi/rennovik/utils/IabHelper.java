// Stand-in for the Play in-app billing helper: answers unpaid, on the main thread, unless a test sets a purchase.
package mobi.rennovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static Purchase sOwned;
	private static Purchase sNext;

	/** Test hook: the purchase the store reports as owned; null = none. */
	public static void setOwnedPurchase(Purchase purchase) {
		sOwned = purchase;
	}

	/** Test hook: the next purchase flow answers success with this purchase, once. */
	public static void setNextPurchase(Purchase purchase) {
		sNext = purchase;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed;

	public IabHelper(Context context, String base64Key) {
	}

	private void post(final Runnable answer) {
		mHandler.post(() -> {
			if (!mDisposed) {
				answer.run();
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(sOwned);
		post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		final Purchase purchase = sNext;
		sNext = null;
		final IabResult result = purchase != null ? new IabResult(0, "Success")
				: new IabResult(1, "User canceled.");
		post(() -> listener.onIabPurchaseFinished(result, purchase));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}
}
