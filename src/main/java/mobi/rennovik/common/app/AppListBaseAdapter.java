/*
 * Keeps the full app list and a derived list of rows. filter rebuilds the rows from the full list,
 * and sort and remove both finish by re-running filter with the stored keyword, so the rows follow
 * the latest order and keyword. The mutating methods and getAllApps are synchronized because the
 * detail loader reads the list from another thread. Subclasses supply the row views.
 */
package mobi.rennovik.common.app;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds every app and the rows shown: those whose title contains the keyword, in the current sort
 * order. Sort types follow the positions of R.array.sort_list.
 */
public abstract class AppListBaseAdapter extends BaseAdapter {
	public static final int SORT_BY_TITLE = 0;
	public static final int SORT_BY_INSTALLED_TIME = 1;

	private List<AppInfo> mAllApps;
	private List<AppInfo> mShownApps;
	private int mSortType = SORT_BY_TITLE;
	private String mKeyword = "";

	public AppListBaseAdapter(Context context, List<AppInfo> appList) {
		// The caller's list itself is kept, so sort and remove change it for the caller as well.
		mAllApps = appList;
		mShownApps = new ArrayList<AppInfo>(appList);
	}

	@Override
	public int getCount() {
		return mShownApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mShownApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever filtering or sorting moves a row.
		return position;
	}

	/**
	 * A copy, so the detail loader's thread can walk it while the list changes.
	 */
	public synchronized List<AppInfo> getAllApps() {
		return new ArrayList<AppInfo>(mAllApps);
	}

	public int getCurrentSortType() {
		return mSortType;
	}

	public synchronized void sort(int type) {
		mSortType = type;
		Comparator<AppInfo> comparator;
		if (type == SORT_BY_INSTALLED_TIME) {
			// newest first
			comparator = new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					// The arguments are swapped to sort newest first: with install times 100 and
					// 300, the app at 300 goes on top.
					return Long.valueOf(rhs.getFirstInstalledTime()).compareTo(lhs.getFirstInstalledTime());
				}
			};
		} else {
			comparator = new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					// Ignoring case puts "camera" between "AppShare" and "Notes".
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
				}
			};
		}
		Collections.sort(mAllApps, comparator);
		filter(mKeyword);
	}

	public synchronized void filter(String keyword) {
		mKeyword = keyword;
		// Both sides are lowercased, so matching ignores case; an empty keyword matches every
		// title.
		String lowerKeyword = keyword.toLowerCase();
		mShownApps = new ArrayList<AppInfo>();
		for (AppInfo appInfo : mAllApps) {
			if (appInfo.getTitle().toLowerCase().contains(lowerKeyword)) {
				mShownApps.add(appInfo);
			}
		}
		notifyDataSetChanged();
	}

	public synchronized void remove(String pkgName) {
		// Walking backwards keeps the indexes valid after a removal, and every entry with that
		// name goes, duplicates included.
		for (int i = mAllApps.size() - 1; i >= 0; i--) {
			if (mAllApps.get(i).getPackageName().equals(pkgName)) {
				mAllApps.remove(i);
			}
		}
		filter(mKeyword);
	}
}
