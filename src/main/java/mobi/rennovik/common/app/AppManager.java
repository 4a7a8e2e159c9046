package mobi.rennovik.common.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the apps the user installed, loads their details, and starts them or their system screens.
 */
public class AppManager {

	public interface OnAppInfoChangedListener {
		void onAppInfoChanged();
	}

	/**
	 * Package name, title and install time of every app that is not a system app; null when the
	 * package manager fails.
	 */
	public static List<AppInfo> getInstalledAppList2(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			List<AppInfo> appList = new ArrayList<AppInfo>();
			for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				if (applicationInfo == null
						|| (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
					continue;
				}
				appList.add(new AppInfo(packageInfo.packageName,
						pm.getApplicationLabel(applicationInfo).toString(),
						packageInfo.firstInstallTime));
			}
			return appList;
		} catch (Exception e) {
			Log.w("AppManager", "listing apps failed", e);
			return null;
		}
	}

	/**
	 * Fills icon, version name and install date of every app, telling the listener after each.
	 */
	public static void loadAppListInfoCompletely(Context context,
			AppListBaseAdapter adapter, OnAppInfoChangedListener listener) {
		PackageManager pm = context.getPackageManager();
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		for (AppInfo appInfo : adapter.getAllApps()) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(appInfo.getPackageName(), 0);
				appInfo.setIcon(pm.getApplicationIcon(packageInfo.applicationInfo));
				appInfo.setVersion(packageInfo.versionName == null ? "" : packageInfo.versionName);
				appInfo.setFormattedFirstInstalledTime(dateFormat.format(new Date(packageInfo.firstInstallTime)));
			} catch (PackageManager.NameNotFoundException e) {
				// removed meanwhile; the package receiver drops its row
				continue;
			}
			listener.onAppInfoChanged();
		}
	}

	public static void launchApp(Context context, String pkgName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Sends the text to exactly that activity, in a new task since the caller may pass the
	 * application context.
	 */
	public static void launchApp(Context context, ComponentName componentName,
			String title, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setComponent(componentName);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showApplicationInfo(Context context, String pkgName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", pkgName, null));
		context.startActivity(intent);
	}
}
