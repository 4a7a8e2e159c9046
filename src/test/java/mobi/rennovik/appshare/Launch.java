/*
 * Fills the package manager with four apps and the data directory with fixed storage stats, then
 * starts the list screen through Device.start and prints each row and the header labels. It then
 * measures, lays out and draws the whole window at display size into a bitmap saved as PNG; native
 * graphics mode makes that drawing produce real pixels.
 */
package mobi.rennovik.appshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: Robolectric is the app's host here. Installs a few apps, starts the list screen,
 * prints its rows and labels and saves a picture of it. Run with mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		// One day in ms is 86,400,000; the long literal keeps 90 * day (7,776,000,000) from
		// overflowing int.
		long day = 24L * 60 * 60 * 1000;
		// Install times are spread around one base time: Camera Plus 90 days before it, Notes on
		// it, bank 7 days after and Weather 30 days after, which gives the list distinct dates.
		Device.install("com.example.notes", "Notes", "2.1", 1700000000000L);
		Device.install("com.example.weather", "Weather", "5.0.3", 1700000000000L + 30 * day);
		Device.install("com.example.camera", "Camera Plus", "1.4", 1700000000000L - 90 * day);
		Device.install("com.example.bank", "bank", "10.2", 1700000000000L + 7 * day);
		// 16 GB of 4 KB blocks, 3 GB of them free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 786432, 786432);

		AppShareActivity activity = Device.start(AppShareActivity.class).get();

		ListView list = (ListView) activity.findViewById(R.id.shared_apps_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so every position can be
			// read even if it is not on screen.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(text(row, R.id.app_name_textview) + " | " + text(row, R.id.app_version_textview)
					+ " | " + text(row, R.id.app_last_modified_textview));
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("apps: " + text(screen, R.id.apps_label) + ", selected: " + text(screen, R.id.apps_selected_label)
				+ ", available: " + text(screen, R.id.storage_avail_label)
				+ ", total: " + text(screen, R.id.storage_total_label));

		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out to the display size first, since a view that was
		// never laid out would draw an empty image.
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/appshare.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/appshare.png");
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
