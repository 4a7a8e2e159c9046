/*
 * Registers fake apps with Robolectric's package manager and starts an activity, then polls,
 * idling the main looper, until the app list is visible and every row shows a formatted install
 * time.
 */
package mobi.rennovik.appshare;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import mobi.rennovik.common.app.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part for the start and the tests: apps on the device, and waiting for the list. */
class Device {
	/**
	 * The package name goes on both the PackageInfo and its ApplicationInfo, and the label is a
	 * plain nonLocalizedLabel, so no string resource is needed. The info is returned so callers
	 * can reuse its ApplicationInfo.
	 */
	static PackageInfo install(String pkg, String label, String version, long firstInstallTime) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.firstInstallTime = firstInstallTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return info;
	}

	/** Starts the list screen and waits until every row has its details. */
	static <T extends AppShareActivity> ActivityController<T> start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		T activity = controller.get();
		await(() -> activity.findViewById(R.id.shared_apps_listview).getVisibility() == View.VISIBLE
				&& loaded(activity));
		return controller;
	}

	/**
	 * An empty formatted install time marks a row whose details are still loading. With no rows
	 * the loop never runs, and the list counts as loaded.
	 */
	private static boolean loaded(AppShareActivity activity) {
		Adapter adapter = ((ListView) activity.findViewById(R.id.shared_apps_listview)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((AppInfo) adapter.getItem(i)).getFormattedFirstInstalledTime().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Polls every 5 ms (5,000,000 ns) for up to 10 s and runs the main looper's posted work each
	 * round, so results from background work can reach the UI. The last idle runs whatever the
	 * final step posted.
	 */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(5000000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
