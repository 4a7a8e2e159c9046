/*
 * Checks the share picker. Before each test, four text/plain ACTION_SEND handlers are registered
 * in a scrambled order, and SendShareActivity starts with a title and a message extra. The tests
 * then read the grid's order, pick an app, edit or cancel the message dialog, and check which
 * intent was started and that the screen finishes.
 */
package mobi.rennovik.appshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SendShareActivityTest {
	private SendShareActivity activity;
	private GridView grid;

	/**
	 * Registers one handler for a text/plain ACTION_SEND query. Its package is also installed
	 * (version 1, install time 0), so the handler's ApplicationInfo carries the label.
	 */
	private static void handler(String pkg, String label, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activityName;
		info.activityInfo.applicationInfo = Device.install(pkg, label, "1", 0).applicationInfo;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Before
	public void startWithHandlers() {
		// The handlers are registered as Zeta, WhatsApp, Alpha, Gmail, unlike the expected order,
		// so the test only passes if the activity sorts them.
		handler("com.zeta.chat", "Zeta", "com.zeta.chat.Send");
		handler("com.whatsapp", "WhatsApp", "com.whatsapp.Share");
		handler("com.alpha.notes", "Alpha", "com.alpha.notes.Post");
		handler("com.google.android.gm", "Gmail", "com.google.android.gm.Compose");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendShareActivity.class)
				.putExtra("title", "AppShare: Notes").putExtra("msg", "Have a look at Notes");
		activity = Robolectric.buildActivity(SendShareActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.gv1);
	}

	/**
	 * Each grid item is a HashMap whose title entry holds the app label.
	 */
	@SuppressWarnings("unchecked")
	private String title(int position) {
		return (String) ((HashMap<String, Object>) grid.getAdapter().getItem(position)).get("title");
	}

	@Test
	public void gridListsPreferredAppsFirstThenByPackageAndSharesEditedMessage() {
		// Gmail and WhatsApp lead as preferred apps, then Alpha comes before Zeta because
		// com.alpha.notes sorts before com.zeta.chat.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("Gmail WhatsApp Alpha Zeta", title(0) + " " + title(1) + " " + title(2) + " " + title(3));

		// Position 1 is WhatsApp, so the dialog and the sent intent belong to it.
		grid.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText message = (EditText) dialog.findViewById(R.id.step2et);
		assertEquals("Have a look at Notes", message.getText().toString());
		message.setText("Try Notes!");
		// Idling the main looper runs what the click posted before the started activity is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp/com.whatsapp.Share", sent.getComponent().flattenToString());
		assertEquals("AppShare: Notes", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Try Notes!", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelClosesWithoutSharing() {
		// Position 0 is Gmail. Cancelling its dialog must finish the screen without starting
		// anything, which getNextStartedActivity shows by giving null.
		grid.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void touchOutsideTheGridCloses() {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(R.id.overLinearLayout)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(activity.isFinishing());
	}
}
