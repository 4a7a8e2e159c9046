package com.adwhirl.adapters;

import android.app.Activity;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;

/**
 * Adapter that loads an InnerActive banner. A received ad is shown once; a failure or a default ad
 * rolls over to the next network.
 */
public class InnerActiveAdapter extends AdWhirlAdapter implements InneractiveAdListener {
	private InneractiveAd adView;
	/**
	 * Set once the first received ad is posted, so later receive callbacks from the same view do
	 * not post it again or schedule more rotations.
	 */
	private boolean isPosted = false;

	public InnerActiveAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();

		if (adWhirlLayout == null)
			return;

		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null)
			return;
		
		// 120 is passed as the banner refresh interval, as the trailing note says.
		adView = new InneractiveAd(activity, ration.key, InneractiveAd.IaAdType.Banner, 120); // ia_banner_ad_refresh_interval
		adView.setInneractiveListener(this);
		
		Log.d("AdWhirl SDK", "InneractiveAd loading");
	}

	/**
     * Called when an Inneractive Ad is clicked
     */
	@Override
    public void onIaAdClicked() {
    }

    /**
     * Called when an Ad expands
     */
	@Override
    public void onIaAdExpand() {
    }

    /**
     * Called when an Ad's expanded size is closed
     */
	@Override
    public void onIaAdExpandClosed() {
    }

    /**
     * Called when an Ad request fails to receive an Ad
     */
	@Override
    public void onIaAdFailed() {
		Log.d("AdWhirl SDK", "InnerActive fail");
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}
		adWhirlLayout.rollover();
	}

    /**
     * Called when an Ad request succeeds in receiving an Ad
     */
	@Override
    public void onIaAdReceived() {
		Log.d("AdWhirl SDK", "InnerActive success");
		if (isPosted) {
			return;
		}
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}

		// A fill resets the rollover state, posts the view through the layout's handler and then
		// schedules the next rotation.
		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
		adWhirlLayout.rotateThreadedDelayed();
		isPosted = true;
    }

    /**
     * Called when an Ad is resized
     */
	@Override
    public void onIaAdResize() {
		Log.d("AdWhirl SDK", "InnerActive resize");
    }

    /**
     * Called when an Ad's resized size is closed
     */
	@Override
    public void onIaAdResizeClosed(){
		Log.d("AdWhirl SDK", "InnerActive resize closed");
    }

	/**
	 * A default Ad counts as no fill, so roll over to the next network
	 */
	@Override
	public void onIaDefaultAdReceived() {
		Log.d("AdWhirl SDK", "InnerActive onIaDefaultAdReceived");
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}
		adWhirlLayout.rollover();
	}
}
