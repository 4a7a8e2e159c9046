// Stand-in for the MobFox ad SDK's banner view: a green label that, once its listener is set,
// answers on the main thread: a banner loaded when its publisher id is not empty, else a failed
// load. Pause drops an answer not yet given.
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class MobFoxView extends TextView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String publisherId;
	private Runnable answer;

	/** The two flags the adapter passes are not used here. */
	public MobFoxView(Context context, String publisherId, boolean flag1, boolean flag2) {
		super(context);
		this.publisherId = publisherId;
		setText("MobFox");
		setBackgroundColor(Color.rgb(0, 160, 0));
	}

	public void setBannerListener(final BannerListener listener) {
		answer = new Runnable() {
			public void run() {
				if (TextUtils.isEmpty(publisherId))
					listener.bannerLoadFailed(new RequestException("no publisher id"));
				else
					listener.bannerLoadSucceeded();
			}
		};
		handler.post(answer);
	}

	public void pause() {
		handler.removeCallbacks(answer);
	}
}
