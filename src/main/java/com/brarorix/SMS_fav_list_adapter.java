/*
 * Shows favorite messages as rows with like, dislike, copy, share and delete actions, and writes
 * server replies back into the list. getView fills a row from its map, enables or disables each
 * vote icon from its flag, and wires click handlers that send async queries through SMS_Query once
 * isOnline passes. Vote replies go through delegate_for, which finds the quote's current row and
 * stores it in pos. getResultDelegate then rebuilds that row's map in
 * SMS_Fav_List_Activity.catlist and refreshes SMS_Fav_List_Activity.adapter. Delete replies come
 * straight to this adapter and only produce a toast.
 */
package com.brarorix;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvotix.quotes.R;
import com.alvinex.SMS_Fav_List_Activity;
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
 * Implements SMS_ResultDelegate so delete replies can come to it directly, while vote replies
 * arrive through the wrapper from delegate_for.
 */
public class SMS_fav_list_adapter extends BaseAdapter implements SMS_ResultDelegate {

	Context context;
	ArrayList<HashMap<String, String>> itemsArrayList;
	HashMap<String, String> resultp = new HashMap<String, String>();
	/**
	 * Static, so every instance shares it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Row index of the quote whose like or dislike reply is being handled; delegate_for finds it
	 * when the reply arrives, after any rows deleted meanwhile.
	 */
	int pos = 0;

	public SMS_fav_list_adapter(Context c, ArrayList<HashMap<String, String>> itemsArrayList) {

		this.itemsArrayList = itemsArrayList;
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return itemsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new Holder is built on every getView call and is not stored on the row, so every bind
	 * repeats the view lookups.
	 */
	public class Holder {
		SMS_MyTextView sms_list_text, sms_read_more_text_view, sms_like_count, sms_fav_count, sms_dislike_count;

		ImageView sms_share_imagview, sms_like_imageview, sms_fav_imageview, sms_dislike_imageview, sms_copy_imageview,
				sms_delete_imageview;
		LinearLayout delete_adapter_layout;
		ClipboardManager myClipboard;
		ClipData myClip;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click listeners can reach it; each set of listeners uses the holder built
		// in the same bind.
		final Holder holder = new Holder();
		View rowView = convertView;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.sms_activity_sms_list, null);
		}
		resultp = itemsArrayList.get(position);
		holder.sms_list_text = (SMS_MyTextView) rowView.findViewById(R.id.sms_list_text);
		holder.sms_read_more_text_view = (SMS_MyTextView) rowView.findViewById(R.id.sms_read_more_text_view);
		holder.sms_like_count = (SMS_MyTextView) rowView.findViewById(R.id.sms_like_count);
		holder.sms_fav_count = (SMS_MyTextView) rowView.findViewById(R.id.sms_fav_count);
		holder.sms_dislike_count = (SMS_MyTextView) rowView.findViewById(R.id.sms_dislike_count);

		holder.sms_share_imagview = (ImageView) rowView.findViewById(R.id.sms_share_imagview);
		holder.sms_like_imageview = (ImageView) rowView.findViewById(R.id.sms_like_imageview);
		holder.sms_fav_imageview = (ImageView) rowView.findViewById(R.id.sms_fav_imageview);
		holder.sms_dislike_imageview = (ImageView) rowView.findViewById(R.id.sms_dislike_imageview);
		holder.sms_copy_imageview = (ImageView) rowView.findViewById(R.id.sms_copy_imageview);

		holder.sms_delete_imageview = (ImageView) rowView.findViewById(R.id.sms_delete_imageview);

		holder.delete_adapter_layout = (LinearLayout) rowView.findViewById(R.id.delete_adapter_layout);

		// Set to visible on every bind, whatever the layout's default visibility is.
		holder.delete_adapter_layout.setVisibility(View.VISIBLE);

		holder.myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		// json first key value
		final String TAG_smsID = resultp.get("smsID");
		final String TAG_sms = resultp.get("sms");
		final String TAG_categoryID = resultp.get("categoryID");

		// json second key value
		String TAG_sms_like_count = resultp.get("sms_like_count");
		String TAG_sms_like_flag = resultp.get("sms_like_flag");

		// json third key value
		String TAG_sms_fav_count = resultp.get("sms_fav_count");
		String TAG_sms_fav_flag = resultp.get("sms_fav_flag");

		// json fourth key value
		String TAG_sms_dislike_count = resultp.get("sms_dislike_count");
		String TAG_sms_dislike_flag = resultp.get("sms_dislike_flag");

		// The device id is sent as quote_device_id with every vote and delete query.
		final String android_device_id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

		// A flag of "1" shows the active drawable and disables the icon, so the vote cannot be
		// sent again. Any other value re-enables it, which resets a recycled row that showed
		// another item. Each flag key must be present, since toString on a missing value throws.
		if (TAG_sms_like_flag.toString().equals("1")) {
			holder.sms_like_imageview.setClickable(false);
			holder.sms_like_imageview.setEnabled(false);
			holder.sms_like_imageview.setImageResource(R.drawable.sms_like_logo);
		} else {
			holder.sms_like_imageview.setClickable(true);
			holder.sms_like_imageview.setEnabled(true);
			holder.sms_like_imageview.setImageResource(R.drawable.sms_like_logo1);
		}

