/*
 * Shows a paged list of categories fetched from a server, along with a banner ad, a left side
 * drawer and a double-press-to-exit back button. Setup in onCreate sends a request for offset 0.
 * Each JSON reply is parsed into catlist, a list of maps with the keys categoryID, categoryName
 * and no_of_sms, and shown through SMS_category_list_adapter. Scrolling to the end of the list
 * runs LoadDataTask, which asks for the next page starting at count until count reaches
 * noofrecord. getResultDelegate replaces the list and its adapter, while postResultDelegate
 * appends to them, so the second relies on the adapter the first created.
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
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.obvotix.quotes.R;
import com.navdrawer.SimpleSideDrawer;
import com.brarorix.SMS_category_list_adapter;
import com.syridex.SMS_MyTextView;
import com.syridex.SMS_TransparentProgressDialog;
import com.syridex.SMS_share_rate_app;
import com.alvinex_pull_to_refresh_view.SMS_LoadMoreListView;
import com.belsanix.SMS_QBQueries;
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

/**
 * Implements SMS_ResultDelegate so that query replies are handed back to the two result methods
 * below, both keyed on QBQuery_SMS_CATEGORY_LIST.
 */
public class SMS_Category_Activity extends ListActivity implements SMS_ResultDelegate
{
	/**
	 * Rebuilt by every getResultDelegate success; postResultDelegate reuses it, so it must already
	 * be set when an appended page arrives.
	 */
	public SMS_category_list_adapter adapter;
	private AdView mAdView;
	/**
	 * count is both the number of rows loaded so far and the "start" offset of the next request.
	 * Each instance of this activity pages its own list.
	 */
	public int count =0;
	/**
	 * Total row count the server reports, set to 0 when a reply lacks it; with 0, onLoadMore never
	 * asks for another page.
	 */
	public int noofrecord=0;
	/**
	 * Holds the same list object the adapter was built with, so rows appended here show up after
	 * notifyDataSetChanged without a new adapter.
	 */
	public ArrayList<HashMap<String, String>> catlist;
	JSONArray _cat = null;
	/**
	 * Shown before the first request and dismissed by whichever result branch runs.
	 */
	SMS_TransparentProgressDialog pd1;
	SMS_share_rate_app sr;    // drawer
	SimpleSideDrawer slide_me;  // drawer
	SMS_MyTextView top_header,no_category_list;
	EditText search_box;
	/*nav drawer layout*/
	LinearLayout share_home_app_layout,share_qoutes_app_layout,rate_us_qoutes_app_layout,sms_fav_layout_drawer;
	ImageView top_left_icon;
	/*nav drawer layout*/
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_activity_category);
		__initAllElement();
	}

	public void __initAllElement()
	{

		/*Ad start here*/
		MobileAds.initialize(this, getResources().getString(R.string.app_id));
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Sets the entry animation for this activity from the two anim resources.
		overridePendingTransition(R.anim.activity_from_middle, R.anim.activity_to_middle);
		// A new instance asks for offset 0.
		count =0;
		pd1=new SMS_TransparentProgressDialog(SMS_Category_Activity.this, R.drawable.sms_loader_star);
		catlist = new ArrayList<HashMap<String, String>>();
		sr = new SMS_share_rate_app(SMS_Category_Activity.this);
		slide_me = new SimpleSideDrawer(SMS_Category_Activity.this); 
		slide_me.setLeftBehindContentView(R.layout.sms_activity_drawer);
		share_home_app_layout =(LinearLayout) findViewById(R.id.share_home_app_layout);
		share_qoutes_app_layout =(LinearLayout) findViewById(R.id.share_qoutes_app_layout);
		rate_us_qoutes_app_layout =(LinearLayout) findViewById(R.id.rate_us_qoutes_app_layout);
		sms_fav_layout_drawer =(LinearLayout) findViewById(R.id.sms_fav_layout_drawer);
		share_home_app_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				// Starts a fresh instance of this screen, which resets count to 0 and reloads from
				// the first page.
				startActivity(new Intent(getApplicationContext(),SMS_Category_Activity.class));
			}
		});
		share_qoutes_app_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				sr.share_app();
			}
		});
		rate_us_qoutes_app_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				sr.rate_us();
			}
		});
		sms_fav_layout_drawer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),SMS_Fav_List_Activity.class));
			}
		});
		top_left_icon = (ImageView) findViewById(R.id.top_left_icon);
		top_header = (SMS_MyTextView) findViewById(R.id.top_header);
		no_category_list = (SMS_MyTextView) findViewById(R.id.no_category_list);

		search_box = (EditText) findViewById(R.id.search_box);
		search_box.setVisibility(View.GONE);

		top_left_icon.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View view) 
			{  
				slide_me.toggleLeftDrawer();  
			}  
		});  
		top_header.setText(getResources().getString(R.string.sms_main_header));

		// The cast requires the layout's list view to be an SMS_LoadMoreListView, because the
		// load-more callbacks live on that class.
		SMS_LoadMoreListView listView = (SMS_LoadMoreListView) getListView();
		listView.setOnLoadMoreListener(new SMS_LoadMoreListView.OnLoadMoreListener() 
		{
			public void onLoadMore() 
			{
				// With noofrecord 25: after pages of 10 and 10, count is 20, so a task runs; after
				// a last page of 5, count is 25 and the list is told loading is done without a
				// request.
				if(count >= noofrecord)
				{
					((SMS_LoadMoreListView) getListView()).onLoadMoreComplete(count);
				}
				else 
					new LoadDataTask().execute();
			}
		});
		first_loading_data_for_category();
	}

	public void first_loading_data_for_category()
	{
		// When offline, isOnline has already shown the retry dialog, so this just returns and
		// leaves the list empty.
		if(!isOnline())
		{
			return;
		}
		else
		{
			// Shows the progress dialog and sends the request to the server.
			pd1.show();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(count)));
			SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Get , SMS_QBQueries.SMS_CATEGORY_LIST , params , SMS_Category_Activity.this, SMS_QBQueries.QBQueryType.QBQuery_SMS_CATEGORY_LIST);
		}
	}

	public boolean isOnline() 
	{
		// The dialog is built on every call but shown only when no network is found; the field is
		// replaced each time.
		dialog = new Dialog(SMS_Category_Activity.this,R.style.TransparentProgressDialog);
		dialog.setContentView(R.layout.sms_delete_dialog);
		SMS_MyTextView dialog_info = (SMS_MyTextView)dialog.findViewById(R.id.dialog_info);
		SMS_MyTextView dialog_agree_button = (SMS_MyTextView)dialog.findViewById(R.id.dialog_agree_button);
		ImageView dialog_cancel = (ImageView)dialog.findViewById(R.id.dialog_cancel);
		dialog_info.setText(R.string.internet_not_available);
		dialog_agree_button.setText(R.string.retry_button);

		final ConnectivityManager conMgr =  (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// With no active network, shows the retry dialog and returns false. A successful retry
		// loads the first page again while none is held, else the next page.
		if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) 
		{
			try {
				dialog_agree_button.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Checks the network again at tap time, since the state seen when the
						// dialog opened may have changed.
						NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
						if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) 
						{
							dialog.dismiss();
							// A count of 0 means no page has been added yet, so the first-page
							// path runs again, with its progress dialog.
							if (count == 0)
								first_loading_data_for_category();
							else
								new LoadDataTask().execute();
						}
						else
							Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
					}
				});
				dialog_cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				// Any exception while wiring or showing the dialog is swallowed, and the method
				// still returns false.
				dialog.show();
			} catch (Exception e) {}
			return false;
		}
		else 
		{
			return true;
		}
	}


	@Override
	public void getResultDelegate(SMS_QBQueries.QBQueryType _QueryType,String result) 
	{
		if (SMS_QBQueries.QBQueryType.QBQuery_SMS_CATEGORY_LIST.equals(_QueryType)) 
		{
			try {
				// A reply that is not JSON or lacks "success" goes to the catch block and shows
				// the empty-list text.
				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");

				try {   /*here we got the no of record*/    
					noofrecord = json.getInt("no_of_record");
				} catch (Exception e) {
					noofrecord = 0 ;
				}
				// Clears the rows before parsing, so a failed or empty reply leaves the list data
				// empty.
				catlist.clear();
				// Checking Items
				if (success == 1) 
				{
					no_category_list.setVisibility(View.GONE);
					_cat = json.getJSONArray("array_category_list");
					// Advances the offset by the rows received, so the next request starts after
					// them; for example, 0 plus 10 gives start=10.
					count = count + _cat.length();
					// Looping through all items
					for (int i = 0; i < _cat.length(); i++) 
					{
						JSONObject c = _cat.getJSONObject(i);
						// store each items information in variables
						String TAG_categoryID = c.getString("categoryID");
						// getString throws if a row lacks a key, which sends the whole reply to
						// the catch block.
						String TAG_categoryName = c.getString("categoryName");
						String TAG_no_of_sms= c.getString("no_of_sms");

						// Create a new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key  => value 
						map.put("categoryID", TAG_categoryID);
						map.put("categoryName", TAG_categoryName);
						map.put("no_of_sms", TAG_no_of_sms);

						// adding HashList to ArrayList
						catlist.add(map);
					}

					// updating listview
					adapter = new SMS_category_list_adapter(SMS_Category_Activity.this, catlist);
					// Installs a new adapter over catlist, replacing any earlier one.
					setListAdapter(adapter);
					this.getListView().deferNotifyDataSetChanged();
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();

					if(pd1!=null)
						pd1.dismiss();

				}
				else // No Items
				{
					no_category_list.setVisibility(View.VISIBLE);
					// no items
					no_category_list.setText(getResources().getString(R.string.no_category_list));

					if(pd1!=null)
						pd1.dismiss();
				}
			} 
			catch (Exception e)
			{
				// An unreadable reply ends the load as an empty one does.
				no_category_list.setVisibility(View.VISIBLE);
				no_category_list.setText(getResources().getString(R.string.no_category_list));
				if(pd1!=null)
					pd1.dismiss();
			}
		}

	}

	@Override
	public void postResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) 
	{
		if (SMS_QBQueries.QBQueryType.QBQuery_SMS_CATEGORY_LIST.equals(_QueryType)) 
		{
			try {
				JSONObject json = new JSONObject(result);
				int success = json.getInt("success");

				try {   /*here we got the no of record*/    
					noofrecord = json.getInt("no_of_record");
				} catch (Exception e) {
					noofrecord = 0 ;
				}
				// Checking Items
				if (success == 1) 
				{
					no_category_list.setVisibility(View.GONE);
					_cat = json.getJSONArray("array_category_list");
					// Adds this page's length to the offset before the rows are parsed.
					count = count + _cat.length();
					// Looping through all items
					for (int i = 0; i < _cat.length(); i++) 
					{
						JSONObject c = _cat.getJSONObject(i);
						// store each items information in variables
						String TAG_categoryID = c.getString("categoryID");
						String TAG_categoryName = c.getString("categoryName");
						String TAG_no_of_sms= c.getString("no_of_sms");
						
						// Create a new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						
						// adding each child node to HashMap key  => value 
						map.put("categoryID", TAG_categoryID);
						map.put("categoryName", TAG_categoryName);
						map.put("no_of_sms", TAG_no_of_sms);
						
						// adding HashList to ArrayList
						catlist.add(map);
					}

					// updating listview
					this.getListView().deferNotifyDataSetChanged();
					// The existing adapter is notified, since the rows were appended to the list
					// it already holds.
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();

					if(pd1!=null)
						pd1.dismiss();

				}
				else // No Items
				{
					// For this appended-page path, a reply without items keeps the rows already
					// shown, and the empty-list text stays hidden.
					no_category_list.setVisibility(View.GONE);
					// no items
					no_category_list.setText(getResources().getString(R.string.no_category_list));
					if(pd1!=null)
						pd1.dismiss();
				}
			} 
			catch (Exception e)
			{
				// Shows the rows added before the unreadable one.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*for touch screen to slide and open drawer */
	static final int MIN_DISTANCE = 150;
	/**
	 * Pointer x positions of the last press and release, compared when the finger lifts.
	 */
	private float x1, x2;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			float deltaX = x2 - x1;
			// Only rightward swipes longer than 150 px open or close the drawer; pressing at 40
			// and lifting at 260 gives 220 and toggles it, while lifting at 100 gives 60 and does
			// nothing.
			if (Math.abs(deltaX) > MIN_DISTANCE)
			{
				if (x2 > x1)
				{
					slide_me.toggleLeftDrawer();
				}
			}
			break;
		}
		return super.onTouchEvent(event);    
	}

	/*Handling click on back button*/
	boolean doubleBackToExitPressedOnce = false;
	@Override
	public void onBackPressed() {

		// A second press while the flag is still set goes to the home screen in a new, cleared
		// task and finishes this activity.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(getApplicationContext(), R.string.click_back_again_toast, Toast.LENGTH_LONG).show();

		// Clears the flag after 5000 ms, so two presses must fall within that window to exit.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;                       
			}
		}, 5000);
	}

	/**
	 * Runs one next-page request; onLoadMore creates a new instance each time, since an AsyncTask
	 * can be executed only once.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			if (!isCancelled()) 
			{
				try {
					// Waits one second off the UI thread before posting the request; an
					// interruption just ends the wait early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// The request is built on the UI thread because isOnline may create and show a
				// dialog there.
				runOnUiThread(new Runnable(){
					@Override
					public void run() 
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The offset is read when the runnable runs, so it reflects every page
						// counted by then.
						params.add(new BasicNameValuePair("start", String.valueOf(count)));
						if(!isOnline())
						{
							return;
						}
						else
						{
							// Later pages use Post, while the first page uses Get; both pass this
							// activity as the result delegate.
							SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Post , SMS_QBQueries.SMS_CATEGORY_LIST , params , SMS_Category_Activity.this, SMS_QBQueries.QBQueryType.QBQuery_SMS_CATEGORY_LIST);
						}
					}
				});
			}

			return null;
		}

		/**
		 * Refreshes the current adapter and reports count to the list so it can end its loading
		 * state.
		 */
		@Override
		protected void onPostExecute(Void result) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			((SMS_LoadMoreListView) getListView()).onLoadMoreComplete(count);
			super.onPostExecute(result);
		}

		/**
		 * Also reports completion on cancel, so the list does not stay in its loading state.
		 */
		@Override
		protected void onCancelled() {
			// Notify the loading more operation has finished
			((SMS_LoadMoreListView) getListView()).onLoadMoreComplete(count);
		}
	}




}
