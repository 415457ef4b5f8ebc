/*
 * Shows one category's SMS messages, fetched from a server query a page at a time, with a side
 * drawer that links to home, favourites, share and rate. onCreate builds the views and requests
 * the first page with start 0 through a Get query. Scrolling to the end of the list runs
 * LoadDataTask while more rows remain, and it requests the next page with a Post query. Both
 * requests report back through the delegate methods: getResultDelegate rebuilds the list, and
 * postResultDelegate appends to it. The field count grows by the number of rows in each reply, so
 * it serves as both the loaded total and the next start offset.
 */
package com.alvinex;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.obvotix.quotes.R;
import com.navdrawer.SimpleSideDrawer;
import com.brarorix.SMS_list_adapter;
import com.syridex.SMS_MyTextView;
import com.syridex.SMS_TransparentProgressDialog;
import com.syridex.SMS_share_rate_app;
import com.alvinex_pull_to_refresh_view.SMS_LoadMoreListView;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class SMS_List_Activity extends ListActivity implements
		SMS_ResultDelegate {
	
	// Variable Declaration
	LinearLayout share_home_app_layout,share_qoutes_app_layout,rate_us_qoutes_app_layout,sms_fav_layout_drawer;
	ImageView top_left_icon;
	SMS_MyTextView top_header,no_sms_list;
	SimpleSideDrawer slide_me;
	/**
	 * Touch x positions in pixels, set on ACTION_DOWN and ACTION_UP, used to detect a horizontal
	 * swipe.
	 */
	private float x1, x2;
	/**
	 * Minimum horizontal travel in pixels for a swipe to toggle the drawer.
	 */
	static final int MIN_DISTANCE = 150;
	SMS_share_rate_app sr;
	/**
	 * Holds the rows of the most recent reply only.
	 */
	JSONArray _cat = null;
	/**
	 * These fields are static, so the details screen reads them; onResume points them back at
	 * this instance's own list, adapter and name.
	 */
	public static ArrayList<HashMap<String, String>> catlist;
	public static SMS_list_adapter adapter;
	/**
	 * This instance's own row list; catlist is static and another instance's init can repoint it,
	 * so onResume sets it back to this list.
	 */
	ArrayList<HashMap<String, String>> own_catlist;
	Intent intent;
	Bundle bd;
	public static String category_NAME_intent;
	String category_id_intent;
	/**
	 * noofrecord is the server's total for the category; count is the number of rows received. For
	 * example, with a total of 45 and replies of 20 rows, count goes 20, 40, 45, and at 45
	 * onLoadMore only completes.
	 */
	public int noofrecord = 0, count = 0;
	private AdView mAdView;
	public SMS_TransparentProgressDialog pd1;
	String android_device_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity);
		__initAllElement();	
	}

	public void __initAllElement() {
		System.gc();
		
		// Mobile Ads
		MobileAds.initialize(this, getResources().getString(R.string.app_id));
		mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Transitions
		overridePendingTransition(R.anim.activity_from_middle,R.anim.activity_to_middle);
		// Sent as device_ID with every list request.
		android_device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		sr = new SMS_share_rate_app(this);
		// A newly opened category starts at offset 0.
		count = 0;
		intent = getIntent();
		bd = intent.getExtras();
		if (bd != null) {
			category_id_intent = (String) bd.get("categoryID");
			category_NAME_intent = (String) bd.get("categoryNAME");
		}
		pd1 = new SMS_TransparentProgressDialog(this,R.drawable.sms_loader_star);
		// Both fields name one list, so rows added through catlist also appear in own_catlist.
		catlist = own_catlist = new ArrayList<HashMap<String, String>>();
		
		// Navigation Drawer Settings
		slide_me = new SimpleSideDrawer(this);
		slide_me.setLeftBehindContentView(R.layout.sms_activity_drawer);
		share_home_app_layout = (LinearLayout) findViewById(R.id.share_home_app_layout);
		share_qoutes_app_layout = (LinearLayout) findViewById(R.id.share_qoutes_app_layout);
		rate_us_qoutes_app_layout = (LinearLayout) findViewById(R.id.rate_us_qoutes_app_layout);
		sms_fav_layout_drawer = (LinearLayout) findViewById(R.id.sms_fav_layout_drawer);

		share_home_app_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),SMS_Category_Activity.class));
			}

		});
		
		// Drawer click listeners
		share_qoutes_app_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sr.share_app();
			}
			
		});
		
		rate_us_qoutes_app_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sr.rate_us();
			}
			
		});
		
		sms_fav_layout_drawer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),SMS_Fav_List_Activity.class));
			}	
		});
		// Top Title And Navigation View Icon
		top_left_icon = (ImageView) findViewById(R.id.top_left_icon);
		top_header = (SMS_MyTextView) findViewById(R.id.top_header);
		no_sms_list = (SMS_MyTextView) findViewById(R.id.no_sms_list);

		top_left_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				slide_me.toggleLeftDrawer();
			}
		});

		// The header keeps the category name so onResume can read it back into the static field.
		top_header.setText(category_NAME_intent);
		((SMS_LoadMoreListView) getListView())
				.setOnLoadMoreListener(new SMS_LoadMoreListView.OnLoadMoreListener() {
					// Once count reaches noofrecord, no task runs and the list view is just told
					// loading is done; otherwise one more page is requested.
					public void onLoadMore() {
						// Do the work to load more items at the end of list
						if (count >= noofrecord) {
							((SMS_LoadMoreListView) getListView()).onLoadMoreComplete(count);
						} else {
							new LoadDataTask().execute();
						}
					}
				});
		first_loading_data_for_category();
	}

	/**
	 * Resumes after another instance may have overwritten the statics. It restores this screen's
	 * list, the adapter that getResultDelegate set on it, and the name from the header.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		catlist = own_catlist;
		adapter = (SMS_list_adapter) getListAdapter();
		category_NAME_intent = top_header.getText().toString();
	}

	/**
	 * Sends start=count, so the first call asks from offset 0. The loader shows only when a
	 * request is sent, and the result delegates dismiss it.
	 */
	public void first_loading_data_for_category() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(count)));
		params.add(new BasicNameValuePair("categoryID", category_id_intent));
		params.add(new BasicNameValuePair("device_ID", android_device_id));
		// When offline, isOnline has already shown the retry dialog, so nothing is sent here and
		// the loader stays hidden.
		boolean isOnline = isOnline();
		if (isOnline) {
			pd1.show();
			SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Get,
					SMS_QBQueries.SMS_LIST, params, this,
					QBQueryType.QBQuery_SMS_LIST);
		}
	}
	
	/**
	 * Returns true only when an active network is both connected and available. Otherwise it shows
	 * a retry dialog and returns false. Retry checks again and sends the first-page request while
	 * no row is held, else the next page's.
	 */
	public boolean isOnline() {
		// The dialog is built on every call but is shown only when there is no usable network.
		final Dialog dialog = new Dialog(SMS_List_Activity.this, R.style.TransparentProgressDialog);
		dialog.setContentView(R.layout.sms_delete_dialog);
		SMS_MyTextView dialog_info = (SMS_MyTextView) dialog.findViewById(R.id.dialog_info);
		SMS_MyTextView dialog_agree_button = (SMS_MyTextView) dialog.findViewById(R.id.dialog_agree_button);
		final ImageView dialog_cancel = (ImageView) dialog.findViewById(R.id.dialog_cancel);
		dialog_info.setText(R.string.internet_not_available);
		dialog_agree_button.setText(R.string.retry_button);
		
		final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// current active network
		NetworkInfo activ_netInfo = conMgr.getActiveNetworkInfo();
		boolean isOnline = false;
		if (activ_netInfo != null && activ_netInfo.isConnected()
				&& activ_netInfo.isAvailable()) {
			isOnline = true;
		} else {
			try {
				dialog_agree_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// current active network
								NetworkInfo activ_netInfo = conMgr.getActiveNetworkInfo();
								if (activ_netInfo != null && activ_netInfo.isConnected() && activ_netInfo.isAvailable()) {
									// show data
									dialog.dismiss();
									if (count == 0) {
										first_loading_data_for_category();
									} else {
										new LoadDataTask().execute();
									}
								} else {
									Toast.makeText(getApplicationContext(), R.string.no_internet_connection,Toast.LENGTH_LONG).show();
								}
							}

						});

				dialog_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} catch (Exception e) {

			}
		}
		return isOnline;
	}
	
	/**
	 * Handles the first-page reply. It rebuilds catlist and installs a new adapter over it.
	 */
	public void getResultDelegate(QBQueryType _QueryType, String result) {
		// SMS list, first page
		if (QBQueryType.QBQuery_SMS_LIST.equals(_QueryType)) {
			try {
				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");
				try {
					// A missing or non-integer total becomes 0, which makes onLoadMore stop
					// requesting further pages.
					noofrecord = json.getInt("no_of_record");
				} catch(Exception e) {
					noofrecord = 0;
				}
				// The list is cleared before success is checked, so a reply with success other
				// than 1 also leaves no rows behind the message.
				catlist.clear();
				if (success == 1) {
					no_sms_list.setVisibility(View.GONE);
					_cat = json.getJSONArray("array_sms_list");
					// count is advanced before the rows are parsed. If a row lacks a key,
					// getString throws, the catch shows the empty message, and the rows parsed so
					// far stay in catlist without a new adapter.
					count = count +_cat.length();
					for (int i = 0; i < _cat.length(); i++) {
						JSONObject c = _cat.getJSONObject(i);
						String TAG_smsID = c.getString("smsID");
						String TAG_sms = c.getString("sms");
						String TAG_categoryID = c.getString("categoryID");
						String TAG_categoryName = c.getString("categoryName");
						
						String TAG_sms_like_count = c.getString("sms_like_count");
						String TAG_sms_like_flag = c.getString("sms_like_flag");
						String TAG_sms_fav_count = c.getString("sms_fav_count");
						String TAG_sms_fav_flag = c.getString("sms_fav_flag");
						String TAG_sms_dislike_count = c.getString("sms_dislike_count");
						String TAG_sms_dislike_flag = c.getString("sms_dislike_flag");
						
						
						// Each row becomes a map of ten string values under the same keys as the
						// JSON fields.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("smsID", TAG_smsID);
						map.put("sms", TAG_sms);
						map.put("categoryID", TAG_categoryID);
						map.put("categoryName", TAG_categoryName);
						
						map.put("sms_like_count", TAG_sms_like_count);
						map.put("sms_like_flag", TAG_sms_like_flag);
						map.put("sms_fav_count", TAG_sms_fav_count);
						map.put("sms_fav_flag", TAG_sms_fav_flag);
						map.put("sms_dislike_count", TAG_sms_dislike_count);
						map.put("sms_dislike_flag", TAG_sms_dislike_flag);
						
						catlist.add(map);
					}
					// A fresh adapter is made over the same catlist for each first page, and the
					// static field is pointed at it.
					adapter = new SMS_list_adapter(this, catlist);
					setListAdapter(adapter);
					getListView().deferNotifyDataSetChanged();
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					if(pd1 != null) {
						pd1.dismiss();
					}
				} else {
					no_sms_list.setVisibility(View.VISIBLE);
					no_sms_list.setText(getResources().getString(R.string.no_category_list));
					if(pd1 != null) {
						pd1.dismiss();
					}
				}
			} catch (Exception e) {
				// An unreadable reply ends the load as an empty one does.
				no_sms_list.setVisibility(View.VISIBLE);
				no_sms_list.setText(getResources().getString(R.string.no_category_list));
				if(pd1 != null) {
					pd1.dismiss();
				}
			}
		}
	}

	/**
	 * Handles a later-page reply. Unlike the first-page handler, it never clears catlist and only
	 * appends, so earlier pages stay in place.
	 */
	public void postResultDelegate(QBQueryType _QueryType, String result) {
		// SMS fetch after scrolling
		if (QBQueryType.QBQuery_SMS_LIST.equals(_QueryType)) {
			try {
				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");
				try {
					noofrecord = json.getInt("no_of_record");
				} catch(Exception e) {
					noofrecord = 0;
				}
				if (success == 1) {
					no_sms_list.setVisibility(View.GONE);
					_cat = json.getJSONArray("array_sms_list");
					// For example, count 20 plus a reply of 20 rows gives 40, which the next
					// request sends as start.
					count = count +_cat.length();
					for (int i = 0; i < _cat.length(); i++) {
						JSONObject c = _cat.getJSONObject(i);

						String TAG_smsID = c.getString("smsID");
						String TAG_sms = c.getString("sms");
						String TAG_categoryID = c.getString("categoryID");
						String TAG_categoryName = c.getString("categoryName");
						
						String TAG_sms_like_count = c.getString("sms_like_count");
						String TAG_sms_like_flag = c.getString("sms_like_flag");
						String TAG_sms_fav_count = c.getString("sms_fav_count");
						String TAG_sms_fav_flag = c.getString("sms_fav_flag");
						String TAG_sms_dislike_count = c.getString("sms_dislike_count");
						String TAG_sms_dislike_flag = c.getString("sms_dislike_flag");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("smsID", TAG_smsID);
						map.put("sms", TAG_sms);
						map.put("categoryID", TAG_categoryID);
						map.put("categoryName", TAG_categoryName);
						
						map.put("sms_like_count", TAG_sms_like_count);
						map.put("sms_like_flag", TAG_sms_like_flag);
						map.put("sms_fav_count", TAG_sms_fav_count);
						map.put("sms_fav_flag", TAG_sms_fav_flag);
						map.put("sms_dislike_count", TAG_sms_dislike_count);
						map.put("sms_dislike_flag", TAG_sms_dislike_flag);
						
						catlist.add(map);
					}
					// The static adapter already wraps catlist, so notifying it shows the appended
					// rows without making a new adapter.
					getListView().deferNotifyDataSetChanged();
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					if(pd1 != null) {
						pd1.dismiss();
					}
					
				} else {
					// A reply with success other than 1 shows the message above the rows already
					// loaded; the rows themselves are kept.
					no_sms_list.setVisibility(View.VISIBLE);
					no_sms_list.setText(getResources().getString(R.string.no_category_list));
					if(pd1 != null) {
						pd1.dismiss();
					}
				}
			} catch (Exception e) {
				// Shows the rows added before the unreadable one.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Only a left-to-right swipe toggles the drawer. For example, down at 100 and up at 300 gives
	 * 200 > 150, so it toggles; down at 300 and up at 100 passes the distance test but fails x2 >
	 * x1.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// a swipe must cover more than MIN_DISTANCE between start and end
		case MotionEvent.ACTION_DOWN: {
			x1 = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			x2 = event.getX();
			float deltaX = x2 - x1;
			if (Math.abs(deltaX) > MIN_DISTANCE) {

				if (x2 > x1) {
					// swipe left to right
					slide_me.toggleLeftDrawer();
				}
			}
			break;
		}
		}
		// The event is always passed on, so a swipe does not consume the touch.
		return super.onTouchEvent(event);
	}
	
	// back Activity
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Debounces a load-more request: it waits in the background, then builds and sends the request
	 * on the UI thread.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
					// A one-second pause before the next page is requested; an interrupt only
					// shortens it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				// isOnline creates and may show a Dialog, and the request reads the fields, so
				// this work is posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// fetch more (after scrolling) data from category

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// start is the count of rows already received, so the server returns the
						// page after them.
						params.add(new BasicNameValuePair("start", String.valueOf(count)));
						params.add(new BasicNameValuePair("categoryID", category_id_intent));
						params.add(new BasicNameValuePair("device_ID", android_device_id));
						boolean isOnline = isOnline();
						if (isOnline) {
							SMS_Query.performQueryAsync(getApplicationContext(),
									SMS_QueryMethod.Post, SMS_QBQueries.SMS_LIST,
									params, SMS_List_Activity.this,
									QBQueryType.QBQuery_SMS_LIST);
						}
					}
				});
			}
			return null;
		}

		/**
		 * This runs once the posted request has been sent, not when its reply arrives, so it
		 * reports the count from before that page.
		 */
		@Override
		protected void onPostExecute(Void result) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			((SMS_LoadMoreListView) getListView())
					.onLoadMoreComplete(count);
			super.onPostExecute(result);
		}

		/**
		 * A cancelled task still ends the list view's load-more state.
		 */
		@Override
		protected void onCancelled() {
			((SMS_LoadMoreListView) getListView())
					.onLoadMoreComplete(count);
		}
	}
}
