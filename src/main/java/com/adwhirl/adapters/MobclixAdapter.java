/*
 * Plugs a Mobclix banner into the AdWhirl rotation: handle() builds the view and registers this
 * adapter as its listener, and from then on the SDK callbacks drive the layout. A failed load
 * releases the view and has the layout roll over to the next network. A successful load resets the
 * rollover state, posts the view for display and schedules the next rotation, guarded by isPosted
 * so this happens once per adapter instance.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class MobclixAdapter extends AdWhirlAdapter implements MobclixAdViewListener {
	private MobclixMMABannerXLAdView adView;
	private boolean isPosted = false;

	public MobclixAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		// The layout is held weakly; if it has been collected there is nothing to show an ad in,
		// so loading is skipped.
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();

		if (adWhirlLayout == null)
			return;

		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null)
			return;

		adView = new MobclixMMABannerXLAdView(activity);
		// The view's own refresh is pushed as far out as possible, so the layout's rotation
		// decides when ads change.
		adView.setRefreshTime(Integer.MAX_VALUE);
		adView.addMobclixAdViewListener(this);
		
		Log.d("AdWhirl SDK", "Mobclix loading");
	}

	@Override
	public void onAdClick(MobclixAdView view) {
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String str) {
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		Log.d("AdWhirl SDK", "Mobclix fail");
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null){
			return;
		}

		// The failed view will never be displayed, so it is paused and destroyed before the layout
		// moves on.
		view.pause();
		view.destroy();
	
		adWhirlLayout.rollover();
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
		return false;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		Log.d("AdWhirl SDK", "Mobclix success");
		// Only the first successful load is handed to the layout; any later load callback from the
		// same view is ignored.
		if (isPosted) {
			return;
		}
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}

		adWhirlLayout.adWhirlManager.resetRollover();
		// Posting through the handler runs the view swap on the handler's thread, and the rotation
		// call then schedules the next ad change.
		adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
		adWhirlLayout.rotateThreadedDelayed();
		isPosted = true;
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public String query() {
		return "";
	}
}
