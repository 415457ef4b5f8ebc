/*
 * Walks from a category's quote list into the details screen on the same data the list loaded,
 * against the local server. The pager and its prev/next buttons move through that category's
 * quotes with a 1-based counter. Votes sent from the details screen must update the matching entry
 * of SMS_List_Activity's static catlist even after the user has moved on.
 */
package com.alvinex;

import static com.alvinex.SMS_TestSupport.device;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvotix.quotes.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMS_Details_ActivityTest {

	SMS_Details_Activity activity;

	@Before
	public void setUp() throws Exception {
		SMS_TestSupport.startServer();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailsMoveThroughTheCategoryAndVotesReachTheList() throws Exception {
		// device("details") gives the votes below their own device id, so replies start from no
		// earlier votes.
		device("details");
		Intent intent = new Intent().putExtra("categoryID", "2").putExtra("categoryNAME", "Friendship");
		SMS_List_Activity list = Robolectric.buildActivity(SMS_List_Activity.class, intent).setup().get();
		waitUntil(() -> list.getListView().getCount() == 2);
		row(list.getListView(), 1).findViewById(R.id.sms_list_text).performClick();
		// The details screen is built from the intent the list row started, so it opens at the
		// tapped position 1.
		activity = Robolectric.buildActivity(SMS_Details_Activity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals("Friendship", text(R.id.top_header));
		// The counter is 1-based: position 1 of 2 shows "2" of "2".
		assertEquals("2", text(R.id.sms_prv_next_count_detail));
		assertEquals("2", text(R.id.sms_total_count_detail));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		List<String> pages = new ArrayList<String>();
		// The pager's laid-out children include the current page and its neighbours, so the quote
		// is looked up among all of them.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(((TextView) ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.sms_detail_textview)).getText()
					.toString());
		}
		assertTrue(pages.contains("Friendship doubles our joy and divides our grief."));

		activity.findViewById(R.id.sms_prv_button).performClick();
		assertEquals("1", text(R.id.sms_prv_next_count_detail));
		activity.findViewById(R.id.sms_copy_imageview_detail).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("A friend is someone who knows the song in your heart.",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		activity.findViewById(R.id.sms_next_button).performClick();
		assertEquals("2", text(R.id.sms_prv_next_count_detail));

		// Votes on the second quote, then moves back before the replies come.
		activity.findViewById(R.id.sms_like_imageview_detail).performClick();
		activity.findViewById(R.id.sms_fav_imageview_detail).performClick();
		// Moving back before the replies arrive makes quote 0 current, yet the flags must land on
		// catlist entry 1 and leave entry 0 at "0".
		activity.findViewById(R.id.sms_prv_button).performClick();
		waitUntil(() -> "1".equals(SMS_List_Activity.catlist.get(1).get("sms_like_flag"))
				&& "1".equals(SMS_List_Activity.catlist.get(1).get("sms_fav_flag")));
		assertEquals("0", SMS_List_Activity.catlist.get(0).get("sms_like_flag"));
		assertEquals("0", SMS_List_Activity.catlist.get(0).get("sms_fav_flag"));
		activity.findViewById(R.id.sms_next_button).performClick();
		// Back on the second quote, the like count shows the server's 1 and the like button is
		// disabled.
		assertEquals("1", text(R.id.sms_like_count_detail));
		assertFalse(activity.findViewById(R.id.sms_like_imageview_detail).isEnabled());
	}
}
