/*
 * Supplies ViewPager pages, one for each message map, and each page shows the message text and a
 * counter of its place in the list. instantiateItem inflates a page, fills it and adds it to the
 * pager itself. destroyItem removes that page. isViewFromObject matches a page by identity,
 * because the returned key object is the page view itself.
 */
package com.brarorix;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvotix.quotes.R;
import com.syridex.SMS_MyTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SMS_details_Adapter extends PagerAdapter {

	Context context;

	LayoutInflater inflater;

	ArrayList<HashMap<String, String>> itemsArrayList;
	HashMap<String, String> resultp = new HashMap<String, String>();

	public SMS_details_Adapter(Context context, ArrayList<HashMap<String, String>> itemsArrayList) {
		this.context = context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public int getCount() {
		return itemsArrayList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast requires the root of sms_details_custom to be a RelativeLayout, otherwise it
		// throws.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the view is added only by the explicit addView call below.
		View itemView = inflater.inflate(R.layout.sms_details_custom, container, false);

		resultp = itemsArrayList.get(position);
		SMS_MyTextView sms_detail_textview = (SMS_MyTextView) itemView.findViewById(R.id.sms_detail_textview);

		SMS_MyTextView sms_prv_next_count_detail = (SMS_MyTextView) itemView.findViewById(R.id.sms_prv_next_count_detail);
		SMS_MyTextView sms_total_count_detail = (SMS_MyTextView) itemView.findViewById(R.id.sms_total_count_detail);

		String sms = resultp.get("sms");

		sms_detail_textview.setText(sms);

		// Shows a one-based index against the total: position 0 of a 5-item list reads 1 and 5.
		sms_prv_next_count_detail.setText(String.valueOf(position + 1));
		sms_total_count_detail.setText(String.valueOf(itemsArrayList.size()));

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}
}
