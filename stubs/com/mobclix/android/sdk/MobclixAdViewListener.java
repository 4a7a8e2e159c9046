// Stand-in for the Mobclix ad SDK's banner listener: the callbacks the adapter overrides.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);

	void onAdClick(MobclixAdView view);

	void onCustomAdTouchThrough(MobclixAdView view, String url);

	boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);

	String keywords();

	String query();
}
