/*
 * Static helpers with no state of their own. Store links go through the market channel together
 * with this app's package name, and byte counts become short unit strings. Data-partition sizes
 * come from StatFs, and one ongoing notification is posted and cancelled under a fixed id.
 * Feedback mail and small dialogs are started from the given context, and getVersionName feeds
 * both the feedback subject and the about dialog.
 */
package mobi.rennovik.appshare;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Store links, storage sizes, the status-bar notification and the small dialogs shared by the
 * screens.
 */
public class Utils {
	/**
	 * The store channel this build is made for.
	 */
	public static final Markets market = Markets.google;

	private static final String APP_PACKAGE_NAME = "mobi.rennovik.appshare";
	/**
	 * enableNotification and disableNotification must share this id; posting again under it
	 * replaces the notification already shown instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1;

	public static String getMarketLink(String pkgName) {
		return market.getAppMarketLink(pkgName, APP_PACKAGE_NAME);
	}

	public static void gotoMarket(Context context, String pkgName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketLink(pkgName))));
	}

	/**
	 * For example 512 gives "512 B" and 1536 gives "1.5 KB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		// Starts in KB and divides while another unit is left: 2400000 bytes give 2343.75 KB, then
		// 2.29 MB, printed as "2.3 MB".
		double size = bytes / 1024.0;
		int unit = 0;
		// GB is the last unit, so larger sizes stay in GB: 2 TB in bytes prints as "2048.0 GB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Without an explicit locale the decimal separator follows the device's default locale.
		return String.format("%.1f %s", size, units[unit]);
	}

	public static long getAvailPhoneStorageSize(Context context) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		// The cast comes before the multiply so the product is a long: 786432 blocks of 4096 bytes
		// give 3221225472, beyond the int range.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	public static long getTotalPhoneStorageSize(Context context) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return (long) statFs.getBlockCount() * statFs.getBlockSize();
	}

	/**
	 * An ongoing notification that opens the app list.
	 */
	public static void enableNotification(Context context) {
		Intent intent = new Intent(context, AppShareActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// setOngoing keeps the user from swiping it away; getNotification is the older name of
		// build.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.title)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.getNotification();
		getNotificationManager(context).notify(NOTIFICATION_ID, notification);
	}

	public static void disableNotification(Context context) {
		getNotificationManager(context).cancel(NOTIFICATION_ID);
	}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A mail with no address: the user picks the mail app and fills it in.
	 */
	public static void sendFeedback(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		// The subject is the app name, the version name and the feedback label, for example
		// "AppShare 1.0 Feedback".
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " "
				+ getVersionName(context) + " " + context.getString(R.string.menu_feedback));
		intent.putExtra(Intent.EXTRA_TEXT, "Android " + Build.VERSION.RELEASE);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_feedback)));
	}

	public static void showAbout(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.setting_title_about)
				.setMessage(context.getString(R.string.app_name) + " " + getVersionName(context))
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void showDialog(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(R.string.ok, null).show();
	}

	private static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// An empty version keeps the subject and about text usable, only with a trailing
			// space.
			return "";
		}
	}

	public static boolean isGEAndroidV16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT;
	}

	/**
	 * True only for the app-of-the-day code that SettingActivity accepts as valid.
	 */
	public static boolean isPromotionCodeValidated(Context context) {
		// Calling equals on the constant makes a missing stored code give false instead of
		// throwing.
		return SettingActivity.PROMOTION_CODE.equals(SettingActivity.getPromotionCode(context));
	}
}
