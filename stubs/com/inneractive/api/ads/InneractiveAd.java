// Stand-in for the InnerActive ad SDK's banner view: a blue label that, once its listener is
// set, answers on the main thread: an ad received when its app id is not empty, else a failure.
package com.inneractive.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class InneractiveAd extends TextView {
	public enum IaAdType {
		Banner
	}

	private final String appId;

	public InneractiveAd(Context context, String appId, IaAdType type, int refreshSeconds) {
		super(context);
		this.appId = appId;
		setText("InnerActive");
		setBackgroundColor(Color.BLUE);
	}

	public void setInneractiveListener(final InneractiveAdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(appId))
					listener.onIaAdFailed();
				else
					listener.onIaAdReceived();
			}
		});
	}
}
