/*
 * Tests a category's quote list against the local server. Each test opens the screen with the
 * extras a category row sends, then checks paging, votes, copy, share and the details intent. Rows
 * are read from SMS_List_Activity's static catlist and voted through its static adapter, so a vote
 * reply updates that shared list. A flag of "1" disables its button and shows the plain drawable;
 * "0" enables it and shows the drawable ending in 1. Device ids keep each test's votes apart on
 * the server.
 */
package com.alvinex;

import static com.alvinex.SMS_TestSupport.device;
import static com.alvinex.SMS_TestSupport.online;
import static com.alvinex.SMS_TestSupport.retryLoadMore;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanix.SMS_QBQueries.QBQueryType;
import com.obvotix.quotes.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMS_List_ActivityTest {

	SMS_List_Activity activity;

	@Before
	public void setUp() throws Exception {
		SMS_TestSupport.startServer();
	}

	/** Opens a category as its row in the category screen does. */
	void open(String categoryID, String categoryName, int rows) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("categoryID", categoryID)
				.putExtra("categoryNAME", categoryName);
		activity = Robolectric.buildActivity(SMS_List_Activity.class, intent).setup().get();
		waitUntil(() -> activity.getListView().getCount() == rows);
	}

	View view(int position, int id) {
		return row(activity.getListView(), position).findViewById(id);
	}

	Map<String, String> quote(int position) {
		return SMS_List_Activity.catlist.get(position);
	}

	void assertButton(int position, int id, boolean done, int drawable) {
		ImageView button = (ImageView) view(position, id);
		// A done vote leaves its button disabled, so enabled must equal !done.
		assertEquals(!done, button.isEnabled());
		assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aCategoryShowsItsQuotesPageByPage() throws Exception {
		open("1", "Motivation", 10);
		assertEquals("Motivation", ((TextView) activity.findViewById(R.id.top_header)).getText().toString());
		assertEquals("Start where you are, use what you have, do what you can.",
				((TextView) view(0, R.id.sms_list_text)).getText().toString());
		assertEquals("0", ((TextView) view(0, R.id.sms_like_count)).getText().toString());
		assertEquals("1", quote(0).get("smsID"));
		// Category 1 has 12 quotes: the first page shows 10, and putting the last row in view
		// appends the remaining 2.
		activity.getListView().setSelection(9);
		waitUntil(() -> activity.getListView().getCount() == 12);
		assertEquals("Hard work beats talent when talent does not work hard.", quote(11).get("sms"));
	}

	@Test
	public void votesComeBackFromTheServerAndLockTheirButton() throws Exception {
		device("list-votes");
		open("3", "Life", 1);
		view(0, R.id.sms_like_imageview).performClick();
		waitUntil(() -> "1".equals(quote(0).get("sms_like_flag")));
		assertEquals("1", quote(0).get("sms_like_count"));
		assertButton(0, R.id.sms_like_imageview, true, R.drawable.sms_like_logo);

		// A dislike after a like moves the vote: dislike becomes flag and count 1, like returns to
		// 0, and the like button is enabled again with sms_like_logo1.
		view(0, R.id.sms_dislike_imageview).performClick();
		waitUntil(() -> "1".equals(quote(0).get("sms_dislike_flag")));
		assertEquals("1", quote(0).get("sms_dislike_count"));
		assertEquals("0", quote(0).get("sms_like_flag"));
		assertEquals("0", quote(0).get("sms_like_count"));
		assertButton(0, R.id.sms_like_imageview, false, R.drawable.sms_like_logo1);
		assertButton(0, R.id.sms_dislike_imageview, true, R.drawable.sms_dislike_logo);

		assertEquals(View.VISIBLE, view(0, R.id.fav_adapter_layout).getVisibility());
		view(0, R.id.sms_fav_imageview).performClick();
		waitUntil(() -> "1".equals(quote(0).get("sms_fav_flag")));
		assertEquals("1", quote(0).get("sms_fav_count"));
		assertEquals("1", ((TextView) view(0, R.id.sms_fav_count)).getText().toString());
	}

	@Test
	public void votesInFlightOnTwoRowsEachReachTheirOwnRow() throws Exception {
		device("list-two-votes");
		open("2", "Friendship", 2);
		// Two votes on different rows are in flight together; each reply must set only its own
		// row's flag.
		view(0, R.id.sms_like_imageview).performClick();
		view(1, R.id.sms_dislike_imageview).performClick();
		waitUntil(() -> "1".equals(quote(0).get("sms_like_flag")) && "1".equals(quote(1).get("sms_dislike_flag")));
		assertEquals("0", quote(0).get("sms_dislike_flag"));
		assertEquals("0", quote(1).get("sms_like_flag"));
	}

	@Test
	public void retryingALoadMoreKeepsTheRowsAlreadyShown() throws Exception {
		open("1", "Motivation", 10);
		retryLoadMore(activity.getListView());
		waitUntil(() -> activity.getListView().getCount() == 12);
		assertEquals("1", quote(0).get("smsID"));
	}

	@Test
	public void anEarlierInstancePagesItsOwnList() throws Exception {
		Intent motivation = new Intent().putExtra("categoryID", "1").putExtra("categoryNAME", "Motivation");
		// The second instance loads category 2 and sets the static category name. The resumed
		// first instance must page category 1 to 12 rows and set the name back to Motivation.
		ActivityController<SMS_List_Activity> first = Robolectric.buildActivity(SMS_List_Activity.class, motivation).setup();
		waitUntil(() -> first.get().getListView().getCount() == 10);
		first.pause().stop();
		ActivityController<SMS_List_Activity> second = Robolectric.buildActivity(SMS_List_Activity.class,
				new Intent().putExtra("categoryID", "2").putExtra("categoryNAME", "Friendship")).setup();
		waitUntil(() -> second.get().getListView().getCount() == 2);
		second.pause().stop().destroy();
		first.restart().resume();
		first.get().getListView().setSelection(9);
		waitUntil(() -> first.get().getListView().getCount() == 12);
		assertEquals("Motivation", SMS_List_Activity.category_NAME_intent);
		assertEquals("12", quote(11).get("smsID"));
	}

	@Test
	public void copyPutsTheQuoteOnTheClipboardAndShareSendsIt() throws Exception {
		open("4", "Love", 1);
		view(0, R.id.sms_copy_imageview).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Love is patient, love is kind.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

		view(0, R.id.sms_share_imagview).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the quote, a blank line, then the store text and link in the form
		// share_app uses.
		assertEquals("Love is patient, love is kind.\n\n" + activity.getString(R.string.sms_share_playstore_link) + "\n"
				+ activity.getString(R.string.sms_share_click_link), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tappingAQuoteOpensItInTheDetails() throws Exception {
		open("2", "Friendship", 2);
		view(1, R.id.sms_list_text).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMS_Details_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("categoryID"));
		// Row 1 of category 2 is quote "14", and its list position 1 is passed so the details
		// screen opens there.
		assertEquals("14", next.getStringExtra("TAG_smsID"));
		assertEquals(1, next.getIntExtra("position", -1));
	}

	/** A reply row with the given flags for like, favourite and dislike. */
	static String replyRow(String id, String like, String fav, String dislike) {
		// Each count equals its flag, so "1" means one vote by this device and "0" none.
		return "{\"smsID\":\"" + id + "\",\"sms\":\"q" + id + "\",\"categoryID\":\"4\",\"categoryName\":\"Love\","
				+ "\"sms_like_count\":\"" + like + "\",\"sms_like_flag\":\"" + like + "\",\"sms_fav_count\":\"" + fav
				+ "\",\"sms_fav_flag\":\"" + fav + "\",\"sms_dislike_count\":\"" + dislike
				+ "\",\"sms_dislike_flag\":\"" + dislike + "\"}";
	}

	@Test
	public void aFlagOfOneLocksItsButtonAndZeroOpensIt() throws Exception {
		open("4", "Love", 1);
		activity.getResultDelegate(QBQueryType.QBQuery_SMS_LIST, "{\"success\":1,\"no_of_record\":2,\"array_sms_list\":["
				+ replyRow("16", "1", "0", "1") + "," + replyRow("90", "0", "1", "0") + "]}");
		// Waits on laid-out children rather than the adapter count, so the rows checked are the
		// ones drawn from this reply. Row 0 has like 1, fav 0 and dislike 1, so like and dislike
		// are locked and fav is open.
		waitUntil(() -> activity.getListView().getChildCount() == 2);
		assertButton(0, R.id.sms_like_imageview, true, R.drawable.sms_like_logo);
		assertButton(0, R.id.sms_fav_imageview, false, R.drawable.sms_fav_logo1);
		assertButton(0, R.id.sms_dislike_imageview, true, R.drawable.sms_dislike_logo);
		assertButton(1, R.id.sms_like_imageview, false, R.drawable.sms_like_logo1);
		assertButton(1, R.id.sms_fav_imageview, true, R.drawable.sms_fav_logo);
		assertButton(1, R.id.sms_dislike_imageview, false, R.drawable.sms_dislike_logo1);
	}

	@Test
	public void aVoteReplyWithAnotherSuccessChangesNothing() throws Exception {
		open("4", "Love", 1);
		HashMap<String, String> before = SMS_List_Activity.catlist.get(0);
		String votes = ",\"sms_like_count\":\"5\",\"sms_like_flag\":\"1\",\"sms_dislike_count\":\"5\","
				+ "\"sms_dislike_flag\":\"1\",\"sms_fav_count\":\"5\",\"sms_fav_flag\":\"1\"}";
		// Like and dislike replies with success 1 and a favourite reply with success 2 must leave
		// catlist entry 0 the same map object. A favourite reply with success 1 must set its fav
		// count to "5".
		SMS_List_Activity.adapter.getResultDelegate(QBQueryType.QBQuery_SMS_LIKE, "{\"success\":1" + votes);
		SMS_List_Activity.adapter.getResultDelegate(QBQueryType.QBQuery_SMS_DISLIKE, "{\"success\":1" + votes);
		SMS_List_Activity.adapter.getResultDelegate(QBQueryType.QBQuery_SMS_FAVOURITE, "{\"success\":2" + votes);
		assertSame(before, SMS_List_Activity.catlist.get(0));
		SMS_List_Activity.adapter.getResultDelegate(QBQueryType.QBQuery_SMS_FAVOURITE, "{\"success\":1" + votes);
		assertEquals("5", quote(0).get("sms_fav_count"));
	}

	@Test
	public void offlineAVoteToastsAndSendsNothing() throws Exception {
		device("list-offline");
		open("5", "Success", 1);
		online(false);
		// Offline, the like only toasts internet_not_available. Reopening online must show the
		// server's like count still "0", the flag not "1" and the button enabled.
		view(0, R.id.sms_like_imageview).performClick();
		assertEquals(activity.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
		online(true);
		open("5", "Success", 1);
		assertEquals("0", quote(0).get("sms_like_count"));
		assertFalse("1".equals(quote(0).get("sms_like_flag")));
		assertTrue(view(0, R.id.sms_like_imageview).isEnabled());
	}
}
