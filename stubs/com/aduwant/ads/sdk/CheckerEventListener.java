// Stand-in for the maker's update/ads SDK (aduwant): the callbacks of VersionChecker.
package com.aduwant.ads.sdk;

import java.util.List;

import org.json.JSONObject;

public interface CheckerEventListener {
	void hasUpdate(JSONObject json);

	void noUpdateNotification();

	void onSavedRecommendAppData(List<RecommendApp> recommendApps);

	void onFetchedData(JSONObject json);

	void onFetchedRecommendApp(RecommendApp recommendApp);

	void onPkgUpdateNotifcation(List<String> hasUpdatePkgs);
}
