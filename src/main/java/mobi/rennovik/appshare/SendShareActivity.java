/*
 * Lists the installed apps whose activities accept plain-text ACTION_SEND as an icon grid, and
 * forwards a message to the app the user taps. onCreate sets the number of grid columns from the
 * screen width. checkListByWhileArr then builds three parallel lists: package names, ResolveInfo
 * entries, and icon/label maps. binder attaches these lists to the grid. Packages named in the
 * app_share_list array come first, in that array's order, and the rest follow in sorted order. A
 * tap opens a dialog pre-filled with the "msg" extra; confirming passes the edited text and the
 * "title" extra to AppManager.launchApp for the tapped activity, then closes the screen.
 */
package mobi.rennovik.appshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import mobi.rennovik.common.app.AppManager;

public class SendShareActivity extends Activity {

	private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	private GridAdapter adapter;
	private GridView gridView;
	private String sendMsg;
	private String sendTitle;
	private LinearLayout overLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_share);

		gridView = (GridView) findViewById(R.id.gv1);
		overLinearLayout = (LinearLayout) findViewById(R.id.overLinearLayout);
		// Any touch on the overlay layout closes the screen; returning false leaves the event
		// unconsumed.
		overLinearLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v,  MotionEvent event) {
				finish();
				return false;
			}
		});
		// Order matters: the lists must be filled before binder hands arrayList to the adapter.
		setSide();
		checkListByWhileArr();
		binder();

	}
	@Override
	 public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	 public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	

	/**
	 * Runs only when an item is tapped, so sendTitle and sendMsg stay null until the first tap.
	 */
	private void getMsg() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		sendTitle = bundle.getString("title");
		sendMsg = bundle.getString("msg");

	}

	private void setSide() {
		Display display = getWindowManager().getDefaultDisplay();
		int windowWidth = display.getWidth();
		int itemWidth = getResources().getDimensionPixelSize(
				R.dimen.grid_item_width);
		int gap = getResources().getDimensionPixelSize(
				R.dimen.send_activity_gap);
		// Integer division drops any partial column, e.g. a 1080px window with a 24px gap and
		// 200px items gives (1080 - 48) / 200 = 5 columns.
		int num = (windowWidth - 2 * gap) / itemWidth;
		gridView.setNumColumns(num);

	}


	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};


	/**
	 * Grid positions must line up with resInfo1 indices, because the click handler reads resInfo1
	 * by position. getPkgNames must run before any getResInfo call, since it fills the resInfo
	 * field those lookups scan.
	 */
	private void checkListByWhileArr() {
		List<String> pkgIndexs = getMyArrApps();
		Set<String> pkgNames = getPkgNames();
		for (String index : pkgIndexs) {
			if (pkgNames.contains(index)) {
				pkgList.add(index);
				resInfo1.add(getResInfo(index));
				// Removing a matched name stops the second loop from adding it again, and makes a
				// repeated entry in app_share_list match only once. Listed packages that cannot
				// receive text are skipped.
				pkgNames.remove(index);
			}
		}
		// The remaining names come out in alphabetical order because the set is a TreeSet.
		for (String pkgName : pkgNames) {
			pkgList.add(pkgName);
			resInfo1.add(getResInfo(pkgName));
		}

		for (String pkgName : pkgList) {
			try {
				String name = getNameByPkgName(pkgName);
				Drawable img = getIconByPkgName(pkgName);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", name);
				map.put("img", img);
				arrayList.add(map);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				// The failed package got no map, so its ResolveInfo sits at index
				// arrayList.size(); removing it keeps resInfo1 aligned with the grid, while
				// pkgList keeps the name.
				resInfo1.remove(arrayList.size());
			}
		}
	}

	private void binder() {
		adapter = new GridAdapter(arrayList, this);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				getMsg();
				LayoutInflater inflater = getLayoutInflater();
				 ViewGroup vg = (ViewGroup) findViewById(R.id.stpe2linearlayout);
				 // When vg is found, inflate attaches the dialog content to it and returns vg, so
				 // the EditText is looked up through that parent.
				 View layout = inflater.inflate(R.layout.step2dialog, vg);
				 final EditText editText = (EditText) layout.findViewById(R.id.step2et);
				 editText.setText(sendMsg);
				new AlertDialog.Builder(SendShareActivity.this).setTitle(R.string.step2title).setView(layout)
						.setPositiveButton(R.string.share_selected_apps,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										String et = editText.getText().toString();
										// position indexes resInfo1 directly, which works only
										// while resInfo1 stays parallel to the adapter's list.
										ResolveInfo res1 = resInfo1
												.get(position);
										ComponentName cp = new ComponentName(
												res1.activityInfo.applicationInfo.packageName,
												res1.activityInfo.name);

										AppManager.launchApp(getApplicationContext(), cp, sendTitle, et);
										editText.clearComposingText();
										finish();
									}

								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										finish();
									}
								}).show();
			}
		});
	}

	private List<ResolveInfo> resInfo;

	/**
	 * Returns the first queried ResolveInfo whose package matches. A package with several
	 * text-send activities therefore always resolves to the first one listed. Returns null if
	 * nothing matches or the query has not run yet.
	 */
	private ResolveInfo getResInfo(String pkgName) {
		if (resInfo != null) {
			for (ResolveInfo rf : resInfo) {
				if (pkgName.equals(rf.activityInfo.packageName)) {
					return rf;
				}
			}
		}
		return null;
	}

	/**
	 * Queries every activity that handles ACTION_SEND with type text/plain, caches the results in
	 * resInfo for getResInfo, and reduces them to a sorted set of package names.
	 */
	private Set<String> getPkgNames() {
		Set<String> resultPkg = new TreeSet<String>();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		resInfo = getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo rf : resInfo) {
				String pkgName = rf.activityInfo.packageName;
				resultPkg.add(pkgName);
			}
		}

		return resultPkg;

	}

	/**
	 * Filled in step by checkListByWhileArr: pkgList holds package names in display order, and
	 * resInfo1 holds the matching ResolveInfo at the same index.
	 */
	private List<String> pkgList = new ArrayList<String>();
	private List<ResolveInfo> resInfo1 = new ArrayList<ResolveInfo>();

	private List<String> getMyArrApps() {
		String[] myArrApps = getResources().getStringArray(
				R.array.app_share_list);
		List<String> pkg = new ArrayList<String>();
		for (String myArrApp : myArrApps) {
			pkg.add(myArrApp);
		}
		return pkg;
	}

	/**
	 * The NameNotFoundException propagates to checkListByWhileArr, which then drops the package
	 * from the grid.
	 */
	private Drawable getIconByPkgName(String pkgName)
			throws NameNotFoundException {
		PackageManager pm = this.getPackageManager();
		PackageInfo pif = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
		return pm.getApplicationIcon(pif.applicationInfo);

	}

	private String getNameByPkgName(String pkgName)
			throws NameNotFoundException {
		PackageManager pm = this.getPackageManager();
		PackageInfo pif = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
		return pm.getApplicationLabel(pif.applicationInfo).toString();

	}

	/**
	 * Adapts the list of maps to the grid; each map holds "title" (the app label) and "img" (its
	 * icon).
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public GridAdapter(ArrayList<HashMap<String, Object>> list,
				Context context) {
			this.list = list;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private ArrayList<HashMap<String, Object>> list;

		@Override
		public final int getCount() {// 返回数组的长度
			return list.size();
		}

		@Override
		public final Object getItem(int position) {// 根据数组索引获得对象
			return list.get(position);
		}

		@Override
		public final long getItemId(int position) {// 根据位置获得对象的id
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder;
			// Reuses recycled cells: a new cell is inflated and its views are cached in a Holder
			// tag only when convertView is null.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.app_grid_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.send_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.send_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.icon.setImageDrawable((Drawable) list.get(position)
					.get("img"));
			holder.title.setText(list.get(position).get("title").toString());

			return convertView;
		}
	}

	class Holder {
		ImageView icon;
		TextView title;
	}

}