		// Same rule for the favorite icon. It gets no click listener here, so its flag only picks
		// the drawable and the enabled state.
		if (TAG_sms_fav_flag.toString().equals("1")) {
			holder.sms_fav_imageview.setClickable(false);
			holder.sms_fav_imageview.setEnabled(false);
			holder.sms_fav_imageview.setImageResource(R.drawable.sms_fav_logo);
		} else {
			holder.sms_fav_imageview.setClickable(true);
			holder.sms_fav_imageview.setEnabled(true);
			holder.sms_fav_imageview.setImageResource(R.drawable.sms_fav_logo1);
		}

		if (TAG_sms_dislike_flag.toString().equals("1")) {
			holder.sms_dislike_imageview.setClickable(false);
			holder.sms_dislike_imageview.setEnabled(false);
			holder.sms_dislike_imageview.setImageResource(R.drawable.sms_dislike_logo);
		} else {
			holder.sms_dislike_imageview.setClickable(true);
			holder.sms_dislike_imageview.setEnabled(true);
			holder.sms_dislike_imageview.setImageResource(R.drawable.sms_dislike_logo1);
		}

		holder.sms_list_text.setText(TAG_sms);
		holder.sms_like_count.setText(TAG_sms_like_count);
		holder.sms_fav_count.setText(TAG_sms_fav_count);
		holder.sms_dislike_count.setText(TAG_sms_dislike_count);

		if (TAG_sms.length() >= 100) {
			holder.sms_read_more_text_view.setVisibility(View.GONE);
		} else {
			holder.sms_read_more_text_view.setVisibility(View.GONE);
		}

		holder.sms_like_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is disabled before the request so a second tap cannot send a duplicate.
				// When offline, isOnline shows a toast and the icon stays disabled until getView
				// binds the row again from its unchanged flag.
				holder.sms_like_imageview.setClickable(false);
				holder.sms_like_imageview.setEnabled(false);
				holder.sms_like_imageview.setImageResource(R.drawable.sms_like_logo);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quote_device_id", android_device_id));
				params.add(new BasicNameValuePair("categoryID", TAG_categoryID.toString().trim()));
				params.add(new BasicNameValuePair("quoteID", TAG_smsID.toString().trim()));

