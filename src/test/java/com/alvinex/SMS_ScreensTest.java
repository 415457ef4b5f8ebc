/*
 * Robolectric tests that drive the app's screens against the loopback quotes server: the splash's
 * timed hand-off, the chain from categories to a category's quotes, one quote's details and the
 * favourites, and the retry dialog each screen shows when the network is gone. Robolectric records
 * the activities a screen starts without starting them, so each test takes that intent and builds
 * the next screen from it. The server and its vote counts are shared by every test in the run.
 */
package com.alvinex;

import static com.alvinex.SMS_TestSupport.online;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinex_pull_to_refresh_view.SMS_LoadMoreListView;
import com.google.android.gms.ads.AdView;
import com.obvotix.quotes.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SMS_ScreensTest {

	/**
	 * startServer only starts a server while the quotes.host property is unset, so the first test
	 * starts it and every later test reuses that server and whatever votes it already holds.
	 */
	@Before
	public void setUp() throws Exception {
		SMS_TestSupport.startServer();
	}

	@Test
	public void theSplashOpensTheCategoriesAfterThreeSeconds() {
		// setup() takes the splash through create, start and resume, so its delayed start of the
		// next screen is already queued on the main looper.
		Activity splash = Robolectric.buildActivity(SMS_Splash_Activity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
		// The two idles add up to exactly 3000 ms of looper time: at 2900 ms nothing has started
		// yet, and the extra 100 ms must bring the categories screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SMS_Category_Activity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** The header, the drawer (its icon opens and closes it) and the ad every screen but the splash has. */
	void assertFrame(Activity screen) {
		// A null typeface would mean the header never got its custom font.
		assertNotNull(((TextView) screen.findViewById(R.id.top_header)).getTypeface());
		assertNotNull(((ImageView) screen.findViewById(R.id.top_left_icon)).getDrawable());
		View drawer = screen.findViewById(R.id.share_home_app_layout);
		// The first tap must show the drawer and the second hide it again; isShown is false while
		// the drawer is GONE.
		screen.findViewById(R.id.top_left_icon).performClick();
		assertTrue(drawer.isShown());
		screen.findViewById(R.id.top_left_icon).performClick();
		assertFalse(drawer.isShown());
		assertTrue(screen.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void eachScreenOpensWithItsOwnLayoutAsTheAppOpensIt() throws Exception {
		SMS_Category_Activity categories = Robolectric.buildActivity(SMS_Category_Activity.class).setup().get();
		assertFrame(categories);
		assertTrue(categories.getListView() instanceof SMS_LoadMoreListView);
		// Rows arrive from the server off the main thread, so waitUntil keeps running the looper
		// until the first page of ten is shown, or fails after ten seconds.
		waitUntil(() -> categories.getListView().getCount() == 10);
		// Clicking row 0 records the intent for the quotes list, and the next screen is built from
		// that intent.
		row(categories.getListView(), 0).performClick();

		Intent toList = shadowOf(categories).getNextStartedActivity();
		SMS_List_Activity quotes = Robolectric.buildActivity(SMS_List_Activity.class, toList).setup().get();
		assertFrame(quotes);
		waitUntil(() -> quotes.getListView().getCount() == 10);
		ImageView like = (ImageView) row(quotes.getListView(), 0).findViewById(R.id.sms_like_imageview);
		// The shadow drawable's resource id shows which like icon the row picked for a quote this
		// device has not liked.
		assertEquals(R.drawable.sms_like_logo1, shadowOf(like.getDrawable()).getCreatedFromResId());
		// The tap goes to the quote's text view inside the row, not to the row itself.
		row(quotes.getListView(), 0).findViewById(R.id.sms_list_text).performClick();

		Intent toDetails = shadowOf(quotes).getNextStartedActivity();
		SMS_Details_Activity details = Robolectric.buildActivity(SMS_Details_Activity.class, toDetails).setup().get();
		assertFrame(details);
		// Details opens on position 1 of the 10 quotes the list had loaded.
		assertEquals("1", ((TextView) details.findViewById(R.id.sms_prv_next_count_detail)).getText().toString());
		assertEquals("10", ((TextView) details.findViewById(R.id.sms_total_count_detail)).getText().toString());
		details.findViewById(R.id.sms_fav_layout_drawer).performClick();

		Intent toFavourites = shadowOf(details).getNextStartedActivity();
		SMS_Fav_List_Activity favourites = Robolectric.buildActivity(SMS_Fav_List_Activity.class, toFavourites)
				.setup().get();
		assertFrame(favourites);
		assertTrue(favourites.getListView() instanceof SMS_LoadMoreListView);
	}

	void assertRetryDialog(Activity screen) {
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertEquals(screen.getString(R.string.internet_not_available),
				((TextView) retry.findViewById(R.id.dialog_info)).getText().toString());
		assertEquals(screen.getString(R.string.retry_button),
				((TextView) retry.findViewById(R.id.dialog_agree_button)).getText().toString());
	}

	@Test
	public void offlineTheOtherScreensAskToRetry() throws Exception {
		// The same intent is reused for a second list screen once the device is offline.
		Intent intent = new Intent().putExtra("categoryID", "3").putExtra("categoryNAME", "Life");
		SMS_List_Activity quotes = Robolectric.buildActivity(SMS_List_Activity.class, intent).setup().get();
		// This test's data gives category 3 a single quote, so the list is ready at one row.
		waitUntil(() -> quotes.getListView().getCount() == 1);
		// Going offline only after that first load lets the details screen open with data, so the
		// like tap is what hits the missing network.
		online(false);
		row(quotes.getListView(), 0).findViewById(R.id.sms_list_text).performClick();
		SMS_Details_Activity details = Robolectric
				.buildActivity(SMS_Details_Activity.class, shadowOf(quotes).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.sms_like_imageview_detail).performClick();
		assertRetryDialog(details);
		SMS_List_Activity list = Robolectric.buildActivity(SMS_List_Activity.class, intent).setup().get();
		assertRetryDialog(list);
		// Cancelling the retry dialog must not leave the screen's pd1 progress dialog showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(list.pd1.isShowing());
		SMS_Fav_List_Activity favourites = Robolectric.buildActivity(SMS_Fav_List_Activity.class).setup().get();
		assertRetryDialog(favourites);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertFalse(favourites.pd1.isShowing());
	}
}
