/*
 * Shows the device's installed apps in a list and lets the user share one app, or a batch of
 * checked apps, as text with store links, which is passed to SendShareActivity. Loading runs in an
 * AsyncTask that retries through the handler. A low-priority thread then fills in app details and
 * calls back through onAppInfoChanged. Package-removed broadcasts, sort choices and the version
 * checker's callbacks all post messages to mHandler, so list and dialog work happens on the thread
 * that created the activity. Whether the ad banner and recommended apps are shown depends on
 * mIAPAdRemoved, which the billing check sets.
 */
package mobi.rennovik.appshare;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.aduwant.ads.sdk.CheckerEventListener;
import com.aduwant.ads.sdk.FeatureListActivity;
import com.aduwant.ads.sdk.RecommendApp;
import com.aduwant.ads.sdk.RecommendAppActivity;
import com.aduwant.ads.sdk.VersionChecker;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.common.app.AppManager;
import mobi.rennovik.utils.IabHelper;
import mobi.rennovik.utils.IabResult;
import mobi.rennovik.utils.Inventory;
import mobi.rennovik.utils.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class AppShareActivity extends SherlockActivity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		AppManager.OnAppInfoChangedListener, AdWhirlLayout.AdWhirlInterface {

	/**
	 * Ids for the action-bar items and submenu entries built in onCreateOptionsMenu and dispatched
	 * in onOptionsItemSelected.
	 */
	public static final int FEATURE_ID = 2;
	public static final int SEARCH_ID = 3;
	public static final int SETTING_ID = 4;
	public static final int SORT_ID = 5;
	public static final int FEEDBACK_ID = 6;
	public static final int HELP_ID = 7;

	public static final int SUBMENU_ID = 1;
	public static final String KEYWORDS = "app share";

	private LinearLayout adLinearLayout;

	private ImageButton mRefreshButton;
	private ProgressBar progressBar;
	private ListView mAppsListView;
	private TextView mAppsSelectedLabel;
	private TextView mStorageTotalLabel;
	private TextView mStorageAvailLabel;
	private TextView mAppsLabel;
	private AppListAdapter mAppListAdapter;
	/**
	 * Set before every single-app share or long-press dialog, because shareApp and the dialog's
	 * click handler read the title and version from this field rather than from their arguments.
	 */
	private AppInfo mCurrentSelectedAppInfo;
	private EditText mSearchEditText;
	private ImageButton mSelectAllButton;
	private LinearLayout mControllLinearlayout;
	private LinearLayout mSearchlayout;
	private LinearLayout mLoadingErrorLayout;
	/**
	 * A cached copy of the batch-share setting, so that onStart can tell when the user has changed
	 * it in SettingActivity and show or hide the control bar.
	 */
	private boolean enableBatchShare;
	private Menu mMenu;
	private SubMenu mSubMenu;

	Context mContext;

	/**
	 * Counts consecutive failed loads. It is reset to 0 only by a successful load, so the retry
	 * button on the error layout does not reset it.
	 */
	private int mAppListingRetryTime = 0;

	/**
	 * Message codes for mHandler. They are kept distinct from the 257–260 codes used by the
	 * version-checker listener and from REFRESH_APP_LIST.
	 */
	public static final int PACKAGE_ADDED_MSG_ID = 1048580 + 1;
	public static final int PACKAGE_REMOVED_MSG_ID = 1048580 + 2;
	public static final int SORT_MSG_ID = 1048580 + 3;
	public static final int NOTIFY_DATASET_CHANGED = 1048580 + 4;

	public static final String PACKAGE_NAME = "PackageName";
	private static final int REFRESH_APP_LIST = 65545;

	/**
	 * Created when the activity is constructed, so its messages run on the main thread. Background
	 * callbacks post here instead of touching views directly.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PACKAGE_ADDED_MSG_ID: {
				String pkgName = msg.getData().getString(PACKAGE_NAME);
			}
				break;
			// Removes the uninstalled package from the adapter. If no list has been loaded yet,
			// the event is ignored.
			case PACKAGE_REMOVED_MSG_ID: {
				String pkgName = msg.getData().getString(PACKAGE_NAME);
				if (mAppListAdapter != null) {
					mAppListAdapter.remove(pkgName);
				}

			}
				break;
			// Applies the sort type chosen in the sort dialog. It is saved as the default only
			// when the setting allows it, so that bindAppListToView can reapply it after the next
			// reload.
			case SORT_MSG_ID: {
				int sortType = msg.getData().getInt("SORT_TYPE");
				if (SettingActivity.enableSaveDefaultSortType(AppShareActivity.this)) {
					SettingActivity.setDefaultSortType(AppShareActivity.this, sortType);
				}
				if (mAppListAdapter != null) {
					mAppListAdapter.sort(sortType);
				}
			}
				break;
			case NOTIFY_DATASET_CHANGED:
				if (mAppListAdapter != null) {
					mAppListAdapter.notifyDataSetChanged();
				}
				break;

			// a newer version is available
			case 257: {
				// This stays empty if the JSON lacks the key or fails to parse. In that case the
				// dialog shows only the base notice, without the "what is new" section.
				String update_info = "";
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json.has("update_info")) {
						try {
							update_info = json.getString("update_info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				String msgStr = getString(R.string.notice_update_msg);
				if (!update_info.equals("")) {
					msgStr = msgStr + "\n\n" + getString(R.string.what_is_new) + "\n\n" + update_info;
				}

				new AlertDialog.Builder(AppShareActivity.this)
						.setMessage(msgStr)
						.setPositiveButton(
								R.string.update,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Utils.gotoMarket(AppShareActivity.this, getPackageName());
									}
								})
						.setNegativeButton(
								R.string.update_later,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
			}
				break;
			// no update available
			case 259: {
				new AlertDialog.Builder(AppShareActivity.this)
						.setTitle(R.string.update_no)
						.setPositiveButton(R.string.ok, null).show();
			}
				break;

			// a recommended app was fetched
			case 260:
				// A recommended app is opened only while ads are not removed. The choice depends
				// on the flag's value when the message arrives, not when the check started.
				if (msg.obj != null && (!mIAPAdRemoved)) {
					RecommendApp app = (RecommendApp) msg.obj;
					Intent intent = new Intent(AppShareActivity.this, RecommendAppActivity.class);
					intent.putExtra("recommend_app", app);
					startActivity(intent);

				}
				break;
			// Posted by onPostExecute after a failed load, so each retry starts as a new task on
			// the main thread.
			case REFRESH_APP_LIST:
				startTask();

				break;

			// remote configuration data was fetched
			case 258:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					// A value of 1 enables the setting. Any other integer disables it, and a
					// missing key or a non-integer value leaves it unchanged.
					String key = "appturbo";
					if (json.has(key)) {
						try {
							int value = json.getInt(key);
							if (value == 1) {
								SettingActivity.setAppTurboEnabled(AppShareActivity.this, true);
							} else {
								SettingActivity.setAppTurboEnabled(AppShareActivity.this, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	};
	private VersionChecker mChecker;

	/**
	 * Adapts the version checker's callbacks into handler messages, carrying the JSON or
	 * RecommendApp in msg.obj. The two callbacks with empty bodies are ignored.
	 */
	private CheckerEventListener rennovikEventListener = new CheckerEventListener() {
		@Override
		public void hasUpdate(JSONObject json) {
			Message msg = mHandler.obtainMessage(257);
			msg.obj = json;
			msg.sendToTarget();
		}

		@Override
		public void noUpdateNotification() {
			mHandler.obtainMessage(259).sendToTarget();
		}

		@Override
		public void onSavedRecommendAppData(List<RecommendApp> mRecommendApps) {
		}

		@Override
		public void onFetchedData(JSONObject json) {
			Message msg = mHandler.obtainMessage(258);
			msg.obj = json;
			msg.sendToTarget();
		}

		@Override
		public void onFetchedRecommendApp(RecommendApp mRecommendApp) {
			Message msg = mHandler.obtainMessage(260);
			msg.obj = mRecommendApp;
			msg.sendToTarget();
		}

		@Override
		public void onPkgUpdateNotifcation(
				List<String> hasUpdatePkgs) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else, because checkIABStatus and its billing callbacks use mContext
		// for the settings calls.
		mContext = this;
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_ATMTheme);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.title);
		setContentView(R.layout.main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String referrer = PreferenceManager.getDefaultSharedPreferences(AppShareActivity.this).getString("referrer", "not set");
		Log.d("referrer", referrer);

		// set up in-app billing
		checkIABStatus();

		if (SettingActivity.enableNotification(this)) {
			Utils.enableNotification(this);
		}

		enableBatchShare = SettingActivity.enableBatchShare(this);

		init();

		mAppsListView.setOnItemClickListener(this);
		mAppsListView.setOnItemLongClickListener(this);

		// The first load starts here. The receiver is registered afterwards and paired with
		// unregisterReceiver in onDestroy.
		startTask();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI. Without this scheme the filter would not
		// match them.
		intentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, intentFilter);

		setupVersionChecker();

		showAD();

	}

	// IAP
	IabHelper mIabHelper = null;

	boolean mIAPAdRemoved = false; // billing ad removed

	/**
	 * If a billing status has already been stored, it is used at once. Setup then checks it again,
	 * and the result reaches updateAd through the inventory listener, or through
	 * showAdOnFirstIAPCheckFailed on any failure, including a constructor exception.
	 */
	public void checkIABStatus() {
		// With no stored status, the flag starts as true, so showAD in onCreate shows nothing. A
		// later result of false then flips the flag, and updateAd shows the banner.
		if (!SettingActivity.isRemoveADIABStatusSetted(mContext)) {
			mIAPAdRemoved = true; // no ad until the billing callback decides
		} else {
			mIAPAdRemoved = SettingActivity.isIABStatusADRemoved(mContext);
		}
		/*
		 * base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY.
		 */
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		try {
			mIabHelper = new IabHelper(this, base64EncodedPublicKey);
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						Log.d("IAP", "success: " + result);
						mIabHelper.queryInventoryAsync(mGotInventoryListener);
					} else {
						Log.d("IAP", "Problem setting up In-app Billing: " + result);
						showAdOnFirstIAPCheckFailed();
					}

				}
			});
		} catch (Exception e1) {
			showAdOnFirstIAPCheckFailed();
		}
	}

	/**
	 * Called from onDestroy, so that the helper is released once and the field no longer refers to
	 * it.
	 */
	void destroyIAB() {
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
	}

	/**
	 * Stores the outcome of the "removead" lookup in the settings, then passes it to updateAd. A
	 * purchase counts only when its purchase state is 0.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("IAP", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				showAdOnFirstIAPCheckFailed();
			} else {
				Log.d("IAP", "Query inventory was successful.");

				Purchase removeadPurchase = inventory.getPurchase("removead");
				if (removeadPurchase != null && removeadPurchase.getPurchaseState() == 0) {
					Log.d("IAP", "User already paid for removead:" + removeadPurchase.getPurchaseState());
					SettingActivity.setRemoveADIABStatus(mContext, true);

					updateAd(true);

				} else {
					Log.d("IAP", "no purchase removead yet.");
					SettingActivity.setRemoveADIABStatus(mContext, false);

					updateAd(false);
				}
			}
		}
	};

	/**
	 * Writes false only when no status has been stored before, so an earlier recorded purchase is
	 * not overwritten by a failed check. The banner is then shown if the flag was true.
	 */
	public void showAdOnFirstIAPCheckFailed() {
		SettingActivity.setRemoveADIABStatusFalseIfNotSetted(mContext);

		updateAd(false);
	}

	/**
	 * Acts only on a change of state. For example, a stored false followed by a billing result of
	 * false does nothing, so showAD is not called twice. A change to true updates the flag but
	 * does not remove a banner that is already shown.
	 */
	public void updateAd(boolean iabAdRemoved) {
		if (mIAPAdRemoved != iabAdRemoved) {
			Log.d("IAP", "updateAd: " + iabAdRemoved);

			mIAPAdRemoved = iabAdRemoved;
			if (!iabAdRemoved) {
				showAD();
			}
		}
	}

	private void setupVersionChecker() {
		// Skipped until some billing status has been stored. On a run where none exists yet, no
		// update check or recommendation fetch takes place.
		if (!SettingActivity.isRemoveADIABStatusSetted(this)) {
			return;
		}
		boolean checkUpdate = false;
		boolean shouldShowRecommendApp = false;
		if (SettingActivity.enableAutoUpdate(this)) {
			if (Utils.market.shouldCheckUpdate()) {
				checkUpdate = true;
			}
		}
		if (Utils.market.shouldShowRecommendApps()) {
			if (!mIAPAdRemoved) { // if not remove AD IAP
				shouldShowRecommendApp = true;
			}
		}
		// Each flag requests one kind of check: the update check needs auto-update enabled and the
		// market to allow it, and the recommendation fetch needs the market to allow it and ads
		// not to be removed.
		mChecker = new VersionChecker(this, rennovikEventListener, false);
		mChecker.checkUpdateinThread(checkUpdate, shouldShowRecommendApp);
	}

	private void init() {
		mStorageAvailLabel = (TextView) findViewById(R.id.storage_avail_label);
		mStorageTotalLabel = (TextView) findViewById(R.id.storage_total_label);
		mAppsLabel = (TextView) findViewById(R.id.apps_label);
		mAppsSelectedLabel = (TextView) findViewById(R.id.apps_selected_label);
		mSelectAllButton = (ImageButton) findViewById(R.id.select_all_button);
		mRefreshButton = (ImageButton) findViewById(R.id.refresh_button);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		mSearchEditText = (EditText) findViewById(R.id.search_keyword);
		mAppsListView = (ListView) findViewById(R.id.shared_apps_listview);

		mSearchEditText.addTextChangedListener(mFilterTextWatcher);
		adLinearLayout = (LinearLayout) findViewById(R.id.ad_linearlayout);
		mControllLinearlayout = (LinearLayout) findViewById(R.id.controll_linearlayout);
		mSearchlayout = (LinearLayout) findViewById(R.id.search_layout);
		mLoadingErrorLayout = (LinearLayout) findViewById(R.id.loading_error);

		// The batch-share control bar starts hidden when the setting is off. onStart toggles it
		// later if the setting changes.
		if (!enableBatchShare) {
			mControllLinearlayout.setVisibility(View.GONE);
		}
	}

	public void retry(View v) {
		startTask();
	}

	/**
	 * A two-step close: the first press clears the text, which also refilters the list through the
	 * text watcher, and the next press, with the field empty, hides the search bar.
	 */
	public void clearKeyword(View v) {
		if (mSearchEditText.getText().toString().equals("")) {
			mSearchlayout.setVisibility(View.GONE);
		} else {
			mSearchEditText.setText("");
		}

	}

	public void sharedSelectedApps(View v) {
		shareSelectedApps();
	}

	/**
	 * Select-all works only in batch mode. The setting is read fresh here, not from the cached
	 * field.
	 */
	public void checkAll(View v) {
		if (SettingActivity.enableBatchShare(this)) {
			toogleAllSelect();
		}
	}

	public void refreshList(View v) {
		startTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAppListAdapter != null) {
			if (SettingActivity.enableBatchShare(this)) {
				// In batch mode the checked state is written into the AppInfo and not just into
				// the row's CheckBox, so the selection survives row recycling and is read back by
				// shareSelectedApps and the count.
				CheckBox appSelectCheckBox = (CheckBox) view.findViewById(R.id.app_select_checkbox);
				appSelectCheckBox.toggle();
				AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(position);
				appInfo.setSelected(appSelectCheckBox.isChecked());
				mAppListAdapter.notifyDataSetChanged();
				updateSelectedAppsCount();
			} else {
				mCurrentSelectedAppInfo = (AppInfo) mAppListAdapter.getItem(position);
				shareApp(mCurrentSelectedAppInfo.getPackageName());
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAppListAdapter != null) {
			mCurrentSelectedAppInfo = (AppInfo) mAppListAdapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(mCurrentSelectedAppInfo.getIcon());
			builder.setTitle(mCurrentSelectedAppInfo.getTitle()
					+ mCurrentSelectedAppInfo.getVersion());
			// The item indexes 0–3 of the array map to share, launch, app details and store page,
			// so the switch must change along with the order of the array resource.
			builder.setItems(R.array.long_click_menu_item_list,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mCurrentSelectedAppInfo != null) {
								switch (which) {
								case 0:
									shareApp(mCurrentSelectedAppInfo
											.getPackageName());
									break;
								case 1:
									AppManager.launchApp(AppShareActivity.this,
											mCurrentSelectedAppInfo
													.getPackageName());
									break;
								case 2:
									AppManager.showApplicationInfo(
											AppShareActivity.this,
											mCurrentSelectedAppInfo
													.getPackageName());
									break;
								case 3:
									Utils.gotoMarket(
											AppShareActivity.this,
											mCurrentSelectedAppInfo
													.getPackageName());
									break;
								}
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		// Returning true consumes the long press, so onItemClick is not also fired for the same
		// touch.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Compares the cached flag with the current setting, flips the control bar's visibility to
		// match, and then refreshes the cache.
		if (enableBatchShare != SettingActivity.enableBatchShare(this)) {
			if (enableBatchShare) {
				mControllLinearlayout.setVisibility(View.GONE);
			} else {
				mControllLinearlayout.setVisibility(View.VISIBLE);
			}
			enableBatchShare = SettingActivity.enableBatchShare(this);
		}

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mBroadcastReceiver);
		destroyIAB();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// All the secondary items go into one submenu, whose item is pinned to the action bar.
		// onKeyUp opens that submenu when the hardware menu key is pressed.
		mSubMenu = menu.addSubMenu(Menu.NONE, SUBMENU_ID, 20, "Menu");
		mSubMenu.add(Menu.NONE, SETTING_ID, 4, R.string.menu_setting);
		mSubMenu.add(Menu.NONE, SORT_ID, 5, R.string.menu_sort);
		mSubMenu.add(Menu.NONE, FEEDBACK_ID, 6, R.string.menu_feedback);
		mSubMenu.add(Menu.NONE, HELP_ID, 7, R.string.menu_help);

		MenuItem subItem = mSubMenu.getItem();
		subItem.setIcon(R.drawable.ab_ic_menu);

		subItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, FEATURE_ID, 2, "Feature")
				.setIcon(R.drawable.ab_ic_feature)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, SEARCH_ID, 3, "Search")
				.setIcon(R.drawable.ab_ic_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (mMenu != null && mSubMenu != null) {
					// Opens the submenu as if its action-bar icon were tapped, and returns true so
					// that the key is not also passed to the default handling.
					mMenu.performIdentifierAction(mSubMenu.getItem().getItemId(), 0);
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case SETTING_ID:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case SORT_ID:
			// -1 means no row is preselected when the list has not loaded. The chosen row index is
			// used directly as the sort type and sent through SORT_MSG_ID.
			int currentSortType = -1;
			if (mAppListAdapter != null) {
				currentSortType = mAppListAdapter.getCurrentSortType();
			}
			new AlertDialog.Builder(this)
					.setSingleChoiceItems(
							R.array.sort_list,
							currentSortType,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Message msg = mHandler
											.obtainMessage(SORT_MSG_ID);
									Bundle bundle = new Bundle();
									bundle.putInt("SORT_TYPE",
											which);
									msg.setData(bundle);
									msg.sendToTarget();
									dialog.dismiss();
								}
							}).show();
			break;
		case FEATURE_ID:
			intent = new Intent(this, FeatureListActivity.class);
			startActivity(intent);
			break;
		case SEARCH_ID:
			showSearchBar();
			break;
		case HELP_ID:
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_help)
					.setMessage(R.string.help_content)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case FEEDBACK_ID:
			Utils.sendFeedback(AppShareActivity.this);
			break;

		default:
			break;
		}

		// Every item also reaches the superclass, whatever it was handled as here.
		return super.onOptionsItemSelected(item);
	}

	private void showSearchBar() {
		if (mSearchlayout.getVisibility() == View.GONE) {
			mSearchlayout.setVisibility(View.VISIBLE);
		} else {
			mSearchlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The template's "{0}" is replaced with the app title. The body is then that sentence, the
	 * store link for packageName and a closing tag line, each on its own line.
	 */
	private void shareApp(String packageName) {
		String title = getString(R.string.app_share_title) + " "
				+ mCurrentSelectedAppInfo.getTitle() + " "
				+ mCurrentSelectedAppInfo.getVersion();
		String msg = getString(R.string.app_share_msg).replace("{0}",
				mCurrentSelectedAppInfo.getTitle()) + "\n"
				+ Utils.getMarketLink(packageName) + "\n"
				+ "-- #AppShare# http://goo.gl/VSyHnY";
		startShare(title, msg);
	}

	/**
	 * Walks every adapter item and adds a block "Title Version", then the store link, then a blank
	 * line, for each one that is selected. For example, two selected apps produce two such blocks,
	 * and none produces a toast instead of a share.
	 */
	private void shareSelectedApps() {
		if (mAppListAdapter != null) {
			StringBuilder appsBuilder = new StringBuilder();
			int count = mAppListAdapter.getCount();
			int selectedCount = 0;
			for (int i = 0; i < count; i++) {
				AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(i);
				if (appInfo.isSelected()) {
					selectedCount++;
					appsBuilder.append(appInfo.getTitle() + " "
							+ appInfo.getVersion());
					appsBuilder.append("\n");
					appsBuilder.append(Utils.getMarketLink(appInfo
							.getPackageName()));
					appsBuilder.append("\n\n");
				}
			}
			if (selectedCount == 0) {
				Toast.makeText(getApplicationContext(), R.string.toast_check,
						Toast.LENGTH_SHORT).show();
			} else {
				String title = getString(R.string.app_share_title);

				String msg = getString(R.string.apps_share_msg)
						+ "\n\n"
						+ appsBuilder.toString()
						+ "\n\n-- #AppShare# http://goo.gl/VSyHnY";

				startShare(title, msg);
			}

		}

	}

	/**
	 * Both share paths hand off here. SendShareActivity receives the subject and text in the
	 * "title" and "msg" extras.
	 */
	private void startShare(String title, String msg) {
		Intent intent = new Intent(this, SendShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("msg", msg);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Works as a toggle: if even one item is selected, all are cleared. Only when none are
	 * selected are all selected. For example, 1 selected out of 10 leads to 0 out of 10.
	 */
	private void toogleAllSelect() {
		if (mAppListAdapter != null) {
			boolean hasSelected = false;
			int count = mAppListAdapter.getCount();
			for (int i = 0; i < count; i++) {
				AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(i);
				if (appInfo.isSelected()) {
					hasSelected = true;
					break;
				}
			}
			for (int i = 0; i < count; i++) {
				AppInfo appInfo = (AppInfo) mAppListAdapter.getItem(i);
				if (hasSelected) {
					appInfo.setSelected(false);
				} else {
					appInfo.setSelected(true);
				}
			}
			mAppListAdapter.notifyDataSetChanged();
			updateSelectedAppsCount();
		}

	}

	/**
	 * Shown once after each load. The selected count is reset to "0" here, and later changes go
	 * through updateSelectedAppsCount.
	 */
	private void showStatus() {
		if (mAppListAdapter != null) {
			mStorageAvailLabel.setText(Utils.formatSize(Utils
					.getAvailPhoneStorageSize(this)));
			mStorageTotalLabel.setText(Utils.formatSize(Utils
					.getTotalPhoneStorageSize(this)));
			mAppsSelectedLabel.setText("0");
			mAppsLabel.setText(String.valueOf(mAppListAdapter.getCount()));
		}
	}

	private void updateSelectedAppsCount() {
		if (mAppListAdapter != null) {
			int selectedCount = mAppListAdapter.getSelectedAppsCount();
			mAppsSelectedLabel.setText(String.valueOf(selectedCount));
			// The select-all button shows as selected only when every item is selected. With an
			// empty list, 0 equals 0, so it also shows as selected.
			if (selectedCount == mAppListAdapter.getCount()) {
				mSelectAllButton.setSelected(true);
			} else {
				mSelectAllButton.setSelected(false);
			}
		}
	}

	/**
	 * Each call starts a new task. Overlapping calls are not queued against each other, although
	 * the refresh button stays disabled while a task runs.
	 */
	public void startTask() {
		new ListInstalledAppsAsyncTask().execute();
	}

	/**
	 * Replaces the adapter on every load, applies the saved default sort, and refreshes the counts
	 * before details start loading in the background.
	 */
	public void bindAppListToView(List<AppInfo> appList) {
		mAppListAdapter = new AppListAdapter(AppShareActivity.this, appList,
				R.layout.app_list_item);
		mAppsListView.setAdapter(mAppListAdapter);
		mAppListAdapter.sort(SettingActivity.getDefaultSortType(this));
		showStatus();

		loadAppListDetailsInThread(appList);

	}

	class ListInstalledAppsAsyncTask extends
			AsyncTask<Void, Void, List<AppInfo>> {

		@Override
		protected void onPreExecute() {
			// Disables the refresh button and hides the list while loading, so that the old
			// adapter is not shown during the swap.
			mRefreshButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			mAppsListView.setVisibility(View.GONE);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			return AppManager.getInstalledAppList2(AppShareActivity.this);
		}

		@Override
		protected void onPostExecute(List<AppInfo> appList) {
			if (appList != null) {
				bindAppListToView(appList);
				mLoadingErrorLayout.setVisibility(View.GONE);
				mAppListingRetryTime = 0;
				// The new adapter starts unfiltered, so any text still in the search box is
				// applied again.
				String searchKeywords = mSearchEditText.getText().toString();
				if (!searchKeywords.equals("")) {
					mAppListAdapter.filter(searchKeywords);
				}
				mAppsListView.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
			mRefreshButton.setEnabled(true);
			// Retries until the counter has passed 5. Starting from 0, the first six failures each
			// post a retry, raising the counter to 6, and the seventh failed load in a row shows
			// the error layout.
			if (appList == null) {
				if (mAppListingRetryTime > 5) {
					mLoadingErrorLayout.setVisibility(View.VISIBLE);
				} else {
					mAppListingRetryTime++;
					mHandler.obtainMessage(REFRESH_APP_LIST).sendToTarget();
				}
			}
		}
	}

	/**
	 * Loading runs at minimum priority so the list stays responsive. AppManager reports progress
	 * through onAppInfoChanged, and the adapter is refreshed on the main thread.
	 */
	private void loadAppListDetailsInThread(final List<AppInfo> appList) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				AppManager.loadAppListInfoCompletely(getApplicationContext(),
						mAppListAdapter, AppShareActivity.this);
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		mAppListAdapter.notifyDataSetChanged();
	}

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Uri uri = intent.getData();
				// For a URI such as "package:com.example.app", the scheme-specific part is the
				// package name alone. It is passed to the handler in the bundle under
				// PACKAGE_NAME.
				String pkgName = uri.getEncodedSchemeSpecificPart();
				Message msg = AppShareActivity.this.mHandler.obtainMessage(PACKAGE_ADDED_MSG_ID);
				Bundle bundle = new Bundle();
				bundle.putString(PACKAGE_NAME, pkgName);
				msg.setData(bundle);
				msg.sendToTarget();
			} else if (intent.getAction()
					.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Uri uri = intent.getData();
				String pkgName = uri.getEncodedSchemeSpecificPart();
				Message msg = AppShareActivity.this.mHandler.obtainMessage(PACKAGE_REMOVED_MSG_ID);
				Bundle bundle = new Bundle();
				bundle.putString(PACKAGE_NAME, pkgName);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	};

	private TextWatcher mFilterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Filters on every keystroke. Before the first load, the text is kept and applied in
			// onPostExecute instead.
			if (mAppListAdapter != null) {
				mAppListAdapter.filter(s.toString());
			}
		}
	};

	@Override
	public void onAppInfoChanged() {
		// Called from the detail-loading thread, so it posts to the handler rather than notifying
		// the adapter directly.
		mHandler.obtainMessage(NOTIFY_DATASET_CHANGED).sendToTarget();
	}

	// show ADWHIRL

	// A reference to the main view in our layout that our ad goes in
	private AdWhirlLayout adwhirlLayout = null;

	private void showAD() {
		// A banner appears only on devices that pass the Utils version check, while ads are not
		// removed and no promotion code has been validated. Otherwise the layout is left as it is.
		if (Utils.isGEAndroidV16() && (!mIAPAdRemoved) && !Utils.isPromotionCodeValidated(this)) {
			try {
				// Clearing the container first keeps repeated calls, from updateAd or a
				// configuration change, from stacking several banners.
				adLinearLayout.removeAllViewsInLayout();
			} catch (Exception e) {
			}
			// The ad configuration expires after 1000 × 60 × 5 = 300000 ms, that is, five minutes.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
			AdWhirlManager.setUseSmartBanner(true);

			AdWhirlTargeting.setKeywords(KEYWORDS);

			adwhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
			adwhirlLayout.setAdWhirlInterface(this);
			adLinearLayout.setVisibility(View.VISIBLE);
			adLinearLayout.addView(this.adwhirlLayout);
			adLinearLayout.invalidate();
		}

	}

	@Override
	public void adWhirlGeneric() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is rebuilt after a configuration change. showAD checks the billing flag
		// itself, so removed ads stay hidden.
		if (Utils.isGEAndroidV16()) {
			if (!Utils.isPromotionCodeValidated(this)) {
				showAD();
			}
		}
	}
}
