/*
 * Robolectric checks of the InnerActive, Mobclix and MobFox adapters against a real AdWhirlLayout.
 * Each test calls handle(), drains the main looper, and then inspects the layout's children and
 * the "AdWhirl SDK" log. A shown ad leaves one child and schedules one rotation that appears after
 * 60 simulated seconds. A failure or an empty fill logs a rollover and schedules nothing.
 */
package com.adwhirl.adapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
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
import com.inneractive.api.ads.InneractiveAd;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobfox.sdk.MobFoxView;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private AdWhirlLayout layout;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AdWhirlLayout(activity, "key");
		Bundle meta = new Bundle();
		// The Mobclix adapter takes its id from this meta-data rather than from the ration key;
		// clearing it is what makes Mobclix roll over in failureOrNoFillRollsOver.
		meta.putString("com.mobclix.APPLICATION_ID", "mobclix-id");
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = meta;
	}

	private Ration ration(String key) {
		Ration r = new Ration();
		r.key = key;
		return r;
	}

	private <A extends AdWhirlAdapter> A handle(A adapter) {
		adapter.handle();
		// Runs the work the adapter posted to the main thread, so views are in the layout before
		// the asserts.
		shadowOf(getMainLooper()).idle();
		return adapter;
	}

	/** SDK log lines starting with prefix: "Rolled over" or "Rotation". */
	private long logs(String prefix) {
		return ShadowLog.getLogsForTag("AdWhirl SDK").stream().filter(l -> l.msg.startsWith(prefix)).count();
	}

	private long rotationsIn60s() {
		// Advancing the clock runs due rotations; the count covers every Rotation line since the
		// log was last cleared.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		return logs("Rotation");
	}

	@Test
	public void answeredAdIsShownInPlaceOfTheLastAndRotationScheduled() {
		AdWhirlAdapter[] adapters = { new InnerActiveAdapter(layout, ration("ia-id")),
				new MobclixAdapter(layout, ration("")), new MobfoxAdapter(layout, ration("mf|;|pub-id")) };
		Class<?>[] views = { InneractiveAd.class, MobclixAdView.class, MobFoxView.class };
		for (int i = 0; i < adapters.length; i++) {
			// Clearing per adapter makes each count cover only the adapter just handled.
			ShadowLog.clear();
			handle(adapters[i]);
			assertEquals(1, layout.getChildCount());
			assertTrue(views[i].isInstance(layout.getChildAt(0)));
			// Before the clock moves there is neither a rollover nor a rotation yet.
			assertEquals(0, logs("Rolled over") + logs("Rotation"));
			assertEquals(1, rotationsIn60s());
		}
	}

	@Test
	public void failureOrNoFillRollsOver() {
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = null;
		InnerActiveAdapter ia = handle(new InnerActiveAdapter(layout, ration("")));
		handle(new MobclixAdapter(layout, ration("mobclix-key")));
		assertEquals(0, layout.getChildCount());
		MobfoxAdapter mf = handle(new MobfoxAdapter(layout, ration("mf|;|")));
		// An empty InnerActive key, Mobclix without meta-data and a MobFox key with nothing after
		// the separator each roll over once.
		assertEquals(3, logs("Rolled over"));
		ia.onIaDefaultAdReceived();
		mf.noAdFound();
		// Each later failure callback rolls over again, one line apiece, and no rotation follows.
		assertEquals(5, logs("Rolled over"));
		assertEquals(0, rotationsIn60s());
		ia.adWhirlLayoutReference.clear();
		// With the layout reference cleared, these callbacks must return quietly; the test fails
		// only if they throw.
		ia.onIaAdFailed();
		ia.onIaDefaultAdReceived();
	}

	@Test
	public void innerActiveAndMobclixShowTheirAdOnlyOnce() {
		InnerActiveAdapter ia = handle(new InnerActiveAdapter(layout, ration("ia-id")));
		layout.removeAllViews();
		// A repeated success callback must not add the ad back after it was removed.
		ia.onIaAdReceived();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, layout.getChildCount());
		MobclixAdapter mc = handle(new MobclixAdapter(layout, ration("")));
		MobclixAdView view = (MobclixAdView) layout.getChildAt(0);
		layout.removeAllViews();
		mc.onSuccessfulLoad(view);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, layout.getChildCount());
		// There is one rotation for each adapter's first showing; the repeated callbacks schedule
		// none.
		assertEquals(2, rotationsIn60s());
	}

	@Test
	public void mobfoxKeyWithoutSeparatorRollsOverAtOnce() {
		// With no separator in the key, the rollover is logged during handle() itself, before any
		// looper idling.
		new MobfoxAdapter(layout, ration("pub-id")).handle();
		assertEquals(1, logs("Rolled over"));
		assertEquals(0, layout.getChildCount());
	}
}
