/*
 * Boots the app under Robolectric and prints the category screen as text. The quotes server starts
 * first and its port goes into quotes.host, so the screens' requests reach it. The launcher then
 * runs, simulated time passes, the category screen is built from the intent the launcher started,
 * and the looper is pumped until rows or the empty text appear.
 */
package com.alvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obvotix.quotes.R;
import com.obvotix.quotes_server.SMS_Quotes_Server;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: Robolectric is the Android host that starts the manifest's
 * launcher, against the quotes server's replacement on the data file -Dquotes.data names, and
 * this prints what the category screen shows. Run: mvn -q test -Dtest=SMS_Start
 */
@RunWith(RobolectricTestRunner.class)
public class SMS_Start {

	@Test
	public void start() throws Exception {
		int port = new SMS_Quotes_Server(System.getProperty("quotes.data", "stubs/quotes.txt")).start(0);
		System.setProperty("quotes.host", "http://127.0.0.1:" + port + "/");

		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Three seconds of simulated main-looper time let any delayed work the launcher posted run
		// before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		SMS_Category_Activity screen = Robolectric.buildActivity(SMS_Category_Activity.class, next).setup().get();

		View empty = screen.findViewById(R.id.no_category_list);
		// Polls at most 1000 times, 10 ms apart (about ten seconds), idling the looper each pass
		// so posted results arrive; it stops once an adapter is set or the empty view shows.
		for (int i = 0; i < 1000 && screen.getListAdapter() == null && empty.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(((TextView) screen.findViewById(R.id.top_header)).getText());
		if (empty.getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) empty).getText());
		}
		ListAdapter rows = screen.getListAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// A null convertView asks the adapter for a fresh row, not a recycled one.
			View row = rows.getView(i, null, screen.getListView());
			System.out.println("  " + ((TextView) row.findViewById(R.id.sms_category_list_text)).getText() + " ("
					+ ((TextView) row.findViewById(R.id.sms_category_total_text)).getText() + ")");
		}
	}

}
