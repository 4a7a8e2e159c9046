// Stand-in for the maker's update/ads SDK (aduwant): the screen showing the recommended app's title.
package com.aduwant.ads.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RecommendAppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecommendApp app = (RecommendApp) getIntent().getSerializableExtra("recommend_app");
		TextView view = new TextView(this);
		view.setText(app != null ? app.getTitle() : "");
		setContentView(view);
	}
}
