// Stand-in for the MobFox ad SDK's banner listener: the callbacks the adapter overrides.
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException exception);

	void noAdFound();
}
