// Stand-in for the maker's update/ads SDK (aduwant): the featured-apps screen, a label only.
package com.aduwant.ads.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeatureListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Featured apps");
		setContentView(view);
	}
}
