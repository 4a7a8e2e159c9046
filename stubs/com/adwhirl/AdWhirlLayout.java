// Stand-in for the AdWhirl ad SDK's banner layout: no config server here, so it asks no
// network; it shows the ad views posted to it and logs rollovers and rotations.
package com.adwhirl;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {
	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/** Shows its view in the layout in place of the last one. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout layout;
		private final View view;

		public ViewAdRunnable(AdWhirlLayout layout, View view) {
			this.layout = layout;
			this.view = view;
		}

		public void run() {
			layout.removeAllViews();
			layout.addView(view);
		}
	}

	static final String TAG = "AdWhirl SDK";
	/** The rotation interval a config would give. */
	static final long REFRESH_MS = 60 * 1000;

	public final WeakReference<Activity> activityReference;
	public final AdWhirlManager adWhirlManager = new AdWhirlManager();
	public final Handler handler = new Handler(Looper.getMainLooper());
	AdWhirlInterface adWhirlInterface;

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		Log.d(TAG, "Key " + key + ": no config server, no network asked");
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}

	public void rollover() {
		Log.d(TAG, "Rolled over: no network left (no config)");
	}

	public void rotateThreadedDelayed() {
		handler.postDelayed(new Runnable() {
			public void run() {
				Log.d(TAG, "Rotation: no network to rotate to (no config)");
			}
		}, REFRESH_MS);
	}
}
