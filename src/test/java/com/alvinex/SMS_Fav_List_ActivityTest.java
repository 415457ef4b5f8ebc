package com.alvinex;

import static com.alvinex.SMS_TestSupport.device;
import static com.alvinex.SMS_TestSupport.online;
import static com.alvinex.SMS_TestSupport.row;
import static com.alvinex.SMS_TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvotix.quotes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	View view(int id) {
		return row(activity.getListView(), 0).findViewById(id);
	}

	void delete() {
		view(R.id.sms_delete_imageview).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.sms_delete_job_alert),
				((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
		dialog.findViewById(R.id.dialog_agree_button).performClick();
		assertEquals(0, activity.getListView().getCount());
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
		SMS_Fav_List_Activity again = Robolectric.buildActivity(SMS_Fav_List_Activity.class).setup().get();
		waitUntil(() -> again.findViewById(R.id.no_sms_list).getVisibility() == View.VISIBLE);

		again.onBackPressed();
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
}
