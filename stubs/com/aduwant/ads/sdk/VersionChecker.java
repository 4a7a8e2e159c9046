// Stand-in for the maker's update/ads SDK (aduwant): reads the server's JSON answer from the URL in the
// system property aduwant.url (unset: reports nothing) on a thread of its own and reports it.
package com.aduwant.ads.sdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class VersionChecker {
	private final Context mContext;
	private final CheckerEventListener mListener;
	private final boolean mNotifyNoUpdate;

	public VersionChecker(Context context, CheckerEventListener listener, boolean notifyNoUpdate) {
		mContext = context;
		mListener = listener;
		mNotifyNoUpdate = notifyNoUpdate;
	}

	public void checkUpdateinThread(final boolean checkUpdate, final boolean showRecommend) {
		final String url = System.getProperty("aduwant.url");
		if (url != null) {
			new Thread(() -> check(url, checkUpdate, showRecommend)).start();
		}
	}

	private void check(String url, boolean checkUpdate, boolean showRecommend) {
		JSONObject json;
		int installed;
		try (InputStream in = new URL(url).openStream()) {
			json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.w("VersionChecker", "no answer from " + url, e);
			return;
		}
		mListener.onFetchedData(json);
		if (checkUpdate) {
			if (json.optInt("version_code") > installed) {
				mListener.hasUpdate(json);
			} else if (mNotifyNoUpdate) {
				mListener.noUpdateNotification();
			}
		}
		JSONObject app = json.optJSONObject("recommend_app");
		if (showRecommend && app != null) {
			mListener.onFetchedRecommendApp(new RecommendApp(app.optString("title"), app.optString("package")));
		}
	}
}
