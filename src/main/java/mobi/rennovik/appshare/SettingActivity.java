/*
 * Settings screen built from the setting preference XML, plus static helpers that read and write
 * the same default SharedPreferences keys for other screens. onCreate wires handlers for the
 * notification toggle, the about entry, the app-of-the-day promotion code and the remove-ad
 * purchase. It hides the app-of-the-day entry when its feature flag is off, then starts in-app
 * billing setup. checkIABStatus completes asynchronously and sets mIABEnabled, which gates the
 * purchase click. The purchase result returns through onActivityResult into mIabHelper; a
 * successful "removead" purchase is stored under kIABStatus and disables the preference.
 */
package mobi.rennovik.appshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.UUID;

import mobi.rennovik.utils.IabHelper;
import mobi.rennovik.utils.IabResult;
import mobi.rennovik.utils.Purchase;

public class SettingActivity extends SherlockPreferenceActivity {
	private CheckBoxPreference notificationCheckBoxPreference;
	private Preference mRemoveAdPreference;

	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The theme is applied before super.onCreate so the window and preference list are created
		// with it.
		setTheme(R.style.Theme_ATMTheme);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// A zero cache color hint stops the list from painting a solid color over the custom
		// background while scrolling.
		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(R.color.atm_bg);

		PreferenceCategory adPreferenceCategory = (PreferenceCategory) findPreference("setting_system");

