/*
 * Robolectric tests of the main app list screen, driven through the Device helper. Before each
 * test, three user apps and one flagged system app are installed, and the list is expected to show
 * those three plus the app under test, titled AppShare. Tests act through the activity's public
 * handlers, menu ids and list rows, then read labels, started intents, dialogs, toasts,
 * preferences and notifications. The aduwant.url property and the owned purchase in IabHelper feed
 * the update answer and the billing state, and both are reset after each test.
 */
package mobi.rennovik.appshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aduwant.ads.sdk.FeatureListActivity;
import com.aduwant.ads.sdk.RecommendAppActivity;
import com.adwhirl.AdWhirlLayout;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.utils.IabHelper;
import mobi.rennovik.utils.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppShareActivityTest {
	/**
	 * Exact store link expected for Notes; the update test reuses it with this app's package
	 * swapped in.
	 */
	private static final String LINK = "http://market.android.com/details?id=com.example.notes&referrer=utm_source%3Dgoogle%26utm_medium%3Dshare%26utm_term%3Dsamplestudio%26utm_campaign%3Dmobi.rennovik.appshare";
	/**
	 * Install time in milliseconds; camera is one hour newer and Weather one hour older, which
	 * fixes the install-time order.
	 */
	private static final long NOV_15_2023 = 1700050000000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private AppShareActivity activity;

	@Before
	public void installApps() {
		Device.install("com.example.notes", "Notes", "2.1", NOV_15_2023);
		Device.install("com.example.camera", "camera", "1.4", NOV_15_2023 + 3600000);
		Device.install("com.example.weather", "Weather", "5.0", NOV_15_2023 - 3600000);
		// FLAG_SYSTEM makes the app listing skip this package, so it never appears in titles().
		Device.install("com.android.systemui", "System UI", "15", NOV_15_2023).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
	}

	@After
	public void clearHooks() {
		System.clearProperty("aduwant.url");
		// Both hooks are static, so leaving them set would carry the answer file or purchase into
		// later tests.
		IabHelper.setOwnedPurchase(null);
	}

	private AppShareActivity start() {
		return activity = Device.start(AppShareActivity.class).get();
	}

	private void pref(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		// commit writes at once, so the next start() reads the value.
		editor.commit();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.shared_apps_listview);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			titles.add(((AppInfo) list().getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		// Clicking with a freshly built row goes through the activity's item click listener like a
		// real tap.
		list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
	}

	private void clickMenu(int id) {
		shadowOf(activity).clickMenuItem(id);
		Device.await(() -> true);
	}

	private Intent next() {
		// Each call removes one recorded start and returns null when none remain.
		return shadowOf(app).getNextStartedActivity();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startListsUserAppsWithDetailsCountAndStorage() {
		// 16 GB in 4 KB blocks, 3 GB of them available
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 786432, 786432);
		start();
		// The title order ignores case, and the system app is absent.
		assertEquals(Arrays.asList("AppShare", "camera", "Notes", "Weather"), titles());
		// Position 2 in title order is Notes, whose version and install date fill this row.
		View row = list().getAdapter().getView(2, null, list());
		assertEquals("2.1", ((TextView) row.findViewById(R.id.app_version_textview)).getText().toString());
		assertEquals("Nov 15, 2023", ((TextView) row.findViewById(R.id.app_last_modified_textview)).getText().toString());
		assertEquals("4", label(R.id.apps_label));
		assertEquals("0", label(R.id.apps_selected_label));
		// 786432 available blocks of 4096 bytes are 3221225472 bytes, which formatSize steps down
		// to 3.0 GB.
		assertEquals("3.0 GB", label(R.id.storage_avail_label));
		// 4194304 blocks of 4096 bytes give 16384 MB, which prints as 16.0 GB.
		assertEquals("16.0 GB", label(R.id.storage_total_label));
	}

	@Test
	public void formatSizeStepsThroughTheUnits() {
		assertEquals("1023 B", Utils.formatSize(1023));
		assertEquals("1.5 KB", Utils.formatSize(1536));
		assertEquals("2.3 MB", Utils.formatSize(2400000));
		// 1300000000 bytes are about 1269531 KB and 1239.8 MB, so the loop stops at 1.2 GB.
		assertEquals("1.2 GB", Utils.formatSize(1300000000));
		// 2L << 40 is 2199023255552 bytes; with GB as the top unit it stays at 2048.0 GB.
		assertEquals("2048.0 GB", Utils.formatSize(2L << 40));
	}

	/** The package manager fails until the test lets it work. */
	public static class FailingStart extends AppShareActivity {
		/**
		 * Static so the test can turn the failure off after the activity is built; calls counts
		 * the failed lookups.
		 */
		static boolean fail = true;
		static int calls;

		@Override
		public PackageManager getPackageManager() {
			// only the list's background load fails
			if (fail && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
				calls++;
				return null;
			}
			return super.getPackageManager();
		}
	}

	@Test
	public void nullListIsRetriedThenErrorShowsAndRetryReloads() {
		FailingStart.fail = true;
		activity = Robolectric.buildActivity(FailingStart.class).setup().get();
		View error = activity.findViewById(R.id.loading_error);
		Device.await(() -> error.getVisibility() == View.VISIBLE);
		// Seven failed lookups happen before the error shows, so a null list is retried before the
		// screen gives up.
		assertEquals(7, FailingStart.calls);
		assertEquals(View.GONE, list().getVisibility());
		FailingStart.fail = false;
		// Called directly with no view, as the retry button would call it.
		activity.retry(null);
		Device.await(() -> list().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(4, titles().size());
	}

	@Test
	public void refreshDropsSelectionAndKeepsKeyword() {
		start();
		// Batch share is on by default, so tapping camera selects it instead of sharing.
		tap(1);
		assertEquals("1", label(R.id.apps_selected_label));
		((EditText) activity.findViewById(R.id.search_keyword)).setText("ea");
		activity.refreshList(null);
		Device.await(() -> list().getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Weather"), titles());
		assertEquals("0", label(R.id.apps_selected_label));
		activity.clearKeyword(null);
		// After the keyword is cleared, camera is back at position 1 but no longer selected, so
		// the refresh rebuilt the rows.
		assertFalse(((AppInfo) list().getAdapter().getItem(1)).isSelected());
	}

	@Test
	public void searchFiltersByTitleAndClearEmptiesThenHides() {
		start();
		View bar = activity.findViewById(R.id.search_layout);
		clickMenu(AppShareActivity.SEARCH_ID);
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText keyword = (EditText) activity.findViewById(R.id.search_keyword);
		keyword.setText("CAM");
		assertEquals(Arrays.asList("camera"), titles());
		// The first clear only empties the keyword and shows all four rows again.
		activity.clearKeyword(null);
		assertEquals("", keyword.getText().toString());
		assertEquals(4, titles().size());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A clear on an already empty keyword hides the search bar.
		activity.clearKeyword(null);
		assertEquals(View.GONE, bar.getVisibility());
		clickMenu(AppShareActivity.SEARCH_ID);
		// The search menu item toggles the bar, so two clicks leave it hidden.
		clickMenu(AppShareActivity.SEARCH_ID);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void sortKeepsFilterAndIsSavedForNextStartOnlyWhenSettingIsOn() {
		start();
		((EditText) activity.findViewById(R.id.search_keyword)).setText("e");
		clickMenu(AppShareActivity.SORT_ID);
		assertEquals(0, dialog().getListView().getCheckedItemPosition());
		// Item 1 is install-time order, newest first; AppShare comes last because it is older than
		// the three.
		shadowOf(dialog()).clickOnItem(1);
		Device.await(() -> true);
		assertEquals(Arrays.asList("camera", "Notes", "Weather", "AppShare"), titles());
		assertEquals(1, SettingActivity.getDefaultSortType(app));
		start();
		// The saved sort type is applied on the next start.
		assertEquals(Arrays.asList("camera", "Notes", "Weather", "AppShare"), titles());

		// With saving off, a new sort changes the list but leaves the stored type at 1.
		pref("setting_save_default_sort_type", false);
		clickMenu(AppShareActivity.SORT_ID);
		assertEquals(1, dialog().getListView().getCheckedItemPosition());
		shadowOf(dialog()).clickOnItem(0);
		Device.await(() -> true);
		assertEquals(Arrays.asList("AppShare", "camera", "Notes", "Weather"), titles());
		assertEquals(1, SettingActivity.getDefaultSortType(app));
	}

	@Test
	public void tapSharesOneAppWhenBatchShareIsOff() {
		SettingActivity.setBatchShare(app, false);
		start();
		// With batch share off, the control bar is hidden and a tap shares the app straight away.
		assertEquals(View.GONE, activity.findViewById(R.id.controll_linearlayout).getVisibility());
		tap(2);
		Intent intent = next();
		assertEquals(SendShareActivity.class.getName(), intent.getComponent().getClassName());
		// The title is the app name, then the shared app's title and version.
		assertEquals("AppShare: Notes 2.1", intent.getStringExtra("title"));
		assertTrue(intent.getStringExtra("msg").startsWith("Have a look at Notes:\n" + LINK + "\n"));
	}

	@Test
	public void batchShareSelectsTogglesAllAndSharesSelected() {
		start();
		activity.sharedSelectedApps(null);
		// Sharing with nothing selected only shows a toast and starts nothing.
		assertEquals(app.getString(R.string.toast_check), ShadowToast.getTextOfLatestToast());
		assertNull(next());

		tap(2);
		tap(3);
		assertEquals("2", label(R.id.apps_selected_label));
		activity.sharedSelectedApps(null);
		String msg = next().getStringExtra("msg");
		// Each selected app gives its title and version, then its link, with a blank line before
		// the next; camera was not selected.
		assertTrue(msg, msg.contains("Notes 2.1\n" + LINK + "\n\nWeather 5.0\n"));
		assertFalse(msg.contains("camera"));

		View selectAll = activity.findViewById(R.id.select_all_button);
		// Starting from the two selected rows, the first press clears them all and the second
		// selects all four; unselecting one row then clears the button's selected state.
		activity.checkAll(selectAll);
		assertEquals("0", label(R.id.apps_selected_label));
		activity.checkAll(selectAll);
		assertEquals("4", label(R.id.apps_selected_label));
		assertTrue(selectAll.isSelected());
		tap(0);
		assertEquals("3", label(R.id.apps_selected_label));
		assertFalse(selectAll.isSelected());
	}

	@Test
	public void longPressSharesLaunchesShowsInfoAndOpensStorePage() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = "com.example.notes";
		launcher.activityInfo.name = "com.example.notes.Main";
		// Registers a launcher activity for Notes only, so launching Notes finds an intent and
		// Weather does not.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
		start();
		for (int which = 0; which < 4; which++) {
			activity.onItemLongClick(list(), null, 2, 2);
			// Dialog items 0 to 3 are share, launch, app info and store page, as the reversed
			// checks below show.
			shadowOf(dialog()).clickOnItem(which);
		}
		// the last started comes first
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(LINK, store.getDataString());
		Intent info = next();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals(Uri.parse("package:com.example.notes"), info.getData());
		assertEquals("com.example.notes.Main", next().getComponent().getClassName());
		assertEquals(SendShareActivity.class.getName(), next().getComponent().getClassName());

		activity.onItemLongClick(list(), null, 3, 3);
		shadowOf(dialog()).clickOnItem(1);
		// Weather has no launch intent, so the launch item starts nothing.
		assertNull(next());
	}

	@Test
	public void optionsMenuOpensSettingsFeatureHelpAndFeedback() {
		start();
		clickMenu(AppShareActivity.SETTING_ID);
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
		clickMenu(AppShareActivity.FEATURE_ID);
		assertEquals(FeatureListActivity.class.getName(), next().getComponent().getClassName());
		clickMenu(AppShareActivity.HELP_ID);
		assertEquals(app.getString(R.string.help_content), shadowOf(dialog()).getMessage().toString());
		clickMenu(AppShareActivity.FEEDBACK_ID);
		// Feedback starts a chooser; the mail intent travels inside it as EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("AppShare 1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The menu key is consumed by the activity.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void packageRemovedDropsItsRowEvenWhileFiltered() {
		start();
		((EditText) activity.findViewById(R.id.search_keyword)).setText("t");
		// An added broadcast for an app already listed must not duplicate it; the final list holds
		// one camera.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera")));
		// The removal drops Notes from the full list too, not just from the filtered rows.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		Device.await(() -> true);
		assertEquals(Arrays.asList("Weather"), titles());
		activity.clearKeyword(null);
		assertEquals(Arrays.asList("AppShare", "camera", "Weather"), titles());
	}

	private List<View> banner() {
		android.view.ViewGroup area = (android.view.ViewGroup) activity.findViewById(R.id.ad_linearlayout);
		List<View> views = new ArrayList<View>();
		// A hidden ad area counts as no banner, whatever it holds.
		for (int i = 0; area.getVisibility() == View.VISIBLE && i < area.getChildCount(); i++) {
			views.add(area.getChildAt(i));
		}
		return views;
	}

	@Test
	public void unpaidBillingStoresFalseAndShowsOneBannerAcrossRotation() {
		start();
		assertTrue(SettingActivity.isRemoveADIABStatusSetted(app));
		// Without a purchase, billing still records a status, set to not removed.
		assertFalse(SettingActivity.isIABStatusADRemoved(app));
		assertEquals(1, banner().size());
		assertTrue(banner().get(0) instanceof AdWhirlLayout);
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		// A configuration change must not add a second banner.
		assertEquals(1, banner().size());
	}

	@Test
	public void boughtAdRemovalOrAcceptedCodeShowsNoBanner() {
		// An owned removead purchase turns ads off for this start.
		IabHelper.setOwnedPurchase(new Purchase("removead", 0));
		start();
		assertTrue(SettingActivity.isIABStatusADRemoved(app));
		assertEquals(0, banner().size());

		IabHelper.setOwnedPurchase(null);
		pref("removead_iap", false);
		// A wrong app-of-the-day code keeps the banner; the accepted code removes it.
		pref("setting_app_of_the_day", "wrong");
		start();
		assertEquals(1, banner().size());
		pref("setting_app_of_the_day", "appoftheday");
		start();
		assertEquals(0, banner().size());
	}

	@Test
	public void notificationSettingPostsOngoingNotificationOpeningTheList() {
		pref("setting_show_notification", true);
		start();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		// The ongoing flag comes from setOngoing in Utils.enableNotification.
		assertTrue((notifications.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AppShareActivity.class.getName(),
				shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private void answer(String json) throws Exception {
		File file = File.createTempFile("answer", ".json");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(json);
		}
		// The activity's check is pointed at this temp file through the property.
		System.setProperty("aduwant.url", file.toURI().toString());
		// Each answer starts with ads marked as not removed; the recommendation test later turns
		// this on.
		pref("removead_iap", false);
	}

	@Test
	public void newerVersionShowsUpdateDialogAndAppturboSwitchesTheSetting() throws Exception {
		// A version_code of 2 counts as newer than the running app, so the update dialog appears
		// with the update notes appended.
		answer("{\"version_code\": 2, \"update_info\": \"Faster list\", \"appturbo\": 0}");
		start();
		Device.await(() -> dialog() != null);
		assertEquals(app.getString(R.string.notice_update_msg) + "\n\nWhat's new:\n\nFaster list",
				shadowOf(dialog()).getMessage().toString());
		// appturbo 0 turns the AppTurbo setting off.
		assertFalse(SettingActivity.isAppTurboEnabled(app));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.await(() -> true);
		// The positive button opens the store page of this app itself.
		assertEquals(LINK.replace("com.example.notes", "mobi.rennovik.appshare"), next().getDataString());

		answer("{\"version_code\": 1, \"appturbo\": 1}");
		start();
		// At the same version no update dialog is awaited, and appturbo 1 turns the setting back
		// on.
		Device.await(() -> SettingActivity.isAppTurboEnabled(app));
	}

	@Test
	public void recommendedAppOpensOnlyWhileAdsAreNotRemoved() throws Exception {
		answer("{\"version_code\": 1, \"recommend_app\": {\"title\": \"Maps\", \"package\": \"com.example.maps\"}}");
		start();
		Intent[] started = new Intent[1];
		// The recommendation arrives from the background check, so the test waits for the started
		// activity.
		Device.await(() -> (started[0] = next()) != null);
		assertEquals(RecommendAppActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("Maps", ((com.aduwant.ads.sdk.RecommendApp) started[0].getSerializableExtra("recommend_app")).getTitle());

		pref("removead_iap", true);
		start();
		// Ads are now removed; the pause gives the background check time to run before the test
		// asserts that nothing started.
		Thread.sleep(300);
		Device.await(() -> true);
		assertNull(next());
	}
}
