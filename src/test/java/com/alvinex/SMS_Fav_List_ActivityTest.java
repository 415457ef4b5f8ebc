/*
 * Tests the favourites screen, filled either by favouriting from a category list or by sending
 * SMS_FAVOURITE requests straight to the local server. Each test uses its own device id, so row
 * counts start from a known empty set. delete() checks the confirmation dialog and that the row
 * goes before any reply. The tests cover vote replies arriving after a delete, load-more retries,
 * two instances and an unreadable first page.
 */
package com.alvinex;

import static com.alvinex.SMS_TestSupport.device;
import static com.alvinex.SMS_TestSupport.online;
import static com.alvinex.SMS_TestSupport.retryLoadMore;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belsanix.SMS_QBQueries;
import com.belsanix.SMS_Query;
import com.belsanix.SMS_QueryMethod;
import com.obvotix.quotes.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMS_Fav_List_ActivityTest {

	SMS_Fav_List_Activity activity;

	@Before
	public void setUp() throws Exception {
		SMS_TestSupport.startServer();
	}

	/** Favourites the quote at position in a category, then opens the favourites from the drawer. */
	void favouriteAndOpen(String categoryID, int position, int rows) throws Exception {
		Intent intent = new Intent().putExtra("categoryID", categoryID).putExtra("categoryNAME", "Any");
		SMS_List_Activity list = Robolectric.buildActivity(SMS_List_Activity.class, intent).setup().get();
		waitUntil(() -> list.getListView().getCount() == rows);
		row(list.getListView(), position).findViewById(R.id.sms_fav_imageview).performClick();
		waitUntil(() -> "1".equals(SMS_List_Activity.catlist.get(position).get("sms_fav_flag")));
		list.findViewById(R.id.sms_fav_layout_drawer).performClick();
		activity = Robolectric.buildActivity(SMS_Fav_List_Activity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		waitUntil(() -> activity.getListView().getCount() == 1);
	}

	/** Favourites quotes first to last of the first category for this device, through the server. */
	static void favourite(String deviceID, int first, int last) {
		// The favourites are sent directly through SMS_Query under deviceID, so each id from first
		// to last inclusive becomes one favourite of category 1.
		device(deviceID);
		for (int id = first; id <= last; id++) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("quote_device_id", deviceID));
			params.add(new BasicNameValuePair("categoryID", "1"));
			params.add(new BasicNameValuePair("quoteID", String.valueOf(id)));
			SMS_Query.performQuery(SMS_QueryMethod.Get, SMS_QBQueries.SMS_FAVOURITE, params);
		}
	}

	ActivityController<SMS_Fav_List_Activity> open(int rows) throws Exception {
		// Built without an intent, as the drawer item starts it; the list must reach exactly rows
		// entries.
		ActivityController<SMS_Fav_List_Activity> screen = Robolectric.buildActivity(SMS_Fav_List_Activity.class).setup();
		activity = screen.get();
		waitUntil(() -> activity.getListView().getCount() == rows);
		return screen;
	}

	View view(int id) {
		return row(activity.getListView(), 0).findViewById(id);
	}

	void delete() {
		int rows = activity.getListView().getCount();
		view(R.id.sms_delete_imageview).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.sms_delete_job_alert),
				((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
		dialog.findViewById(R.id.dialog_agree_button).performClick();
		// The row count must drop by one as soon as the dialog is agreed to, before any server
		// reply and even when offline.
		assertEquals(rows - 1, activity.getListView().getCount());
	}

	@Test
	public void favouritesListVoteDeleteAndBack() throws Exception {
		device("favourites");
		favouriteAndOpen("2", 0, 2);
		assertEquals(activity.getString(R.string.sms_favorite_header),
				((TextView) activity.findViewById(R.id.top_header)).getText().toString());
		assertEquals("A friend is someone who knows the song in your heart.",
				((TextView) view(R.id.sms_list_text)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.delete_adapter_layout).getVisibility());
		view(R.id.sms_dislike_imageview).performClick();
		waitUntil(() -> "1".equals(SMS_Fav_List_Activity.catlist.get(0).get("sms_dislike_flag")));

		delete();
		waitUntil(() -> activity.getString(R.string.delete_successfully_toast)
				.equals(ShadowToast.getTextOfLatestToast()));
		// A fresh instance reloads from the server and shows the no_sms_list text, which proves
		// the delete reached the server.
		SMS_Fav_List_Activity again = Robolectric.buildActivity(SMS_Fav_List_Activity.class).setup().get();
		waitUntil(() -> again.findViewById(R.id.no_sms_list).getVisibility() == View.VISIBLE);

		again.onBackPressed();
		// Back from favourites starts the category screen and finishes this one.
		assertEquals(SMS_Category_Activity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void deletingOfflineStillRemovesTheRow() throws Exception {
		device("favourites-offline");
		favouriteAndOpen("2", 1, 2);
		online(false);
		delete();
		assertEquals(activity.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoteReplyFindsItsQuoteAfterADelete() throws Exception {
		favourite("favourites-vote-delete", 1, 2);
		open(2);
		// The like is sent for row 1, smsID "2"; deleting row 0 before the reply moves that quote
		// to index 0. The reply must still set its flag there, so it is matched by quote and not
		// by position.
		row(activity.getListView(), 1).findViewById(R.id.sms_like_imageview).performClick();
		delete();
		waitUntil(() -> "1".equals(SMS_Fav_List_Activity.catlist.get(0).get("sms_like_flag")));
		assertEquals("2", SMS_Fav_List_Activity.catlist.get(0).get("smsID"));
	}

	@Test
	public void retryingALoadMoreKeepsTheRowsAlreadyShown() throws Exception {
		// Eleven favourites give a first page of ten; after the retry the list must hold eleven
		// rows with smsID "1" still first.
		favourite("favourites-eleven", 1, 11);
		open(10);
		retryLoadMore(activity.getListView());
		waitUntil(() -> activity.getListView().getCount() == 11);
		assertEquals("1", SMS_Fav_List_Activity.catlist.get(0).get("smsID"));
	}

	@Test
	public void anEarlierInstanceDeletesFromItsOwnList() throws Exception {
		favourite("favourites-two-screens", 1, 1);
		ActivityController<SMS_Fav_List_Activity> first = open(1);
		first.pause().stop();
		open(1).pause().stop().destroy();
		// After a second instance is opened and destroyed, delete() on the resumed first instance
		// must still shrink that instance's own list.
		activity = first.restart().resume().get();
		delete();
	}

	@Test
	public void anUnreadableFirstPageEndsTheLoad() throws Exception {
		device("favourites-none");
		activity = Robolectric.buildActivity(SMS_Fav_List_Activity.class).setup().get();
		waitUntil(() -> !activity.pd1.isShowing());
		// The initial load is waited out, the empty view is hidden and pd1 is shown again, so the
		// reply with success 1 and no array must itself reveal no_sms_list and dismiss the loader.
		activity.findViewById(R.id.no_sms_list).setVisibility(View.GONE);
		activity.pd1.show();
		activity.getResultDelegate(SMS_QBQueries.QBQueryType.QBQuery_SMS_FAV_LIST, "{\"success\":1}");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_sms_list).getVisibility());
		assertFalse(activity.pd1.isShowing());
	}
}
