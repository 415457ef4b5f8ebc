package com.syridex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvotix.quotes.R;

/**
 * The drawer's "Share app" and "Rate us" items.
 */
public class SMS_share_rate_app {

	Activity activity;

	public SMS_share_rate_app(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the store text and the app's link through a chooser.
	 */
	public void share_app() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String sharebody = activity.getString(R.string.sms_share_playstore_link) + "\n"
				+ activity.getString(R.string.sms_share_click_link);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.sms_share_subject_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
		activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Opens the app's store page.
	 */
	public void rate_us() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.sms_share_click_link))));
	}

}
