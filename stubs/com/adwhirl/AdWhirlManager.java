// Stand-in for the AdWhirl ad SDK's config manager: no config server here, so it only keeps the
// settings it is given.
package com.adwhirl;

public class AdWhirlManager {
	static long configExpireTimeout;
	static boolean useSmartBanner;

	public static void setConfigExpireTimeout(long ms) {
		configExpireTimeout = ms;
	}

	public static void setUseSmartBanner(boolean use) {
		useSmartBanner = use;
	}

	/** A fill rewinds the rollover list; with no config there is none. */
	public void resetRollover() {
	}
}
