// Stand-in for the Mobclix ad SDK's banner view: an orange label that, once a listener is added,
// answers on the main thread: a load when the manifest meta-data com.mobclix.APPLICATION_ID is
// not empty, else a failed load. Pause or destroy drops an answer not yet given.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class MobclixAdView extends TextView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable answer;
	long refreshTime;

	public MobclixAdView(Context context) {
		super(context);
		setText("Mobclix");
		setBackgroundColor(Color.rgb(255, 140, 0));
	}

	public void setRefreshTime(long ms) {
		refreshTime = ms;
	}

	public void addMobclixAdViewListener(final MobclixAdViewListener listener) {
		Bundle meta = getContext().getApplicationInfo().metaData;
		final String id = meta == null ? null : meta.getString("com.mobclix.APPLICATION_ID");
		answer = new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(id))
					listener.onFailedLoad(MobclixAdView.this, -1); // no application id
				else
					listener.onSuccessfulLoad(MobclixAdView.this);
			}
		};
		handler.post(answer);
	}

	public void pause() {
		handler.removeCallbacks(answer);
	}

	public void destroy() {
		pause();
	}
}
