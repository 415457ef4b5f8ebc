/*
 * Shows a paged list of favourite SMS rows fetched from a server for this device, with a side
 * drawer for navigation, sharing and rating, and a banner ad. Startup builds the views and sends a
 * first-page query carrying the running offset count and the device's ANDROID_ID. Replies to the
 * list query are handled by the two delegate methods: getResultDelegate replaces the list and
 * installs a fresh adapter, while postResultDelegate appends to it. Scrolling to the end runs
 * LoadDataTask for the next page while count is below the server's no_of_record total. Both
 * delegates share the static catlist and adapter and dismiss the shared progress dialog, and
 * isOnline shows a retry dialog instead of sending anything when there is no connection.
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
import com.brarorix.SMS_fav_list_adapter;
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
 * Acts as the result delegate for its own list queries; both callbacks ignore replies for any
 * other query type.
 */
public class SMS_Fav_List_Activity extends ListActivity implements SMS_ResultDelegate {

    /**
     * Each instance pages its own list. catlist and adapter are static, so the list's adapter
     * reads them; onResume points them back at this instance's own.
     */
    public int count = 0;
    /**
     * Holds array_sms_list from the last reply parsed; it is reassigned on each successful reply.
     */
    JSONArray _cat = null;
    /**
     * Shown only by first_loading_data_for_category; both delegates dismiss it on every outcome
     * they handle, including next-page replies.
     */
    public SMS_TransparentProgressDialog pd1;
    /**
     * Total row count from the reply's no_of_record; a reply without it sets 0, which makes count
     * >= noofrecord true and so stops further paging.
     */
    public int noofrecord = 0;
    public static ArrayList<HashMap<String, String>> catlist;
    public static SMS_fav_list_adapter adapter;
    /**
     * The list this instance created; it keeps this instance's rows even after another instance
     * replaces the static catlist.
     */
    ArrayList<HashMap<String, String>> own_catlist;
    SimpleSideDrawer slide_me;
    ImageView top_left_icon;
    SMS_MyTextView top_header, no_sms_list;
    /**
     * Read once at startup and sent with every list query as quote_device_id.
     */
    String android_device_id;
    SMS_share_rate_app sr;
    LinearLayout share_qoutes_app_layout, share_home_app_layout, rate_us_qoutes_app_layout, sms_fav_layout_drawer;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity);
        __initAllElement();
    }

    public void __initAllElement() {
        System.gc();
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        overridePendingTransition(R.anim.activity_from_middle, R.anim.activity_to_middle);
        android_device_id = Settings.Secure.getString
                (this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        sr = new SMS_share_rate_app(this);
        // Each new instance requests from offset 0.
        count = 0;
        pd1 = new SMS_TransparentProgressDialog(this, R.drawable.sms_loader_star);
        // The static and instance references point at one new list, so rows the delegates write
        // through catlist land in this instance's list.
        catlist = own_catlist = new ArrayList<HashMap<String, String>>();
        slide_me = new SimpleSideDrawer(this);
        slide_me.setLeftBehindContentView(R.layout.sms_activity_drawer);
        top_left_icon = (ImageView) findViewById(R.id.top_left_icon);
        top_header = (SMS_MyTextView) findViewById(R.id.top_header);
        no_sms_list = (SMS_MyTextView) findViewById(R.id.no_sms_list);
        share_home_app_layout = (LinearLayout) findViewById(R.id.share_home_app_layout);
        share_qoutes_app_layout = (LinearLayout) findViewById(R.id.share_qoutes_app_layout);
        rate_us_qoutes_app_layout = (LinearLayout) findViewById(R.id.rate_us_qoutes_app_layout);
        sms_fav_layout_drawer = (LinearLayout) findViewById(R.id.sms_fav_layout_drawer);
        // The home row opens the category screen without finishing this activity, so this screen
        // stays on the back stack.
        share_home_app_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), SMS_Category_Activity.class);
                startActivity(newIntent);

            }
        });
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
                // This starts a new instance of this activity, which loads its own list from the
                // first page.
                Intent newIntent = new Intent(getApplicationContext(), SMS_Fav_List_Activity.class);
                startActivity(newIntent);
            }

        });
        // The top-left icon toggles the same drawer that a rightward swipe toggles in
        // onTouchEvent.
        top_left_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                slide_me.toggleLeftDrawer();

            }
        });
        top_header.setText(getResources().getString(R.string.sms_favorite_header));
        SMS_LoadMoreListView lv = (SMS_LoadMoreListView) getListView();
        // Example: with noofrecord 25 and count 20, a LoadDataTask is started; once a 5-row reply
        // brings count to 25, the listener only reports completion with the current count instead
        // of fetching.
        lv.setOnLoadMoreListener(new SMS_LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (count >= noofrecord) {

                    ((SMS_LoadMoreListView) getListView()).onLoadMoreComplete(
                            count);
                } else {
                    new LoadDataTask().execute();
                }
            }
        });

        // Runs last, after pd1, no_sms_list and the list view exist, since isOnline and the
        // delegates use them.
        first_loading_data_for_category();
    }

    @Override
    protected void onResume() {
        super.onResume();
        catlist = own_catlist;
        // getListAdapter returns null until the first successful reply installs an adapter, so
        // adapter may be null here.
        adapter = (SMS_fav_list_adapter) getListAdapter();
    }

    /**
     * Requests the page at offset count using GET; with count 0 that is the first page. Nothing is
     * sent while offline, and the retry button calls this again only while count is still 0.
     */
    public void first_loading_data_for_category() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("start", String.valueOf(count)));
        params.add(new BasicNameValuePair("quote_device_id", android_device_id));
        if (isOnline()) {
            // The loader is dismissed in either result delegate once a response for this query
            // type has been handled.
            pd1.show();

            SMS_Query.performQueryAsync(getApplicationContext(),
                    SMS_QueryMethod.Get, SMS_QBQueries.SMS_FAV_LIST, params,
                    this, SMS_QBQueries.QBQueryType.QBQuery_SMS_FAV_LIST);
        }
    }
    /**
     * Checks the active network on each call; when it is missing, not connected or not available,
     * it shows a fresh retry dialog and returns false. A connected network returns true without
     * showing the dialog, though the dialog is built on every call. Building a Dialog requires the
     * UI thread, which is why LoadDataTask calls this inside runOnUiThread.
     */
    public boolean isOnline() {

        // Retry dialog shown when there is no connection
        final Dialog dialog = new Dialog(this, R.style.TransparentProgressDialog);
        dialog.setContentView(R.layout.sms_delete_dialog);

        final SMS_MyTextView dialog_info = (SMS_MyTextView) dialog.findViewById(R.id.dialog_info);
        SMS_MyTextView dialog_agree_button = (SMS_MyTextView) dialog.findViewById(R.id.dialog_agree_button);
        ImageView dialog_cancel = (ImageView) dialog.findViewById(R.id.dialog_cancel);
        dialog_info.setText(R.string.internet_not_available);
        dialog_agree_button.setText(R.string.retry_button);
        final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (!(netInfo != null && netInfo.isConnected() && netInfo.isAvailable())) {
            try {
                dialog_agree_button
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is read again on tap, because the state captured
                                // when the dialog was built may no longer hold.
                                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                                if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                                    dialog.dismiss();
                                    // Retry sends the first-page request while no row is held,
                                    // else the next page's.
                                    if (count == 0) {
                                        first_loading_data_for_category();
                                    } else {
                                        new LoadDataTask().execute();
                                    }
                                } else {
                                    // Still offline: only a toast is shown and the dialog stays
                                    // open, so the user can tap retry again.
                                    Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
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
            // Returns false even if wiring or showing the dialog threw, so no query is sent.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles a list reply by replacing the whole list. Example: count 0 and a 10-row reply with
     * no_of_record 25 leave count 10 and noofrecord 25, so later scrolling pages on. A reply that
     * is not valid JSON or lacks success goes straight to the catch below.
     */
    @Override
    public void getResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
        try {
            if (SMS_QBQueries.QBQueryType.QBQuery_SMS_FAV_LIST.equals(_QueryType)) {
                JSONObject json = new JSONObject(result);
                int success = json.getInt("success");
                try {
                    noofrecord = json.getInt("no_of_record");
                } catch (Exception e) {

                    noofrecord = 0;
                }

                // The list is cleared before the success check, so a reply whose success is not 1
                // also empties it.
                catlist.clear();

                if (success == 1) {

                    no_sms_list.setVisibility(View.GONE);
                    _cat = json.getJSONArray("array_sms_list");
                    // count grows by the full array length before any row is read, so it stays the
                    // offset of the next page; a row that fails to parse still advances it.
                    count = count + _cat.length();
                    // Each field is read with getString, which throws when a key is missing; the
                    // throw ends the loop and leaves the rows already added in catlist.
                    for (int i = 0; i < _cat.length(); i++) {
                        JSONObject c = _cat.getJSONObject(i);

                        // Storing each json item in variable
                        String TAG_smsID = c.getString("smsID");
                        String TAG_sms = c.getString("sms");
                        String TAG_categoryID = c.getString("categoryID");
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
                        map.put("sms_like_count", TAG_sms_like_count);
                        map.put("sms_like_flag", TAG_sms_like_flag);
                        map.put("sms_fav_count", TAG_sms_fav_count);
                        map.put("sms_fav_flag", TAG_sms_fav_flag);
                        map.put("sms_dislike_count", TAG_sms_dislike_count);
                        map.put("sms_dislike_flag", TAG_sms_dislike_flag);
                        catlist.add(map);

                    }

                    // A new adapter over catlist is installed on every successful reply;
                    // postResultDelegate later refreshes this same adapter through the static
                    // field.
                    adapter = new SMS_fav_list_adapter(SMS_Fav_List_Activity.this, catlist);
                    setListAdapter(adapter);

                    getListView().deferNotifyDataSetChanged();

                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                    if (pd1 != null) {
                        pd1.dismiss();
                    }

                } else {

                    // A success value other than 1 shows the empty-list message over the
                    // now-cleared list.
                    no_sms_list.setVisibility(View.VISIBLE);
                    no_sms_list.setText(getResources().getString(R.string.no_category_list));
                    if (pd1 != null) {
                        pd1.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable reply ends the load as an empty one does.
            no_sms_list.setVisibility(View.VISIBLE);
            no_sms_list.setText(getResources().getString(R.string.no_category_list));
            if (pd1 != null) {
                pd1.dismiss();
            }
        }
    }

    /**
     * Appends a next-page reply to catlist without clearing it and refreshes the existing static
     * adapter instead of creating one. The adapter must already be set, as getResultDelegate
     * leaves it after a successful first page.
     */
    @Override
    public void postResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
        try {
            if (SMS_QBQueries.QBQueryType.QBQuery_SMS_FAV_LIST.equals(_QueryType)) {
                JSONObject json = new JSONObject(result);
                int success = json.getInt("success");
                try {
                    noofrecord = json.getInt("no_of_record");
                } catch (Exception e) {

                    noofrecord = 0;
                }

                if (success == 1) {

                    no_sms_list.setVisibility(View.GONE);
                    _cat = json.getJSONArray("array_sms_list");
                    // Example: count 10 and a 10-row page make count 20, the start offset of the
                    // following request.
                    count = count + _cat.length();
                    for (int i = 0; i < _cat.length(); i++) {
                        JSONObject c = _cat.getJSONObject(i);

                        // Storing each json item in variable
                        String TAG_smsID = c.getString("smsID");
                        String TAG_sms = c.getString("sms");
                        String TAG_categoryID = c.getString("categoryID");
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
                        map.put("sms_like_count", TAG_sms_like_count);
                        map.put("sms_like_flag", TAG_sms_like_flag);
                        map.put("sms_fav_count", TAG_sms_fav_count);
                        map.put("sms_fav_flag", TAG_sms_fav_flag);
                        map.put("sms_dislike_count", TAG_sms_dislike_count);
                        map.put("sms_dislike_flag", TAG_sms_dislike_flag);
                        catlist.add(map);

                    }
                    getListView().deferNotifyDataSetChanged();

                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                    if (pd1 != null) {
                        pd1.dismiss();
                    }

                } else {

                    // A failed next page keeps the rows already shown and leaves the empty-list
                    // message hidden.
                    no_sms_list.setVisibility(View.GONE);
                    no_sms_list.setText(getResources().getString(R.string.no_category_list));
                    if (pd1 != null) {
                        pd1.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            // Shows the rows added before the unreadable one.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Horizontal positions, in pixels, of the last down and up events of a touch that reached the
     * activity.
     */
    private float x1, x2;
    /**
     * Minimum horizontal travel, in pixels, for a touch to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                x1 = event.getX();

                break;
            }
            case MotionEvent.ACTION_UP: {
                x2 = event.getX();
                // Example: down at 40 and up at 250 give a deltaX of 210, which is over 150 and
                // rightward, so the drawer toggles; an up at 120 gives 80 and nothing happens.
                // Leftward swipes of any length are ignored.
                float deltaX = x2 - x1;

                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // Left to Right swipe action
                    if (x2 > x1) {

                        slide_me.toggleLeftDrawer();
                    }
                    break;
                }


            }
        }
        // The event is always passed on, so the swipe check never consumes it.
        return super.onTouchEvent(event);
    }

    /**
     * Fetches the next page. The background step only waits, then hands request building to the UI
     * thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The query is built on the UI thread because isOnline may show a dialog and the
            // request reads count.
            if (!isCancelled()) {
                try {
                    // One-second pause before the next-page request is posted; an interrupt just
                    // ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("start", String.valueOf(count)));
                        params.add(new BasicNameValuePair("quote_device_id", android_device_id));

                        if (isOnline()) {

                            // Uses POST, unlike the first-page GET, with start set to count as it
                            // stands when the runnable runs.
                            SMS_Query.performQueryAsync(getApplicationContext(),
                                    SMS_QueryMethod.Post, SMS_QBQueries.SMS_FAV_LIST, params,
                                    SMS_Fav_List_Activity.this, SMS_QBQueries.QBQueryType.QBQuery_SMS_FAV_LIST);
                        }
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns, which happens right after the
         * runnable is posted; it reports count as it stands at that moment.
         */
        @Override
        protected void onPostExecute(Void result) {
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            ((SMS_LoadMoreListView) getListView())
                    .onLoadMoreComplete(count);

            super.onPostExecute(result);
        }

        /**
         * On cancellation, reports completion to the list view with the current count, as
         * onPostExecute does.
         */
        @Override
        protected void onCancelled() {
            ((SMS_LoadMoreListView) getListView())
                    .onLoadMoreComplete(count);
        }
    }
    /**
     * super.onBackPressed already finishes the activity; the category screen is then started, so
     * back always leads there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent i = new Intent(getApplicationContext(), SMS_Category_Activity.class);
        startActivity(i);
    }
}
