/*
 * Binds a list of category maps to rows that show each category's name and message count, and
 * opens SMS_List_Activity for the tapped category. getView reads the map at the row's position
 * into resultp, fills two text views, and attaches a click listener that sends the category's id
 * and name as intent extras.
 */
package com.brarorix;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvotix.quotes.R;
import com.alvinex.SMS_List_Activity;
import com.syridex.SMS_MyTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SMS_category_list_adapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> itemsArrayList;
	HashMap<String, String> resultp = new HashMap<String, String>();
	/**
	 * Static, so every instance shares it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public SMS_category_list_adapter(Context ctx, ArrayList<HashMap<String, String>> itemsArrayList) {
		this.itemsArrayList = itemsArrayList;
		context = ctx;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return itemsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map; callers that need the data must index
		// itemsArrayList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		SMS_MyTextView sms_category_list_text, sms_category_total_text;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View rowView = convertView;

		if (rowView == null) {
			// Inflates only when no recycled row is passed in. A reused row keeps its old listener
			// until setOnClickListener below replaces it.
			rowView = inflater.inflate(R.layout.sms_activity_category_list, null);
		}
		resultp = itemsArrayList.get(position);
		holder.sms_category_list_text = (SMS_MyTextView) rowView.findViewById(R.id.sms_category_list_text);
		holder.sms_category_total_text = (SMS_MyTextView) rowView.findViewById(R.id.sms_category_total_text);

		// json first key value
		final String categoryID = resultp.get("categoryID");
		// Each map must hold categoryName and no_of_sms, because the toString calls below throw on
		// a missing key.
		final String categoryName = resultp.get("categoryName");
		String no_of_sms = resultp.get("no_of_sms");


		holder.sms_category_list_text.setText(categoryName.toString().trim());
		holder.sms_category_total_text.setText(no_of_sms.toString().trim());
	

		// categoryID and categoryName are captured on each bind, so a recycled row sends the
		// values of its current item.
		rowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SMS_List_Activity.class);
				intent.putExtra("categoryID", categoryID.toString().trim());
				// The extra key is categoryNAME while the map key is categoryName; the receiving
				// activity must read categoryNAME.
				intent.putExtra("categoryNAME", categoryName.toString().trim());
				context.startActivity(intent);
			}
		});

		return rowView;
	}
}
