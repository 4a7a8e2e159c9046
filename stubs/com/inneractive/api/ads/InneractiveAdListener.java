// Stand-in for the InnerActive ad SDK's banner listener: the callbacks the adapter overrides.
package com.inneractive.api.ads;

public interface InneractiveAdListener {
	void onIaAdClicked();

	void onIaAdExpand();

	void onIaAdExpandClosed();

	void onIaAdFailed();

	void onIaAdReceived();

	void onIaAdResize();

	void onIaAdResizeClosed();

	void onIaDefaultAdReceived();
}
