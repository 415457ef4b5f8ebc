/*
 * Binds a list of message rows, each a string map, to list item views with like, favourite,
 * dislike, copy, share and read-more controls. getView reads one row's map, sets icons and counts
 * from its flags, and attaches click handlers. The vote handlers send a GET query with the device
 * ID, category ID and message ID through SMS_Query.performQueryAsync, passing a per-row delegate
 * from delegate_for. When a reply arrives, that delegate stores the row index in pos and hands off
 * to getResultDelegate. getResultDelegate rebuilds the row map from the reply, writes it into
 * SMS_List_Activity.catlist and refreshes SMS_List_Activity.adapter; resultp is scratch state
 * shared by getView and the reply handling.
 */
package com.brarorix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvotix.quotes.R;
import com.alvinex.SMS_Details_Activity;
import com.alvinex.SMS_List_Activity;
import com.syridex.SMS_MyTextView;
import com.belsanix.SMS_QBQueries;
import com.belsanix.SMS_QBQueries.QBQueryType;
import com.belsanix.SMS_Query;
import com.belsanix.SMS_QueryMethod;
import com.belsanix.SMS_ResultDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The adapter is its own result delegate as well, so getResultDelegate can be reached directly or
 * through the wrappers from delegate_for; only the wrappers set pos before it runs.
 */
public class SMS_list_adapter extends BaseAdapter implements SMS_ResultDelegate {

	/**
	 * Used for inflating, system services, toasts and starting the details and share activities
	 * from row clicks.
	 */
	Context context;

	/**
	 * One map per row. getView calls toString or length on sms and all three flag values, so each
	 * row must hold them non-null or binding throws.
	 */
	ArrayList<HashMap<String, String>> itemsArrayList;
	/**
	 * Static, so every instance shares the inflater set by the most recent constructor call.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Scratch reference to a row map, reassigned by every getView call and every handled reply; it
	 * does not keep any row between calls.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	/**
	 * Index of the row whose vote reply is being handled; delegate_for sets it, so each reply is
	 * written to the row that was tapped.
	 */
	int pos = 0;

	/**
	 * Stores the caller's list reference as is, so later changes to that list show after the next
	 * notifyDataSetChanged.
	 */
	public SMS_list_adapter(Context c,
			ArrayList<HashMap<String, String>> itemsArrayList) {

		this.itemsArrayList = itemsArrayList;
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return itemsArrayList.size();
	}