				if (isOnline()) {
					// delegate_for ties the reply to this quote's id rather than to position,
					// because rows can be removed before the reply arrives.
					SMS_Query.performQueryAsync(context, SMS_QueryMethod.Get, SMS_QBQueries.SMS_LIKE, params, delegate_for(TAG_smsID),
							QBQueryType.QBQuery_SMS_LIKE);
				}
			}
		});

		holder.sms_delete_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context, R.style.DialogTheme);
				dialog.setContentView(R.layout.sms_delete_dialog);
				dialog.show();
				SMS_MyTextView dialog_info = (SMS_MyTextView) dialog.findViewById(R.id.dialog_info);
				SMS_MyTextView dialog_agree_button = (SMS_MyTextView) dialog.findViewById(R.id.dialog_agree_button);
				ImageView dialog_cancel = (ImageView) dialog.findViewById(R.id.dialog_cancel);
				dialog_info.setText(R.string.sms_delete_job_alert);
				dialog_agree_button.setText(R.string.sms_agree_button);

				dialog_agree_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the item at the position captured when the row was bound and
						// refreshes the activity's adapter. The removal happens locally, before
						// and regardless of the server request.
						SMS_Fav_List_Activity.catlist.remove(position); // will remove element from array_list
						SMS_Fav_List_Activity.adapter.notifyDataSetChanged(); // will refresh listview

						holder.sms_fav_imageview.setClickable(false);
						holder.sms_fav_imageview.setEnabled(false);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("quote_device_id", android_device_id));
						params.add(new BasicNameValuePair("quoteID", TAG_smsID.toString().trim()));

						if (isOnline()) {

							// The reply comes to this adapter directly, not through delegate_for,
							// because its handler only shows a toast and never reads pos.
							SMS_Query.performQueryAsync(context, SMS_QueryMethod.Get, SMS_QBQueries.SMS_FAV_DELETE, params,
									SMS_fav_list_adapter.this, QBQueryType.QBQuery_SMS_FAV_DELETE);
						}
						dialog.dismiss();
					}

				});

				dialog_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}
		});

		holder.sms_dislike_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.sms_dislike_imageview.setClickable(false);
				holder.sms_dislike_imageview.setEnabled(false);
				holder.sms_dislike_imageview.setImageResource(R.drawable.sms_dislike_logo);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("quote_device_id", android_device_id));
				params.add(new BasicNameValuePair("categoryID", TAG_categoryID.toString().trim()));
				params.add(new BasicNameValuePair("quoteID", TAG_smsID.toString().trim()));

				if (isOnline()) {
					// Routed through delegate_for by quote id for the same reason as a like.
					SMS_Query.performQueryAsync(context, SMS_QueryMethod.Get, SMS_QBQueries.SMS_DISLIKE, params, delegate_for(TAG_smsID),
							QBQueryType.QBQuery_SMS_DISLIKE);
				}
			}
		});

		holder.sms_copy_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the quote text to the clipboard.
				String text = holder.sms_list_text.getText().toString();

				// "text" is only the clip's label; the copied content is the text the row
				// currently shows.
				holder.myClip = ClipData.newPlainText("text", text);
				holder.myClipboard.setPrimaryClip(holder.myClip);
				Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT).show();
			}
		});

		// Share Image View
		holder.sms_share_imagview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String play_store_content = context.getResources().getString(R.string.sms_share_playstore_link);
				String play_store_link = context.getResources().getString(R.string.sms_share_click_link);
				// The shared body is the message, a blank line, then the two resource strings on
				// separate lines.
				String sharebody = TAG_sms + "\n\n" + play_store_content + "\n" + play_store_link;
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.sms_share_subject_name));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
				context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});

		return rowView;
	}

	@Override
	public void getResultDelegate(QBQueryType _QueryType, String result) {

		// For like and dislike, success 2 means the reply carries new counts and flags. Any other
		// code, a missing key or bad JSON leaves the row unchanged, because the exceptions are
		// swallowed.
		if (QBQueryType.QBQuery_SMS_LIKE.equals(_QueryType)) {
			try {
				JSONObject json = new JSONObject(result);

				int success = json.getInt("success");

				if (success == 2) {
					String dislike_count = json.getString("sms_dislike_count");
					String like_count = json.getString("sms_like_count");
					String like_flag = json.getString("sms_like_flag");
					String dislike_flag = json.getString("sms_dislike_flag");

					// delegate_for set pos just before this call, so it names the voted quote's
					// current row.
					resultp = itemsArrayList.get(pos);

					// A new map copies the untouched fields (id, text, category, favorite count
					// and flag) and takes all four vote values from the reply, so a like reply can
					// also change the dislike count and flag.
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

					// Writes to the activity's list and refreshes its adapter; getView then
					// redraws the icons from the new flags.
					SMS_Fav_List_Activity.catlist.set(pos, map);
					SMS_Fav_List_Activity.adapter.notifyDataSetChanged();

				}
			} catch (Exception e) {
			}

		}

		// Handled exactly like a like reply: same success code, same keys and the same row
		// rebuild.
		if (QBQueryType.QBQuery_SMS_DISLIKE.equals(_QueryType)) {
			try {
				JSONObject json = new JSONObject(result);

				int success = json.getInt("success");

				if (success == 2) {

					String dislike_count = json.getString("sms_dislike_count");
					String like_count = json.getString("sms_like_count");
					String like_flag = json.getString("sms_like_flag");
					String dislike_flag = json.getString("sms_dislike_flag");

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

					SMS_Fav_List_Activity.catlist.set(pos, map);
					SMS_Fav_List_Activity.adapter.notifyDataSetChanged();

				}
			} catch (Exception e) {
			}
		}

		// Only success 1 is acted on, and only with a toast, since the row was already removed
		// when the user confirmed.
		if (QBQueryType.QBQuery_SMS_FAV_DELETE.equals(_QueryType)) {
			try {
				JSONObject json = new JSONObject(result);

				int success = json.getInt("success");

				if (success == 1) {
					Toast.makeText(context, context.getResources().getString(R.string.delete_successfully_toast), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void postResultDelegate(QBQueryType _QueryType, String result) {

	}

	/**
	 * The delegate for a vote on the quote smsID: when its reply arrives, pos is set to that
	 * quote's row, and a reply for a deleted quote is dropped.
	 */
	SMS_ResultDelegate delegate_for(final String smsID) {
		return new SMS_ResultDelegate() {
			@Override
			public void getResultDelegate(QBQueryType _QueryType, String result) {
				// Scans every row without stopping at the first match, so duplicate ids run the
				// handler once per matching row, and a deleted quote runs it not at all. For
				// example, if the row at index 1 is deleted before the reply for a quote that was
				// at index 3 arrives, the match is found at index 2.
				for (int i = 0; i < itemsArrayList.size(); i++) {
					if (smsID.equals(itemsArrayList.get(i).get("smsID"))) {
						pos = i;
						SMS_fav_list_adapter.this.getResultDelegate(_QueryType, result);
					}
				}
			}

			@Override
			public void postResultDelegate(QBQueryType _QueryType, String result) {
			}
		};
	}

	public boolean isOnline() {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		// Needs an active network that is both connected and available. Otherwise a toast is shown
		// and false is returned, and callers skip the query.
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
			connected = true;
		} else {
			try {
				Toast.makeText(context, R.string.internet_not_available, Toast.LENGTH_LONG).show();
				connected = false;
			} catch (Exception e) {
			}
		}

		return connected;
	}
}
