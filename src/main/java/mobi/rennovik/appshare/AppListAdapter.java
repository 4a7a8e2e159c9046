/*
 * Binds installed-app entries to list rows, reusing row views through a holder stored in each
 * view's tag, so child lookups run only when a row is first inflated. Each row shows an app's
 * icon, title, first-install time and version, and reflects its selected flag in a checkbox and a
 * highlight bar. When the batch-share setting is off, the checkbox is hidden and the bar
 * suppressed whatever the selection. getSelectedAppsCount walks every item to count the selected
 * ones.
 */
package mobi.rennovik.appshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mobi.rennovik.common.app.AppInfo;
import mobi.rennovik.common.app.AppListBaseAdapter;

public class AppListAdapter extends AppListBaseAdapter {
	/**
	 * Layout resource id inflated for each new row.
	 */
	private int mId;
	private LayoutInflater mInflater = null;
	int visibleId = -1;
	private Context mContext;
	
	public AppListAdapter(Context context, List<AppInfo> appList, int id) {
		super(context, appList);
		mId = id;
		mContext = context;
		mInflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	class Holder {
		ImageView appIconImageView;
		CheckBox appSelectCheckBox;
		TextView appNameTextView;
		TextView appLastModifiedTextView;
		TextView appVersionTextView;
		LinearLayout appSelectedBar;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// With no parent passed, layout parameters declared on the row's root element are not
			// applied when inflating.
			convertView = mInflater.inflate(mId, null);
			holder.appIconImageView = (ImageView) convertView.findViewById(R.id.app_icon_imageview);
			holder.appNameTextView = (TextView) convertView.findViewById(R.id.app_name_textview);
			holder.appLastModifiedTextView = (TextView) convertView.findViewById(R.id.app_last_modified_textview);
			holder.appVersionTextView = (TextView) convertView.findViewById(R.id.app_version_textview);
			holder.appSelectCheckBox = (CheckBox) convertView.findViewById(R.id.app_select_checkbox);
			convertView.setTag(holder);
			holder.appSelectedBar = (LinearLayout) convertView.findViewById(R.id.app_selected_bar);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Every field is rebound from the current item, because a recycled view still shows
		// whatever its previous row set.
		AppInfo app = (AppInfo) super.getItem(position);
		
		holder.appIconImageView.setImageDrawable(app.getIcon());
		holder.appNameTextView.setText(app.getTitle());
		holder.appLastModifiedTextView.setText(app.getFormattedFirstInstalledTime());
		holder.appVersionTextView.setText(app.getVersion().equals("") ? "" : app.getVersion());
		
		holder.appSelectCheckBox.setChecked(app.isSelected());
		// INVISIBLE rather than GONE keeps the bar's space reserved while it is hidden.
		holder.appSelectedBar.setVisibility(app.isSelected() ? View.VISIBLE : View.INVISIBLE);
		
		// The setting is read on every bind, and both branches set padding and checkbox visibility
		// explicitly, since a recycled row keeps whatever the last bind left.
		if(!SettingActivity.enableBatchShare(mContext)){
			holder.appSelectCheckBox.setSelected(false);
			holder.appSelectCheckBox.setVisibility(View.GONE);
			holder.appSelectedBar.setVisibility(View.INVISIBLE);
			// Right padding in pixels, applied only while the checkbox is gone; the other branch
			// resets it to zero.
			holder.appLastModifiedTextView.setPadding(0, 0, 20, 0);
		}else{
			holder.appLastModifiedTextView.setPadding(0, 0, 0, 0);
			holder.appSelectCheckBox.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public void setVisibleId(int num) {
		visibleId = num;
	}

	public int getSelectedAppsCount() {
		int count = 0;
		// Checks every item on each call, so the cost grows with the list; an empty list gives 0.
		int N = getCount();
		for (int i = 0; i < N; i++) {
			AppInfo appInfo = (AppInfo) getItem(i);
			if(appInfo.isSelected()){
				count++;
			}
		}
		return count;
	}
}