	/**
	 * Returns the position itself, not the row map; callers that need the data must index
	 * itemsArrayList.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every view and listener on each call, recycled rows included, so no icon state or
	 * handler from a previously shown row survives.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh Holder per call that is never stored on the row view, so every bind repeats all
		// the findViewById lookups.
		final Holder holder = new Holder();

		View rowView = convertView;
		// A recycled convertView is reused unchanged; only a null one is inflated.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.sms_activity_sms_list, null);
		}

		resultp = itemsArrayList.get(position);

		holder.sms_list_text = (SMS_MyTextView) rowView
				.findViewById(R.id.sms_list_text);

		holder.sms_read_more_text_view = (SMS_MyTextView) rowView
				.findViewById(R.id.sms_read_more_text_view);

		holder.sms_like_count = (SMS_MyTextView) rowView
				.findViewById(R.id.sms_like_count);

		holder.sms_fav_count = (SMS_MyTextView) rowView
				.findViewById(R.id.sms_fav_count);

		holder.sms_dislike_count = (SMS_MyTextView) rowView
				.findViewById(R.id.sms_dislike_count);

		holder.sms_share_imagview = (ImageView) rowView
				.findViewById(R.id.sms_share_imagview);

		holder.sms_like_imageview = (ImageView) rowView
				.findViewById(R.id.sms_like_imageview);

		holder.sms_fav_imageview = (ImageView) rowView
				.findViewById(R.id.sms_fav_imageview);

		holder.sms_dislike_imageview = (ImageView) rowView
				.findViewById(R.id.sms_dislike_imageview);

		holder.sms_copy_imageview = (ImageView) rowView
				.findViewById(R.id.sms_copy_imageview);

		holder.fav_adapter_layout = (LinearLayout) rowView
				.findViewById(R.id.fav_adapter_layout);

		holder.fav_adapter_layout.setVisibility(View.VISIBLE);

		holder.myClipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		final String TAG_smsID = resultp.get("smsID");
		final String TAG_sms = resultp.get("sms");
		final String TAG_categoryID = resultp.get("categoryID");
		final String TAG_sms_like_count = resultp.get("sms_like_count");
		final String TAG_sms_like_flag = resultp.get("sms_like_flag");
		final String TAG_sms_fav_count = resultp.get("sms_fav_count");
		final String TAG_sms_fav_flag = resultp.get("sms_fav_flag");
		final String TAG_sms_dislike_count = resultp.get("sms_dislike_count");
		final String TAG_sms_dislike_flag = resultp.get("sms_dislike_flag");

		// Sent as quote_device_id with every vote request, alongside the trimmed category and
		// message IDs.
		final String android_device_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A flag of exactly "1" disables the button and shows sms_like_logo; any other value, such
		// as "0", enables it with sms_like_logo1. The fav and dislike flags follow the same rule.
		if (TAG_sms_like_flag.toString().equals("1")) {

			holder.sms_like_imageview.setClickable(false);
			holder.sms_like_imageview.setEnabled(false);
			holder.sms_like_imageview
					.setImageResource(R.drawable.sms_like_logo);
		} else {
			holder.sms_like_imageview.setClickable(true);
			holder.sms_like_imageview.setEnabled(true);
			holder.sms_like_imageview
					.setImageResource(R.drawable.sms_like_logo1);
		}

		if (TAG_sms_fav_flag.toString().equals("1")) {

			holder.sms_fav_imageview.setClickable(false);
			holder.sms_fav_imageview.setEnabled(false);
			holder.sms_fav_imageview
					.setImageResource(R.drawable.sms_fav_logo);
		} else {
			holder.sms_fav_imageview.setClickable(true);
			holder.sms_fav_imageview.setEnabled(true);
			holder.sms_fav_imageview
					.setImageResource(R.drawable.sms_fav_logo1);
		}

		if (TAG_sms_dislike_flag.toString().equals("1")) {

			holder.sms_dislike_imageview.setClickable(false);
			holder.sms_dislike_imageview.setEnabled(false);
			holder.sms_dislike_imageview
					.setImageResource(R.drawable.sms_dislike_logo);
		} else {
			holder.sms_dislike_imageview.setClickable(true);
			holder.sms_dislike_imageview.setEnabled(true);
			holder.sms_dislike_imageview
					.setImageResource(R.drawable.sms_dislike_logo1);
		}

		holder.sms_list_text.setText(TAG_sms);
		holder.sms_like_count.setText(TAG_sms_like_count);
		holder.sms_fav_count.setText(TAG_sms_fav_count);
		holder.sms_dislike_count.setText(TAG_sms_dislike_count);

		// Text of 100 characters or more shows the read-more link: 99 characters hides it, 100
		// shows it.
		if (TAG_sms.length() >= 100) {

			holder.sms_read_more_text_view.setVisibility(View.VISIBLE);

		} else {

			holder.sms_read_more_text_view.setVisibility(View.GONE);
		}

		holder.sms_read_more_text_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Forwards to the text's own click handler, so tapping read-more and tapping the
				// text both open the details screen.
				holder.sms_list_text.performClick();
			}
		});

		holder.sms_list_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The details screen receives the trimmed category and message IDs and this row's
				// list position.
				Intent i = new Intent(context, SMS_Details_Activity.class);
				i.putExtra("categoryID", TAG_categoryID.toString().trim());
				i.putExtra("TAG_smsID", TAG_smsID.toString().trim());
				i.putExtra("position", position);
				context.startActivity(i);

			}
		});

		holder.sms_like_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button is disabled and shown as voted before the connectivity check. If
				// offline, nothing is sent, yet the button stays disabled until getView rebinds
				// this row from its unchanged flag.
				holder.sms_like_imageview.setClickable(false);
				holder.sms_like_imageview.setEnabled(false);
				holder.sms_like_imageview
						.setImageResource(R.drawable.sms_like_logo);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quote_device_id",
						android_device_id));
				params.add(new BasicNameValuePair("categoryID", TAG_categoryID
						.toString().trim()));
				params.add(new BasicNameValuePair("quoteID", TAG_smsID
						.toString().trim()));

				if (isOnline()) {

					// The reply goes to the wrapper for this position rather than to the adapter,
					// so pos names the tapped row when getResultDelegate runs.
					SMS_Query.performQueryAsync(context,
							SMS_QueryMethod.Get, SMS_QBQueries.SMS_LIKE,
							params, delegate_for(position),
							SMS_QBQueries.QBQueryType.QBQuery_SMS_LIKE);
				}

			}
		});

		holder.sms_fav_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same order as the like handler: the button is locked first, and the request is
				// sent only when online.
				holder.sms_fav_imageview.setClickable(false);
				holder.sms_fav_imageview.setEnabled(false);
				holder.sms_fav_imageview
						.setImageResource(R.drawable.sms_fav_logo);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quote_device_id",
						android_device_id));
				params.add(new BasicNameValuePair("categoryID", TAG_categoryID
						.toString().trim()));
				params.add(new BasicNameValuePair("quoteID", TAG_smsID
						.toString().trim()));

				if (isOnline()) {

					SMS_Query.performQueryAsync(context,
							SMS_QueryMethod.Get, SMS_QBQueries.SMS_FAVOURITE,
							params, delegate_for(position),
							SMS_QBQueries.QBQueryType.QBQuery_SMS_FAVOURITE);
				}
			}
		});

		holder.sms_dislike_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Locked before sending, like the other vote buttons; the reply is handled by the
				// same branch rules as a like.
				holder.sms_dislike_imageview.setClickable(false);
				holder.sms_dislike_imageview.setEnabled(false);
				holder.sms_dislike_imageview
						.setImageResource(R.drawable.sms_dislike_logo);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quote_device_id",
						android_device_id));
				params.add(new BasicNameValuePair("categoryID", TAG_categoryID
						.toString().trim()));
				params.add(new BasicNameValuePair("quoteID", TAG_smsID
						.toString().trim()));

				if (isOnline()) {

					SMS_Query.performQueryAsync(context,
							SMS_QueryMethod.Get, SMS_QBQueries.SMS_DISLIKE,
							params, delegate_for(position),
							SMS_QBQueries.QBQueryType.QBQuery_SMS_DISLIKE);
				}
			}
		});

		holder.sms_copy_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies the text currently shown, which getView set from the row's sms value.
				String text = holder.sms_list_text.getText().toString();
				holder.myClip = ClipData.newPlainText("text", text);
				holder.myClipboard.setPrimaryClip(holder.myClip);
				Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT)
						.show();
			}
		});

		holder.sms_share_imagview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				String play_store_content = context.getResources().getString(R.string.sms_share_playstore_link);

				String play_store_link = context.getResources().getString(R.string.sms_share_click_link);

				// The body is the message, a blank line, then the two string resources on separate
				// lines.
				String sharebody = TAG_sms + "\n\n" + play_store_content + "\n" + play_store_link;

				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						context.getResources().getString(R.string.sms_share_subject_name));

				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						sharebody);
				context.startActivity(Intent.createChooser(sharingIntent,
						"Share via"));

			}
		});

		return rowView;
	}

	/**
	 * Groups one row's views and the clipboard objects so the listeners created in a single
	 * getView call can reach them.
	 */
	public class Holder {

