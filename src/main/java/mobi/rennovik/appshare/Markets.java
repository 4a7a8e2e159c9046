/*
 * Per-distribution-channel feature switches. Each constant names a channel and overrides only the
 * behaviours that differ from the defaults declared after the constants. By default every boolean
 * switch returns true, the channel name is "Unknown" and both market links point at the default
 * store. Code holding a constant queries it to decide whether to check updates, prompt
 * registration, show featured or recommended apps, sharing and market search, or offer the pro
 * version and more-apps links.
 */
package mobi.rennovik.appshare;

public enum Markets{
	google{ public String getChannelName(){return "google market";}},
	/**
	 * Differs from the defaults only by suppressing the registration prompt.
	 */
	gphone{public boolean 	shouldPopRegister(){return false;}	public String getChannelName(){return "gphone";}},
	/**
	 * Turns off every switch except shouldShowShare, which keeps its default of true.
	 */
	hiapk{public String getChannelName(){return "hiapk";}		public boolean 	shouldCheckUpdate(){return false;}		public boolean 	enableGotoProVersion(){return false;}public boolean 	enableViewMoreApps(){return false;}		public boolean 	shouldPopRegister(){return false;}		public boolean 	shouldShowFeaturedApps(){return false;}		public boolean 	shouldShowRecommendApps(){return false;}		public boolean 	enableSearchGoogleMarket(){return false;}		},
	/**
	 * Turns off all eight boolean switches, sharing included.
	 */
	tstore{public String getChannelName(){return "tstore";}		public boolean 	shouldCheckUpdate(){return false;}		public boolean 	enableGotoProVersion(){return false;}	public boolean 	enableViewMoreApps(){return false;}		public boolean 	shouldPopRegister(){return false;}		public boolean 	shouldShowFeaturedApps(){return false;}		public boolean 	shouldShowRecommendApps(){return false;}		public boolean 	enableSearchGoogleMarket(){return false;}		public boolean 	shouldShowShare(){return false;}	},
	/**
	 * Carries the same eight switch overrides as the constant above.
	 */
	samsung{public String getChannelName(){return "tstore";}	public boolean 	shouldCheckUpdate(){return false;}		public boolean 	enableGotoProVersion(){return false;}	public boolean 	enableViewMoreApps(){return false;}		public boolean 	shouldPopRegister(){return false;}		public boolean 	shouldShowFeaturedApps(){return false;}		public boolean 	shouldShowRecommendApps(){return false;}		public boolean 	enableSearchGoogleMarket(){return false;}		public boolean 	shouldShowShare(){return false;}	},
	/**
	 * This and the next two constants only suppress the registration prompt; the next one reports
	 * its channel name as the string "91".
	 */
	appchina{public String getChannelName(){return "appchina";}		public boolean 	shouldPopRegister(){return false;} },
	nineone{public String getChannelName(){return "91";}		public boolean 	shouldPopRegister(){return false;} },
	goapk{public String getChannelName(){return "goapk";} 		public boolean 	shouldPopRegister(){return false;}},
	/**
	 * This constant and the four after it override only the channel name and keep every default
	 * switch.
	 */
	smartapp{public String getChannelName(){return "smartapp";}},
	getjar{public String getChannelName(){return "getjar";}},
	androidpit{public String getChannelName(){return "androidpit";}},
	hami{public String getChannelName(){return "hami";}},
	match{public String getChannelName(){return "match";}},
	docomo{public String getChannelName(){return "docomo";}		public boolean 	shouldPopRegister(){return false;}},
	/**
	 * Replaces both market links with this channel's own store pages and turns off update checks,
	 * registration, featured and recommended apps and market search, while the pro-version,
	 * more-apps and share switches stay on.
	 */
	amazon{public String getChannelName(){return "amazon";}	    
	// sourcePkgName is not used by this override.
	public String getAppMarketLink(String pkgname, String sourcePkgName){return "http://www.amazon.com/gp/mas/dl/android/" + pkgname;}
	public String getRENNOVIKMarketLink(){return "http://www.amazon.com/gp/mas/dl/android?p=mobi.rennovik.app2sd&showAll=1";}
	public boolean 	shouldCheckUpdate(){return false;}		
	public boolean 	shouldPopRegister(){return false;}	
	public boolean 	shouldShowFeaturedApps(){return false;}		
	public boolean 	shouldShowRecommendApps(){return false;}		
	public boolean 	enableSearchGoogleMarket(){return false;}		
	},
	huawei{public String getChannelName(){return "huawei";}	};
	
	/**
	 * Fallbacks for any constant that does not override a method.
	 */
	public String getChannelName(){return "Unknown";	}
	
	public boolean 	shouldCheckUpdate(){return true;}
	
	/**
	 * pkgname fills the id parameter and sourcePkgName is appended as is at the very end of the
	 * referrer value, with no escaping applied to either.
	 */
	public String getAppMarketLink(String pkgname, String sourcePkgName){return "http://market.android.com/details?id=" + pkgname + "&referrer=utm_source%3Dgoogle%26utm_medium%3Dshare%26utm_term%3Dsamplestudio%26utm_campaign%3D"+sourcePkgName;}
	public String getRENNOVIKMarketLink(){return "http://market.android.com/search?q=pub:%22Sample%20Studio%22";}
	public boolean 	enableGotoProVersion(){return true;}
	public boolean 	enableViewMoreApps(){return true;}
	public boolean 	shouldPopRegister(){return true;}
	public boolean 	shouldShowFeaturedApps(){return true;}
	public boolean 	shouldShowRecommendApps(){return true;}
	public boolean 	enableSearchGoogleMarket(){return true;}
	public boolean 	shouldShowShare(){return true;}
};