		notificationCheckBoxPreference = (CheckBoxPreference) findPreference(kSettingShowNotification);
		notificationCheckBoxPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// CheckBoxPreference toggles and stores its value before this listener
						// runs, so enableNotification already reads the new state. Returning false
						// lets the normal click handling continue.
						if (enableNotification(SettingActivity.this)) {
							Utils.enableNotification(SettingActivity.this);
						} else {
							Utils.disableNotification(SettingActivity.this);
						}
						return false;
					}
				});

		Preference aboutPreference = findPreference(kSettingAbout);
		aboutPreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Utils.showAbout(SettingActivity.this);
						return false;
					}
				});

		Preference appTurboPreference = findPreference(kSettingAppOfTheDay);
		appTurboPreference
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The entered text is saved whether or not it matches, because the
						// listener returns true; only the dialog message depends on matching
						// PROMOTION_CODE.
						if (newValue.equals(PROMOTION_CODE)) {
							Utils.showDialog(SettingActivity.this,
									R.string.setting_title_app_of_the_day,
									R.string.msg_promotion_code_valid);
						} else {
							Utils.showDialog(SettingActivity.this,
									R.string.setting_title_app_of_the_day,
									R.string.msg_promotion_code_invalid);
						}
						return true;
					}
				});

		mRemoveAdPreference = findPreference(kSettingRemoveAD);
		// The purchase handler is attached only when the market allows a pro upgrade and no
		// removal is recorded. Otherwise the entry is disabled, and it shows the bought summary
		// when the flag is set.
		if (Utils.market.enableGotoProVersion() && !isIABStatusADRemoved(this)) {
			mRemoveAdPreference
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Clicks before billing setup reports success do nothing. Each
							// purchase request passes a fresh random UUID as its extra payload,
							// and exceptions from launching are ignored.
							if (mIABEnabled) {
								try {
									String clientId = UUID.randomUUID()
											.toString();
									mIabHelper.launchPurchaseFlow(
											SettingActivity.this, "removead",
											10001, mPurchaseFinishedListener,
											clientId);
								} catch (Exception e) {
								}
							}

							return false;
						}
					});
		} else {
			mRemoveAdPreference.setEnabled(false);
			if (isIABStatusADRemoved(this)) {
				mRemoveAdPreference
						.setSummary(R.string.setting_summary_adremover_bought);
			}
		}

		// The category is looked up by key and may be absent, hence the null check. The entry is
		// removed after its change listener was already attached.
		if (adPreferenceCategory != null && !isAppTurboEnabled(this)) {
			adPreferenceCategory.removePreference(appTurboPreference);
		}

		checkIABStatus();
	}

	IabHelper mIabHelper;
	boolean mIABEnabled = false;

	/**
	 * Only a successful purchase of the "removead" SKU in state 0 changes anything; failures are
	 * only logged.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				Log.d("IAP", "purchase fail!");
			} else if (info != null) {
				if (info.getSku().equals("removead")
						&& info.getPurchaseState() == 0) {// purchased
					Log.d("IAP", "bought removead!");
					setRemoveADIABStatus(mContext, true);
					mRemoveAdPreference.setEnabled(false);
					mRemoveAdPreference
							.setSummary(R.string.msg_adremover_bought);
				}
			}
		}
	};

	/**
	 * Creates the billing helper and starts setup. mIABEnabled stays false until the setup
	 * callback reports success, and an exception during construction or setup also leaves it
	 * false.
	 */
	public void checkIABStatus() {
		try {
			mIabHelper = new IabHelper(
					this,
					"YOUR_BASE64_ENCODED_PUBLIC_KEY");
			mIabHelper
					.startSetup(new IabHelper.OnIabSetupFinishedListener() {

						@Override
						public void onIabSetupFinished(IabResult result) {
							if (result.isSuccess()) {
								Log.d("IAP", "iap enabled");
								mIABEnabled = true;
							} else {
								Log.d("IAP", "iap not enabled");
								mIABEnabled = false;
							}
						}
					});

		} catch (Exception e) {
			mIABEnabled = false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("IAP", "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Results the billing helper does not claim fall through to the default handling.
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("IAP", "onActivityResult handled by IABUtil.");
		}
	}

	private final static String kSettingShowNotification = "setting_show_notification";

	private final static String kSettingAbout = "setting_about";

	private final static String kSettingRemoveAD = "setting_remove_ad";

	/**
	 * Records whether the remove-ad purchase was bought; the key is absent until
	 * setRemoveADIABStatus writes it.
	 */
	private final static String kIABStatus = "removead_iap";

	private final static String kSettingAppOfTheDay = "setting_app_of_the_day";

	/**
	 * The app-of-the-day code that is accepted as valid.
	 */
	static final String PROMOTION_CODE = "appoftheday";

	/**
	 * Checks whether the key was ever written, not what value it holds.
	 */
	public static boolean isRemoveADIABStatusSetted(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains(
				kIABStatus);
	}
	
	public static boolean isIABStatusADRemoved(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kIABStatus, false);
	}

	public static void setRemoveADIABStatus(Context context, boolean isAdRemoved) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(kIABStatus, isAdRemoved).commit();
	}

	/**
	 * Writes false only when no value exists, so a recorded purchase is never overwritten, and
	 * later isRemoveADIABStatusSetted calls return true.
	 */
	public static void setRemoveADIABStatusFalseIfNotSetted(Context context) {
		if (!isRemoveADIABStatusSetted(context)) {
			setRemoveADIABStatus(context, false);
		}
	}

	/**
	 * The home button closes the screen, and every item, handled or not, is reported as consumed.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	/**
	 * Defaults to false, so notifications stay off until the checkbox has been ticked once.
	 */
	public static boolean enableNotification(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kSettingShowNotification, false);
	}

	private static final String kSettingSaveDefaultSortType = "setting_save_default_sort_type";

	public static boolean enableSaveDefaultSortType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kSettingSaveDefaultSortType, true);
	}

	private static final String kSettingDefaultSortType = "setting_default_sort_type";

	public static void setDefaultSortType(Context context, int sortType) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putInt(kSettingDefaultSortType, sortType).commit();
	}

	/**
	 * Returns 0 when no sort type has been saved.
	 */
	public static int getDefaultSortType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				kSettingDefaultSortType, 0);
	}

	private static final String kSettingBatchShare = "setting_batch_share";

	public static boolean enableBatchShare(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kSettingBatchShare, true);
	}

	public static void setBatchShare(Context context, boolean batchShare) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(kSettingBatchShare, batchShare).commit();
	}

	/**
	 * Reads the same key with the same default as enableBatchShare, so the two always agree.
	 */
	public static boolean getBatchShare(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				kSettingBatchShare, true);
	}

	private static final String kSettingAutoUpdate = "setting_auto_update";

	public static boolean enableAutoUpdate(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kSettingAutoUpdate, true);
	}

	private static final String kAppTurboEnabled = "appturbo_enabled";

	/**
	 * Defaults to true, so the app-of-the-day entry shows unless the flag has been set to false.
	 */
	public static boolean isAppTurboEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(kAppTurboEnabled, true);
	}

	public static void setAppTurboEnabled(Context context, boolean enabled) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(kAppTurboEnabled, enabled).commit();
	}

	/**
	 * Returns the text last saved by the app-of-the-day preference, or an empty string when
	 * nothing was entered.
	 */
	public static String getPromotionCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(kSettingAppOfTheDay, "");
	}
}
