// Stand-in for Google Analytics v2 EasyTracker (analytics service): logs each screen start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "start " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "stop " + activity.getClass().getName());
	}
}
