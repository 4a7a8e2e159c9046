/*
 * Tests SettingActivity's preferences under Robolectric. open builds the screen and idles the main
 * looper so posted work, such as IabHelper's answers, runs; click fires a preference and idles
 * again. The checks then read stored settings, notifications, dialogs and enabled states.
 * IabHelper's next purchase is static, so it is cleared after each test.
 */
package mobi.rennovik.appshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;

import mobi.rennovik.utils.IabHelper;
import mobi.rennovik.utils.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private SettingActivity activity;

	@After
	public void clearHook() {
		IabHelper.setNextPurchase(null);
	}

	/**
	 * Keeps the activity in the field that click uses; opening again replaces it with a fresh
	 * screen built from the stored settings.
	 */
	private SettingActivity open() {
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Preference click(String key) {
		Preference preference = activity.findPreference(key);
		preference.performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void checkboxesStoreTheirKeysAndNotificationFollows() {
		open();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Show notification starts off: one click turns it on and posts one notification, and a
		// second click removes it.
		click("setting_show_notification");
		assertTrue(SettingActivity.enableNotification(app));
		assertEquals(1, shadowOf(manager).size());
		click("setting_show_notification");
		assertEquals(0, shadowOf(manager).size());
		// The other three start checked, since one click each leaves them false.
		click("setting_batch_share");
		click("setting_save_default_sort_type");
		click("setting_auto_update");
		assertFalse(SettingActivity.enableBatchShare(app));
		assertFalse(SettingActivity.enableSaveDefaultSortType(app));
		assertFalse(SettingActivity.enableAutoUpdate(app));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		open();
		click("setting_about");
		assertEquals("AppShare 1.0", dialogMessage());
	}

	@Test
	public void appOfTheDayCodeIsCheckedAndStoredAndHiddenWhenAppturboIsOff() {
		open();
		EditTextPreference code = (EditTextPreference) activity.findPreference("setting_app_of_the_day");
		// Both codes are stored as entered, but only appoftheday counts as validated, and each one
		// gets its own result dialog.
		for (String entered : new String[] { "wrong", "appoftheday" }) {
			click("setting_app_of_the_day");
			code.getEditText().setText(entered);
			((AlertDialog) code.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(entered.equals("wrong") ? app.getString(R.string.msg_promotion_code_invalid)
					: app.getString(R.string.msg_promotion_code_valid), dialogMessage());
			assertEquals(entered, SettingActivity.getPromotionCode(app));
			assertEquals(entered.equals("appoftheday"), Utils.isPromotionCodeValidated(app));
		}
		// With app turbo off, a fresh screen has no promotion code preference at all.
		SettingActivity.setAppTurboEnabled(app, false);
		assertNull(open().findPreference("setting_app_of_the_day"));
	}

	@Test
	public void removeAdsStoresNothingWhenUnpaidAndDisablesItemWhenBought() {
		open();
		// With no purchase set, IabHelper reports a failed purchase, so nothing is stored and the
		// item stays enabled.
		click("setting_remove_ad");
		assertFalse(SettingActivity.isRemoveADIABStatusSetted(app));
		assertTrue(activity.findPreference("setting_remove_ad").isEnabled());

		// State 0 means purchased. IabHelper hands this purchase to the next purchase flow only.
		IabHelper.setNextPurchase(new Purchase("removead", 0));
		Preference removeAd = click("setting_remove_ad");
		assertTrue(SettingActivity.isIABStatusADRemoved(app));
		assertFalse(removeAd.isEnabled());
		assertEquals(app.getString(R.string.msg_adremover_bought), removeAd.getSummary());

		// The bought status is stored, so a new screen starts disabled and shows the bought
		// summary rather than the message shown just after buying.
		Preference reopened = open().findPreference("setting_remove_ad");
		assertFalse(reopened.isEnabled());
		assertEquals(app.getString(R.string.setting_summary_adremover_bought), reopened.getSummary());
	}

	@Test
	public void homeCloses() {
		open();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
