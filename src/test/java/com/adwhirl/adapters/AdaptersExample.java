package com.adwhirl.adapters;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Bundle;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

/**
 * Plays the AdWhirl host, which is not served here: a layout and a ration per network, the
 * adapter's handle(), then what the layout did. Run with mvn -B test -Dtest=AdaptersExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] cases = { { "InnerActive", "ia-app-id" }, { "InnerActive", "" }, { "Mobclix", "mobclix-app-id" },
				{ "Mobclix", "" }, { "MobFox", "mf|;|pub-id" }, { "MobFox", "mf|;|" }, { "MobFox", "" } };
		for (String[] c : cases) {
			ShadowLog.clear();
			AdWhirlLayout layout = new AdWhirlLayout(activity, "example");
			Ration ration = new Ration();
			ration.key = c[1];
			// Mobclix takes no key: its id is the manifest's meta-data.
			Bundle meta = new Bundle();
			meta.putString("com.mobclix.APPLICATION_ID", c[1]);
			RuntimeEnvironment.getApplication().getApplicationInfo().metaData = meta;
			AdWhirlAdapter adapter = c[0].equals("InnerActive") ? new InnerActiveAdapter(layout, ration)
					: c[0].equals("Mobclix") ? new MobclixAdapter(layout, ration) : new MobfoxAdapter(layout, ration);
			adapter.handle();
			shadowOf(getMainLooper()).idle();
			boolean rolledOver = ShadowLog.getLogsForTag("AdWhirl SDK").stream()
					.anyMatch(l -> l.msg.startsWith("Rolled over"));
			String shown = layout.getChildCount() == 0 ? "nothing"
					: layout.getChildAt(0).getClass().getSimpleName();
			System.out.printf("%-11s key %-16s -> %s%n", c[0], "\"" + c[1] + "\"",
					rolledOver ? "rolled over (layout shows " + shown + ")" : "shown: " + shown);
		}
	}
}
