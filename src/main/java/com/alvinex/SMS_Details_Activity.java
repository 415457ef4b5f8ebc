/*
 * Shows the quotes held in SMS_List_Activity.catlist one per page in a ViewPager, starting at the
 * index passed in the launching intent, and lets the user copy, share, like, favourite or dislike
 * the quote on screen. reset_data_for_button reads the current page's map and sets each vote
 * icon's enabled state and image, plus the three counts; it runs after page changes and after each
 * vote reply. A vote click disables its icon at once and builds device, category and quote
 * parameters. If isOnline reports a connection, it starts an async query whose delegate, made by
 * delegate_for, records the voted index before getResultDelegate parses the JSON reply and puts an
 * updated map into catlist at that index. A side drawer links to the category screen, the
 * favourites list, app sharing and rating.
 */
package com.alvinex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.obvotix.quotes.R;
import com.navdrawer.SimpleSideDrawer;
import com.brarorix.SMS_details_Adapter;
import com.syridex.SMS_MyTextView;
import com.syridex.SMS_TransparentProgressDialog;
import com.syridex.SMS_share_rate_app;
import com.belsanix.SMS_QBQueries;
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
 * Acts as its own SMS_ResultDelegate, so getResultDelegate holds the reply handling for all three
 * vote types; replies reach it through the wrapper from delegate_for.
 */
public class SMS_Details_Activity extends Activity implements SMS_ResultDelegate {

    Bundle bd;
    /**
     * category_id_intent comes from the "categoryID" extra and is sent with every vote, so the
     * vote handlers need it set. TAG_sms_id_new holds the smsID of the quote last voted on.
     */
    String category_id_intent, TAG_smsID,TAG_sms_id_new;
    Intent intent;
    ViewPager viewPager;
    SMS_details_Adapter adapter;

    /**
     * ANDROID_ID of this device, sent as quote_device_id with each vote.
     */
    String android_device_id;
    private AdView mAdView;

