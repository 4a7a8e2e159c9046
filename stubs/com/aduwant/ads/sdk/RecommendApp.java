// Stand-in for the maker's update/ads SDK (aduwant): an app the server recommends.
package com.aduwant.ads.sdk;

import java.io.Serializable;

public class RecommendApp implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mTitle;
	private final String mPackageName;

	public RecommendApp(String title, String packageName) {
		mTitle = title;
		mPackageName = packageName;
	}

	public String getTitle() {
		return mTitle;
	}
}
