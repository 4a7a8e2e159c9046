/*
 * Connects a MobFox banner to the AdWhirl rotation. The constructor keeps the ration's key, and
 * handle() extracts the publisher id from it, creates the view, registers this adapter as its
 * listener and adds the view to the layout straight away. A load failure or a no-fill callback
 * pauses the view and rolls the layout over to the next network. A success resets rollover, posts
 * the view for display and schedules the next rotation.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

public class MobfoxAdapter extends AdWhirlAdapter implements BannerListener {
	private MobFoxView adView;
	private String key;

	public MobfoxAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
		
		key = ration.key;
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();

		if (adWhirlLayout == null)
			return;

		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null)
			return;
		
		// the publisher id follows the "|;|" separator in the key
		int index = key.indexOf("|;|");
		// A key without the separator yields no publisher id, so this network is skipped rather
		// than requested with a malformed id.
		if(index < 0){
			Log.w("AdWhirl SDK", "mobfox key separator not found");
			adWhirlLayout.rollover();
			return;
		}
		
		// Skips the three separator characters: for the key "abc|;|xyz", index is 3 and the id is
		// "xyz".
		String publisherID = key.substring(index + 3);
		
		adView = new MobFoxView(activity, publisherID, true, false);
		adView.setBannerListener(this);
		
		Log.d("AdWhirl SDK", "Mobfox loading");
		adWhirlLayout.addView(adView);
	}

	@Override
	public void bannerLoadFailed(RequestException exception) {
		Log.d("AdWhirl SDK", "Mobfox fail");
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null){
			return;
		}
		
		// adView is assigned only in handle(), so this callback relies on handle() having got past
		// the key check.
		adView.pause();
	
		adWhirlLayout.rollover();
	}

	@Override
	public void noAdFound() {
		Log.d("AdWhirl SDK", "Mobfox no ad");
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null){
			return;
		}
		
		adView.pause();
	
		adWhirlLayout.rollover();
	}

	@Override
	public void bannerLoadSucceeded() {
		Log.d("AdWhirl SDK", "Mobfox success");
		
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}

		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adView));
		adWhirlLayout.rotateThreadedDelayed();
	}
}