    /**
     * Scratch reference to the catlist entry most recently read; each handler reassigns it before
     * use.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    ImageView sms_prv_button, sms_next_button, sms_like_imageview_detail, sms_fav_imageview_detail, sms_dislike_imageview_detail, sms_copy_imageview_detail, sms_share_imagview_detail,
            top_left_icon;
    SMS_MyTextView sms_like_count_detail, sms_fav_count_detail, sms_dislike_count_detail, sms_prv_next_count_detail, sms_total_count_detail,top_header;
    String next_pr_string, total_sms_string;

    ClipboardManager myClipboard;
    ClipData myClip;
    SimpleSideDrawer slide_me;
    LinearLayout share_home_app_layout, share_qoutes_app_layout, rate_us_qoutes_app_layout, sms_fav_layout_drawer;
    SMS_share_rate_app sr;
    SMS_TransparentProgressDialog pd1;
    /**
     * Start page index from the "position" extra. The retry path in isOnline returns to it, and it
     * stays 0 when the intent has no extras.
     */
    int position;
    /**
     * Index of the quote whose vote reply is being handled; delegate_for sets it.
     */
    int voted_item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_activity_details);

        __initAllElement();
    }

    /**
     * Order matters here: the adapter must be set on the pager before setCurrentItem and
     * reset_data_for_button run. reset_data_for_button reads catlist at the current index, so
     * catlist must hold at least one entry when this screen opens.
     */
    public void __initAllElement() {
        System.gc();


        // The Mobile Ads SDK is initialised with the app id from resources before the banner
        // request below is made.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        overridePendingTransition(R.anim.activity_from_middle, R.anim.activity_to_middle);

        sr = new SMS_share_rate_app(SMS_Details_Activity.this);


        intent = getIntent();
        bd = intent.getExtras();
        // Without extras, category_id_intent and TAG_smsID stay null and position stays 0.
        if (bd != null) {
            category_id_intent = (String) bd.get("categoryID");
            TAG_smsID = (String) bd.get("TAG_smsID");
            // The value from bd.get is unboxed to int, so whenever extras are present the caller
            // must supply an integer "position" extra.
            position = (int) bd.get("position");
        }

        //Getting the handle to system clipboard :
        myClipboard = (ClipboardManager) getApplicationContext().getSystemService(CLIPBOARD_SERVICE);

        // Settings.Secure.ANDROID_ID, a per-device identifier string, is what the server receives
        // as the voter's id.
        android_device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);


        pd1 = new SMS_TransparentProgressDialog(this, R.drawable.sms_loader_star);

        slide_me = new SimpleSideDrawer(this);
        // The drawer layout is set before the lookups below, which find the drawer rows through
        // this activity.
        slide_me.setLeftBehindContentView(R.layout.sms_activity_drawer);

        share_home_app_layout = (LinearLayout) findViewById(R.id.share_home_app_layout);
        share_qoutes_app_layout = (LinearLayout) findViewById(R.id.share_qoutes_app_layout);
        rate_us_qoutes_app_layout = (LinearLayout) findViewById(R.id.rate_us_qoutes_app_layout);
        sms_fav_layout_drawer = (LinearLayout) findViewById(R.id.sms_fav_layout_drawer);

        share_home_app_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the category screen on top of this one, without finishing this activity.
                startActivity(new Intent(getApplicationContext(), SMS_Category_Activity.class));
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

                startActivity(new Intent(getApplicationContext(), SMS_Fav_List_Activity.class));

            }
        });


        viewPager = (ViewPager) findViewById(R.id.pager);

        top_left_icon = (ImageView) findViewById(R.id.top_left_icon);

        sms_next_button = (ImageView) findViewById(R.id.sms_next_button);
        sms_prv_button = (ImageView) findViewById(R.id.sms_prv_button);
        sms_like_imageview_detail = (ImageView) findViewById(R.id.sms_like_imageview_detail);
        sms_fav_imageview_detail = (ImageView) findViewById(R.id.sms_fav_imageview_detail);
        sms_dislike_imageview_detail = (ImageView) findViewById(R.id.sms_dislike_imageview_detail);
        sms_copy_imageview_detail = (ImageView) findViewById(R.id.sms_copy_imageview_detail);
        sms_share_imagview_detail = (ImageView) findViewById(R.id.sms_share_imagview_detail);

        sms_like_count_detail = (SMS_MyTextView) findViewById(R.id.sms_like_count_detail);
        sms_fav_count_detail = (SMS_MyTextView) findViewById(R.id.sms_fav_count_detail);
        sms_dislike_count_detail = (SMS_MyTextView) findViewById(R.id.sms_dislike_count_detail);
        sms_prv_next_count_detail = (SMS_MyTextView) findViewById(R.id.sms_prv_next_count_detail);
        sms_total_count_detail = (SMS_MyTextView) findViewById(R.id.sms_total_count_detail);
        next_pr_string = (sms_prv_next_count_detail.getText().toString()).trim();
        total_sms_string = (sms_total_count_detail.getText().toString()).trim();
        top_header = (SMS_MyTextView) findViewById(R.id.top_header);


        top_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                slide_me.toggleLeftDrawer();


            }
        });

        // ViewPager clamps the requested index to the page range. On the last of 10 pages (index
        // 9), next asks for 10 and stays at 9, and no page change fires. The direct
        // reset_data_for_button call still refreshes the icons in that case.
        sms_next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                reset_data_for_button();
            }
        });

        // Same as next, one page back. On page 0 the request for -1 clamps to 0.
        sms_prv_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

                reset_data_for_button();
            }
        });

        sms_copy_imageview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the quote text from catlist, not from the adapter, which relies on the
                // pager's adapter being built over that same list so indexes match.
                resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());
                String TAG_sms = resultp.get("sms");
                myClip = ClipData.newPlainText("text", TAG_sms);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getApplicationContext(),
                        "Text Copied", Toast.LENGTH_SHORT).show();


            }
        });


        sms_share_imagview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());
                String TAG_sms = resultp.get("sms");
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String play_store_content = getApplicationContext().getResources().getString(R.string.sms_share_playstore_link);
                String play_store_link = getApplicationContext().getResources().getString(R.string.sms_share_click_link);
                // The shared text is the quote, a blank line, then the two string resources on
                // separate lines, e.g. "Be kind\n\n<content>\n<link>".
                String sharebody = TAG_sms + "\n\n" + play_store_content + "\n" + play_store_link;
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.sms_share_subject_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Like button: the icon is disabled and switched to its voted image before the request, so
        // further taps on this page send nothing more. The image stays that way until
        // reset_data_for_button next runs and restores it from the stored flag.
        sms_like_imageview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());
                TAG_sms_id_new = resultp.get("smsID");

                sms_like_imageview_detail.setClickable(false);
                sms_like_imageview_detail.setEnabled(false);
                sms_like_imageview_detail.setImageResource(R.drawable.sms_like_logo);


                // Server parameters: this device's id, the category from the intent, and the smsID
                // of the page shown at click time, both trimmed.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("quote_device_id", android_device_id));
                params.add(new BasicNameValuePair("categoryID", category_id_intent.toString().trim()));
                params.add(new BasicNameValuePair("quoteID", TAG_sms_id_new.toString().trim()));
                // isOnline returns false at once when offline and shows its retry dialog; in that
                // case no request is sent.
                if (isOnline()) {

                    // delegate_for receives the page index at send time, so if the user swipes
                    // before the reply arrives, the reply still updates the quote that was voted
                    // on.
                    SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Get, SMS_QBQueries.SMS_LIKE, params, delegate_for(viewPager.getCurrentItem()), SMS_QBQueries.QBQueryType.QBQuery_SMS_LIKE);
                }


            }
        });
        // Favourite button: follows the same steps as like, with the favourite query type and
        // icon.
        sms_fav_imageview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());
                TAG_sms_id_new = resultp.get("smsID");

                sms_fav_imageview_detail.setClickable(false);
                sms_fav_imageview_detail.setEnabled(false);
                sms_fav_imageview_detail.setImageResource(R.drawable.sms_fav_logo);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("quote_device_id", android_device_id));
                params.add(new BasicNameValuePair("categoryID", category_id_intent.toString().trim()));
                params.add(new BasicNameValuePair("quoteID", TAG_sms_id_new.toString().trim()));
                if (isOnline()) {

                    SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Get, SMS_QBQueries.SMS_FAVOURITE, params, delegate_for(viewPager.getCurrentItem()), SMS_QBQueries.QBQueryType.QBQuery_SMS_FAVOURITE);
                }


            }
        });
        // Dislike button: follows the same steps as like, with the dislike query type and icon.
        sms_dislike_imageview_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());
                TAG_sms_id_new = resultp.get("smsID");

                sms_dislike_imageview_detail.setClickable(false);
                sms_dislike_imageview_detail.setEnabled(false);
                sms_dislike_imageview_detail.setImageResource(R.drawable.sms_dislike_logo);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("quote_device_id", android_device_id));
                params.add(new BasicNameValuePair("categoryID", category_id_intent.toString().trim()));
                params.add(new BasicNameValuePair("quoteID", TAG_sms_id_new.toString().trim()));
                if (isOnline()) {

                    SMS_Query.performQueryAsync(getApplicationContext(), SMS_QueryMethod.Get, SMS_QBQueries.SMS_DISLIKE, params, delegate_for(viewPager.getCurrentItem()), SMS_QBQueries.QBQueryType.QBQuery_SMS_DISLIKE);
                }


            }
        });

        /** viewpager on page change listner*/
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Calls notifyDataSetChanged on every scroll callback, so the ViewPager asks the
            // adapter about its pages again and the pages pick up catlist changes made by vote
            // replies.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                viewPager.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void onPageSelected(int position1) {

                // The total comes from SMS_List_Activity.adapter, the list screen's adapter, not
                // from this pager's adapter.
                sms_total_count_detail.setText(String.valueOf(SMS_List_Activity.adapter.getCount()));
                viewPager.getAdapter().notifyDataSetChanged();
                // Refreshes icons and counts from the newly selected quote's map.
                reset_data_for_button();
                // The page index is zero-based and the counter is one-based: selecting index 4
                // shows "5".
                sms_prv_next_count_detail.setText(String.valueOf(position1+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPager.getAdapter().notifyDataSetChanged();

            }
        });

        /** viewpager on page change listner end*/

        adapter = new SMS_details_Adapter(SMS_Details_Activity.this, SMS_List_Activity.catlist);
        // The pager adapter wraps catlist itself, so the entries that getResultDelegate replaces
        // appear on the pages after a notify.
        viewPager.setAdapter(adapter);

        // Moves to the start page. The icons, counts and counter texts are also set directly
        // below, so the first screen does not rely on onPageSelected firing for this move.
        viewPager.setCurrentItem(position);
        reset_data_for_button();

        // The header shows the category name stored statically on SMS_List_Activity.
        top_header.setText(SMS_List_Activity.category_NAME_intent);

        /**Calling this method manually otherwise we can not get
         * real time update Like/Dislike/Favourite icon/Count.
         * (This method update view actually.)
         */

        viewPager.getAdapter().notifyDataSetChanged();
        // Also notifies the list screen's adapter, so that screen redraws from the same catlist.
        SMS_List_Activity.adapter.notifyDataSetChanged();
        //Setting Total No of SMS in list
        sms_total_count_detail.setText(String.valueOf(SMS_List_Activity.adapter.getCount()));
        //Setting current sms count to show on top left
        sms_prv_next_count_detail.setText(String.valueOf(position + 1));

    }

    /**
     * For each of like, favourite and dislike, a flag of "1" means this device has already voted.
     * The icon is then disabled and shows its voted image, and any other value enables it with the
     * other image. For example, the map like_flag "1", fav_flag "0" and dislike_flag "0" gives a
     * disabled like icon with enabled favourite and dislike icons. Each map must hold all three
     * flags, because they are dereferenced without a null check.
     */
    public void reset_data_for_button() {
        resultp = SMS_List_Activity.catlist.get(viewPager.getCurrentItem());

        String TAG_sms_like_count = resultp.get("sms_like_count");
        String TAG_sms_like_flag = resultp.get("sms_like_flag");
        String TAG_sms_fav_count = resultp.get("sms_fav_count");
        String TAG_sms_fav_flag = resultp.get("sms_fav_flag");
        String TAG_sms_dislike_count = resultp.get("sms_dislike_count");
        String TAG_sms_dislike_flag = resultp.get("sms_dislike_flag");

        if (TAG_sms_like_flag.toString().equals("1")) {
            sms_like_imageview_detail.setClickable(false);
            sms_like_imageview_detail.setEnabled(false);
            sms_like_imageview_detail.setImageResource(R.drawable.sms_like_logo);
        } else {
            sms_like_imageview_detail.setClickable(true);
            sms_like_imageview_detail.setEnabled(true);
            sms_like_imageview_detail.setImageResource(R.drawable.sms_like_logo1);
        }
        if (TAG_sms_fav_flag.toString().equals("1")) {
            sms_fav_imageview_detail.setClickable(false);
            sms_fav_imageview_detail.setEnabled(false);
            sms_fav_imageview_detail.setImageResource(R.drawable.sms_fav_logo);
        } else {
            sms_fav_imageview_detail.setClickable(true);
            sms_fav_imageview_detail.setEnabled(true);
            sms_fav_imageview_detail.setImageResource(R.drawable.sms_fav_logo1);
        }
        if (TAG_sms_dislike_flag.toString().equals("1")) {
            sms_dislike_imageview_detail.setClickable(false);
            sms_dislike_imageview_detail.setEnabled(false);
            sms_dislike_imageview_detail.setImageResource(R.drawable.sms_dislike_logo);
        } else {
            sms_dislike_imageview_detail.setClickable(true);
            sms_dislike_imageview_detail.setEnabled(true);
            sms_dislike_imageview_detail.setImageResource(R.drawable.sms_dislike_logo1);
        }
        // Counts are shown as the strings stored in the map, with no number parsing.
        sms_like_count_detail.setText(TAG_sms_like_count);
        sms_fav_count_detail.setText(TAG_sms_fav_count);
        sms_dislike_count_detail.setText(TAG_sms_dislike_count);
    }

    /**
     * Returns true only when there is an active network that is both connected and available.
     * Otherwise it shows a retry dialog and returns false right away, without waiting for the
     * user. The vote that called it is therefore not sent, and retrying does not send it again.
     */
    public boolean isOnline() {
        // The dialog is built on every call but only shown in the offline branch.
        final Dialog dialog = new Dialog(this, R.style.TransparentProgressDialog);
        dialog.setContentView(R.layout.sms_delete_dialog);

        SMS_MyTextView dialog_info = (SMS_MyTextView) dialog.findViewById(R.id.dialog_info);
        SMS_MyTextView dialog_agree_button = (SMS_MyTextView) dialog.findViewById(R.id.dialog_agree_button);
        ImageView dialog_cancel = (ImageView) dialog.findViewById(R.id.dialog_cancel);

        dialog_info.setText(R.string.internet_not_available);
        dialog_agree_button.setText(R.string.retry_button);

        boolean flag = false;
        final ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null
                && netInfo.isConnected() && netInfo.isAvailable()) {
            flag = true;
        } else {
            try {
                dialog_agree_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the network again at the moment Retry is tapped. If the
                        // connection is back, the dialog closes and the pager is rebuilt;
                        // otherwise a toast appears and the dialog stays open.
                        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                        if (netInfo != null
                                && netInfo.isConnected() && netInfo.isAvailable()) {
                            dialog.dismiss();
                            // Rebuilds the adapter over catlist and returns to position, the index
                            // from the launching intent, not the page that was showing.
                            adapter = new SMS_details_Adapter(SMS_Details_Activity.this, SMS_List_Activity.catlist);
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(position);
                            reset_data_for_button();

                            top_header.setText(SMS_List_Activity.category_NAME_intent);
                            //Setting Total No of SMS in list
                            sms_total_count_detail.setText(String.valueOf(SMS_List_Activity.adapter.getCount()));
                            //Setting current sms count to show on top left
                            sms_prv_next_count_detail.setText(String.valueOf(position + 1));
                            viewPager.getAdapter().notifyDataSetChanged();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();

                        }
                    }
                });

                // Cancel only closes the dialog; nothing is retried.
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

        return flag;
    }

    /**
     * Dispatches on the query type. Like and dislike replies count only when "success" is 2. They
     * carry the like and dislike counts and flags, and both pairs are replaced. Favourite replies
     * count only when "success" is 1 and replace just the favourite pair. Other success values,
     * and JSON that fails to parse or lacks a key, leave catlist and the screen unchanged.
     */
    @Override
    public void getResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
        if (SMS_QBQueries.QBQueryType.QBQuery_SMS_LIKE.equals(_QueryType)) {
            int success;
            try {
                JSONObject json = new JSONObject(result);
                success = json.getInt("success");
                if (success == 2) {
                    String sms_dislike_count = json.getString("sms_dislike_count");
                    String sms_like_count = json.getString("sms_like_count");
                    String sms_like_flag = json.getString("sms_like_flag");
                    String sms_dislike_flag = json.getString("sms_dislike_flag");

                    // voted_item is the index recorded by the delegate_for wrapper for this reply,
                    // which need not be the page now shown.
                    resultp = SMS_List_Activity.catlist.get(voted_item);

                    // The new map copies the keys the reply does not carry from the old entry, so
                    // the replaced entry keeps all nine keys that reset_data_for_button and the
                    // adapters read.
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("smsID", resultp.get("smsID"));
                    map.put("sms", resultp.get("sms"));
                    map.put("categoryID", resultp.get("categoryID"));

                    map.put("sms_like_count", sms_like_count);
                    map.put("sms_like_flag", sms_like_flag);
                    map.put("sms_fav_count", resultp.get("sms_fav_count"));
                    map.put("sms_fav_flag", resultp.get("sms_fav_flag"));
                    map.put("sms_dislike_count", sms_dislike_count);
                    map.put("sms_dislike_flag", sms_dislike_flag);

                    // The new map replaces the voted entry, in the list shared with
                    // SMS_List_Activity, so that screen sees the new counts too.
                    SMS_List_Activity.catlist.set(voted_item, map);
                    // After the notify, reset_data_for_button reads the current page, not
                    // voted_item. If the user has swiped away, the visible icons show that other
                    // page's stored state.
                    adapter.notifyDataSetChanged();
                    reset_data_for_button();
                }
            } catch (Exception err) {

            }

        }
        // Favourite reply: only sms_fav_count and sms_fav_flag come from the server; the like and
        // dislike values are carried over unchanged.
        if (SMS_QBQueries.QBQueryType.QBQuery_SMS_FAVOURITE.equals(_QueryType)) {
            int success;
            try {
                JSONObject json = new JSONObject(result);
                success = json.getInt("success");
                if (success == 1) {
                    String sms_fav_count = json.getString("sms_fav_count");
                    String sms_fav_flag = json.getString("sms_fav_flag");
                    // Looks up the entry by the recorded voted_item, the same as in the like
                    // branch.
                    resultp = SMS_List_Activity.catlist.get(voted_item);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("smsID", resultp.get("smsID"));
                    map.put("sms", resultp.get("sms"));
                    map.put("categoryID", resultp.get("categoryID"));

                    map.put("sms_like_count", resultp.get("sms_like_count"));
                    map.put("sms_like_flag", resultp.get("sms_like_flag"));
                    map.put("sms_fav_count", sms_fav_count);
                    map.put("sms_fav_flag", sms_fav_flag);
                    map.put("sms_dislike_count", resultp.get("sms_dislike_count"));
                    map.put("sms_dislike_flag", resultp.get("sms_dislike_flag"));

                    SMS_List_Activity.catlist.set(voted_item, map);
                    adapter.notifyDataSetChanged();
                    reset_data_for_button();
                }
            } catch (Exception err) {

            }
        }
        // Dislike reply: handled the same way as a like reply, since the server returns both pairs
        // and success code 2.
        if (SMS_QBQueries.QBQueryType.QBQuery_SMS_DISLIKE.equals(_QueryType)) {
            int success;
            try {
                JSONObject json = new JSONObject(result);
                success = json.getInt("success");
                if (success == 2) {
                    String sms_dislike_count = json.getString("sms_dislike_count");
                    String sms_like_count = json.getString("sms_like_count");
                    String sms_like_flag = json.getString("sms_like_flag");
                    String sms_dislike_flag = json.getString("sms_dislike_flag");

                    resultp = SMS_List_Activity.catlist.get(voted_item);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put("smsID", resultp.get("smsID"));
                    map.put("sms", resultp.get("sms"));
                    map.put("categoryID", resultp.get("categoryID"));

                    map.put("sms_like_count", sms_like_count);
                    map.put("sms_like_flag", sms_like_flag);
                    map.put("sms_fav_count", resultp.get("sms_fav_count"));
                    map.put("sms_fav_flag", resultp.get("sms_fav_flag"));
                    map.put("sms_dislike_count", sms_dislike_count);
                    map.put("sms_dislike_flag", sms_dislike_flag);

                    SMS_List_Activity.catlist.set(voted_item, map);
                    adapter.notifyDataSetChanged();
                    reset_data_for_button();
                }

            } catch (Exception err1) {

            }

        }


    }

    /**
     * The delegate for a vote on the quote at index: its reply is written to that quote, whichever
     * page is shown when it arrives.
     */
    SMS_ResultDelegate delegate_for(final int index) {
        // Each wrapper sets voted_item and then calls the shared handler within the same call, so
        // the index the handler reads is the one this vote was sent for.
        return new SMS_ResultDelegate() {
            @Override
            public void getResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
                voted_item = index;
                SMS_Details_Activity.this.getResultDelegate(_QueryType, result);
            }

            // The wrapper ignores post results, matching the activity's own empty
            // postResultDelegate.
            @Override
            public void postResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
            }
        };
    }

    /**
     * No vote request uses a post result, so nothing is handled here.
     */
    @Override
    public void postResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String result) {
    }

    /**
     * After closing, the list screen's adapter is notified so its rows show any vote changes made
     * on this screen in catlist.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        SMS_List_Activity.adapter.notifyDataSetChanged();
    }

}