		SMS_MyTextView sms_list_text, sms_read_more_text_view, sms_like_count,
				sms_fav_count, sms_dislike_count;

		ClipboardManager myClipboard;
		ClipData myClip;

		ImageView sms_share_imagview, sms_like_imageview, sms_fav_imageview,
				sms_dislike_imageview, sms_copy_imageview;

		LinearLayout fav_adapter_layout;

	}

	// Replaces the row at pos with the counts and flags returned by the server
	@Override
	public void getResultDelegate(QBQueryType _QueryType, String result) {

		// A like reply is applied only when success is 2. Both like and dislike counts and flags
		// are taken from the reply, while the fav values are copied from the current row.
		if (QBQueryType.QBQuery_SMS_LIKE.equals(_QueryType)) {

			try {

				// A parse error or missing key falls into the empty catch, leaving the row
				// unchanged with its button still disabled.
				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");

				if (success == 2) {

					final String dislike_count = json
							.getString("sms_dislike_count");
					final String like_count = json.getString("sms_like_count");
					final String like_flag = json.getString("sms_like_flag");
					final String dislike_flag = json
							.getString("sms_dislike_flag");

					// Reads the old row from itemsArrayList but writes the new map into
					// SMS_List_Activity.catlist at the same index; a new map is built instead of
					// editing the old one.
					resultp = itemsArrayList.get(pos);
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("smsID", resultp.get("smsID"));
					map.put("sms", resultp.get("sms"));
					map.put("categoryID", resultp.get("categoryID"));

					map.put("sms_like_count", like_count);
					map.put("sms_like_flag", like_flag);

					map.put("sms_fav_count", resultp.get("sms_fav_count"));
					map.put("sms_fav_flag", resultp.get("sms_fav_flag"));

					map.put("sms_dislike_count", dislike_count);
					map.put("sms_dislike_flag", dislike_flag);

					SMS_List_Activity.catlist.set(pos, map);

					// This makes getView rebind the row, which then takes its button states from
					// the new flags.
					SMS_List_Activity.adapter.notifyDataSetChanged();

				}
			} catch (Exception e) {

			}
		}

		if (QBQueryType.QBQuery_SMS_FAVOURITE.equals(_QueryType)) {

			try {
				JSONObject json = new JSONObject(result);
				final int success = json.getInt("success");

				// Favourite replies are applied only when success is 1, unlike the value 2 checked
				// for like and dislike; only the fav count and flag come from the reply.
				if (success == 1) {

					final String fav_count = json.getString("sms_fav_count");
					final String fav_flag = json.getString("sms_fav_flag");

					resultp = itemsArrayList.get(pos);
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("smsID", resultp.get("smsID"));
					map.put("sms", resultp.get("sms"));
					map.put("categoryID", resultp.get("categoryID"));

					map.put("sms_like_count", resultp.get("sms_like_count"));
					map.put("sms_like_flag", resultp.get("sms_like_flag"));

					map.put("sms_fav_count", fav_count);
					map.put("sms_fav_flag", fav_flag);

					map.put("sms_dislike_count",
							resultp.get("sms_dislike_count"));
					map.put("sms_dislike_flag", resultp.get("sms_dislike_flag"));

					SMS_List_Activity.catlist.set(pos, map);

					SMS_List_Activity.adapter.notifyDataSetChanged();
				}

			} catch (Exception e) {

			}
		}

		// Handled exactly like a like reply: success must be 2, and both like and dislike values
		// are replaced from the reply.
		if (QBQueryType.QBQuery_SMS_DISLIKE.equals(_QueryType)) {

			try {

				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");

				if (success == 2) {

					final String dislike_count = json
							.getString("sms_dislike_count");
					final String like_count = json.getString("sms_like_count");
					final String like_flag = json.getString("sms_like_flag");
					final String dislike_flag = json
							.getString("sms_dislike_flag");

					resultp = itemsArrayList.get(pos);
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("smsID", resultp.get("smsID"));
					map.put("sms", resultp.get("sms"));
					map.put("categoryID", resultp.get("categoryID"));

					map.put("sms_like_count", like_count);
					map.put("sms_like_flag", like_flag);

					map.put("sms_fav_count", resultp.get("sms_fav_count"));
					map.put("sms_fav_flag", resultp.get("sms_fav_flag"));

					map.put("sms_dislike_count", dislike_count);
					map.put("sms_dislike_flag", dislike_flag);

					SMS_List_Activity.catlist.set(pos, map);

					SMS_List_Activity.adapter.notifyDataSetChanged();

				}
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void postResultDelegate(QBQueryType _QueryType, String result) {

	}

	/**
	 * The delegate for a vote on the row at position: pos is set to that row when its reply
	 * arrives.
	 */
	SMS_ResultDelegate delegate_for(final int position) {
		return new SMS_ResultDelegate() {
			@Override
			public void getResultDelegate(QBQueryType _QueryType, String result) {
				// Set right before forwarding, so getResultDelegate reads this row's index instead
				// of the default 0 or an index left by an earlier reply.
				pos = position;
				SMS_list_adapter.this.getResultDelegate(_QueryType, result);
			}

			@Override
			public void postResultDelegate(QBQueryType _QueryType, String result) {
			}
		};
	}

	/**
	 * Returns true only when there is an active network that is both connected and available;
	 * otherwise it shows the no-internet toast and returns false.
	 */
	public boolean isOnline() {
		boolean isOnlineStatus = false;
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null || netInfo.isConnected() == false
				|| netInfo.isAvailable() == false) {
			// The toast is guarded so that a failure to show it still returns false.
			try {
				Toast.makeText(context, R.string.internet_not_available,
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {

			}
			isOnlineStatus = false;
		} else {

			isOnlineStatus = true;
		}

		return isOnlineStatus;
	}

}
