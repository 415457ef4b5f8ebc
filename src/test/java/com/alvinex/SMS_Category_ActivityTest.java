/*
 * Robolectric tests for the category screen against the local quotes server that setUp starts
 * before each test. Most tests use open(), which builds the activity and waits for the ten-row
 * first page. They then drive it through the list's scroll paging, injected replies to
 * getResultDelegate, the drawer, the offline retry dialog and the back key. SMS_LoadMoreListView
 * asks for a page when firstVisibleItem + visibleItemCount reaches the row count. It asks once per
 * count until onLoadMoreComplete, so a page appears only after the last row is in view.
 */
package com.alvinex;

import static com.alvinex.SMS_TestSupport.online;
import static com.alvinex.SMS_TestSupport.retryLoadMore;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.settle;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanix.SMS_QBQueries;
import com.belsanix.SMS_QBQueries.QBQueryType;
import com.belsanix.SMS_Query;
import com.belsanix.SMS_QueryMethod;
import com.obvotix.quotes.R;
import com.syridex.SMS_TransparentProgressDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMS_Category_ActivityTest {

	/**
	 * The server's first page in order; accented names check that non-ASCII text survives the
	 * round trip.
	 */
	static final String[] FIRST_PAGE = { "Motivation", "Friendship", "Life", "Love", "Success", "Wisdom", "Humour",
			"Espérance", "Courage", "Peace" };

	SMS_Category_Activity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		SMS_TestSupport.startServer();
	}

	void open() throws Exception {
		// setup() runs create, start and resume, so the first request is already sent when this
		// returns.
		activity = Robolectric.buildActivity(SMS_Category_Activity.class).setup().get();
		list = activity.getListView();
		waitUntil(() -> list.getCount() == 10);
	}

	String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstPageShowsTheServersCategoriesBehindTheLoader() throws Exception {
		activity = Robolectric.buildActivity(SMS_Category_Activity.class).setup().get();
		// The loader must be the latest dialog right after setup, before waitUntil lets the reply
		// arrive and dismiss it.
		Dialog loader = ShadowDialog.getLatestDialog();
		assertTrue(loader instanceof SMS_TransparentProgressDialog);
		ImageView star = (ImageView) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.sms_loader_star, shadowOf(star.getDrawable()).getCreatedFromResId());
		list = activity.getListView();
		waitUntil(() -> list.getCount() == 10);
		assertFalse(loader.isShowing());
		for (int i = 0; i < 10; i++) {
			assertEquals(FIRST_PAGE[i], activity.catlist.get(i).get("categoryName"));
		}
		assertEquals("Motivation", text(row(list, 0), R.id.sms_category_list_text));
		assertEquals("12", text(row(list, 0), R.id.sms_category_total_text));
		assertEquals("Quotes", ((TextView) activity.findViewById(R.id.top_header)).getText().toString());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		open();
		// Selecting row 9 of 10 puts the last row in view: 9 + 1 >= 10, so the list asks for the
		// next page, which adds one row.
		list.setSelection(9);
		waitUntil(() -> list.getCount() == 11);
		assertEquals("Time", activity.catlist.get(10).get("categoryName"));
		assertEquals(11, activity.count);
	}

	@Test
	public void retryingALoadMoreKeepsTheRowsAlreadyShown() throws Exception {
		open();
		// After retryLoadMore the count must reach 11 with Motivation still first, so a retried
		// page is appended to the rows already shown.
		retryLoadMore(list);
		waitUntil(() -> list.getCount() == 11);
		assertEquals("Motivation", activity.catlist.get(0).get("categoryName"));
	}

	@Test
	public void anEarlierInstancePagesItsOwnList() throws Exception {
		ActivityController<SMS_Category_Activity> first = Robolectric.buildActivity(SMS_Category_Activity.class).setup();
		waitUntil(() -> first.get().getListView().getCount() == 10);
		// The first instance is only stopped, not destroyed, while a second instance loads and is
		// destroyed. The first must then page its own list to 11 rows.
		first.pause().stop();
		ActivityController<SMS_Category_Activity> second = Robolectric.buildActivity(SMS_Category_Activity.class).setup();
		waitUntil(() -> second.get().getListView().getCount() == 10);
		second.pause().stop().destroy();
		first.restart().resume();
		first.get().getListView().setSelection(9);
		waitUntil(() -> first.get().getListView().getCount() == 11);
	}

	@Test
	public void aFailedRequestReturnsNothingFromAnEarlierOne() throws Exception {
		List<NameValuePair> none = new ArrayList<NameValuePair>();
		assertTrue(SMS_Query.performQuery(SMS_QueryMethod.Get, SMS_QBQueries.SMS_CATEGORY_LIST, none).contains("Motivation"));
		// Binding port 0 and closing the socket yields a loopback port with no listener, so the
		// request fails; it must return "" and not the earlier Motivation reply.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals("", SMS_Query.performQuery(SMS_QueryMethod.Get, "http://127.0.0.1:" + closed.getLocalPort() + "/", none));
	}

	/** A first page of rows rows; no_of_record left out when null. */
	void reply(int rows, Integer noOfRecord) throws Exception {
		// Each row reuses the same id, name and count, since these tests only look at how many
		// rows the page holds.
		JSONArray array = new JSONArray();
		for (int i = 0; i < rows; i++) {
			array.put(new JSONObject().put("categoryID", "1").put("categoryName", "C").put("no_of_sms", "1"));
		}
		JSONObject json = new JSONObject().put("success", 1).put("array_category_list", array);
		activity.getResultDelegate(QBQueryType.QBQuery_SMS_CATEGORY_LIST,
				(noOfRecord == null ? json : json.put("no_of_record", noOfRecord)).toString());
		// settle(1200) runs after the reply so any page request it triggers has time to show a
		// dialog.
		settle(1200);
	}

	@Test
	public void pagingStopsAtNoOfRecordAndWithoutIt() throws Exception {
		open();
		// Offline, a request for another page would show the retry dialog instead.
		online(false);
		// With no no_of_record the single row is shown and the loader stays the latest dialog, so
		// no further page was asked for.
		reply(1, null);
		assertEquals(1, list.getCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof SMS_TransparentProgressDialog);
		// With 2 rows and no_of_record 13 the loader is still the latest dialog; with 3 rows and
		// 99 the latest dialog is no longer the loader.
		reply(2, 13);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SMS_TransparentProgressDialog);
		reply(3, 99);
		assertFalse(ShadowDialog.getLatestDialog() instanceof SMS_TransparentProgressDialog);
	}

	@Test
	public void anEmptyOrUnreadableFirstPageShowsTheNoCategoryText() throws Exception {
		open();
		View empty = activity.findViewById(R.id.no_category_list);
		for (String reply : new String[] { "{\"success\":0}", "{\"success\":1}" }) {
			// Each pass first hides the empty view and shows pd1, so each reply must itself reveal
			// the no_category_list text and dismiss the loader.
			empty.setVisibility(View.GONE);
			activity.pd1.show();
			activity.getResultDelegate(QBQueryType.QBQuery_SMS_CATEGORY_LIST, reply);
			assertEquals(View.VISIBLE, empty.getVisibility());
			assertEquals(activity.getString(R.string.no_category_list), ((TextView) empty).getText().toString());
			assertFalse(activity.pd1.isShowing());
		}
	}

	@Test
	public void tappingACategoryOpensItsQuotes() throws Exception {
		open();
		// Row 1 is Friendship, so the intent must carry its id "2" and its name.
		row(list, 1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMS_List_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("categoryID"));
		assertEquals("Friendship", next.getStringExtra("categoryNAME"));
	}

	@Test
	public void theDrawerOpensClosesAndLeadsOn() throws Exception {
		open();
		View drawer = activity.findViewById(R.id.share_home_app_layout);
		activity.findViewById(R.id.top_left_icon).performClick();
		assertTrue(drawer.isShown());
		activity.findViewById(R.id.top_left_icon).performClick();
		assertFalse(drawer.isShown());
		// A swipe from x=10 to x=100 (90 px) leaves the drawer closed; from 10 to 200 (190 px) it
		// opens it.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		assertFalse("a short swipe does nothing", drawer.isShown());
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
		assertTrue(drawer.isShown());

		// Clicking the drawer layout itself starts the category screen again.
		drawer.performClick();
		assertEquals(SMS_Category_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.sms_fav_layout_drawer).performClick();
		assertEquals(SMS_Fav_List_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.share_qoutes_app_layout).performClick();
		// The share item starts a chooser, so the ACTION_SEND intent is read from its
		// EXTRA_INTENT, as built by SMS_share_rate_app.share_app.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.sms_share_playstore_link) + "\n"
				+ activity.getString(R.string.sms_share_click_link), share.getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.rate_us_qoutes_app_layout).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(activity.getString(R.string.sms_share_click_link), rate.getDataString());
	}

	@Test
	public void offlineTheRetryDialogReloadsOnceTheNetworkIsBack() throws Exception {
		online(false);
		activity = Robolectric.buildActivity(SMS_Category_Activity.class).setup().get();
		Dialog retry = ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertEquals(activity.getString(R.string.internet_not_available),
				((TextView) retry.findViewById(R.id.dialog_info)).getText().toString());
		// Agreeing while still offline only toasts and keeps the dialog open; once online, the
		// same button dismisses it and loads the first page.
		retry.findViewById(R.id.dialog_agree_button).performClick();
		assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(retry.isShowing());
		online(true);
		retry.findViewById(R.id.dialog_agree_button).performClick();
		assertFalse(retry.isShowing());
		list = activity.getListView();
		waitUntil(() -> list.getCount() == 10);

		online(false);
		// A second offline load opens a new retry dialog, which the cancel button dismisses.
		activity.first_loading_data_for_category();
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(second.isShowing());
	}

	@Test
	public void backTwiceWithinFiveSecondsLeavesTheApp() throws Exception {
		open();
		// The first press only toasts; the second, straight after, starts a HOME intent and
		// finishes the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.click_back_again_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}
