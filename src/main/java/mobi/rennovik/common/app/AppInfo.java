/*
 * Mutable record of one installed app. Package name, title and first install time are fixed by the
 * constructor, while the details start as empty strings and a null icon so rows can render before
 * they load. The selected flag starts false and marks rows picked for batch sharing.
 */
package mobi.rennovik.common.app;

import android.graphics.drawable.Drawable;

/**
 * One installed app. The icon, version and formatted install time stay empty until
 * AppManager.loadAppListInfoCompletely fills them.
 */
public class AppInfo {
	private String packageName;
	private String title;
	private String version = "";
	private Drawable icon;
	/**
	 * Milliseconds as the package manager gives them; the adapter sorts on this value, newest
	 * first.
	 */
	private long firstInstalledTime;
	private String formattedFirstInstalledTime = "";
	private boolean selected = false;

	public AppInfo(String packageName, String title, long firstInstalledTime) {
		this.packageName = packageName;
		this.title = title;
		this.firstInstalledTime = firstInstalledTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getFirstInstalledTime() {
		return firstInstalledTime;
	}

	public String getFormattedFirstInstalledTime() {
		return formattedFirstInstalledTime;
	}

	public void setFormattedFirstInstalledTime(String formattedFirstInstalledTime) {
		this.formattedFirstInstalledTime = formattedFirstInstalledTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
