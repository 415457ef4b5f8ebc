/*
 * Holds the quotes server's endpoint URLs and a query-type enum that async requests pass unchanged
 * to their delegate, so one delegate can tell which endpoint answered.
 */
package com.belsanix;

public class SMS_QBQueries {

	public enum QBQueryType {

		QBQuery_SMS_CATEGORY_LIST, QBQuery_SMS_LIST, QBQuery_SMS_FAVOURITE, QBQuery_SMS_LIKE, QBQuery_SMS_DISLIKE, QBQuery_SMS_FAV_LIST, QBQuery_SMS_FAV_DELETE, QBQuery_SMS_DETAILS_LIST
	}

	/**
	 * Read once when the class loads, so setting quotes.host later changes none of the URLs below.
	 */
	public static final String HOST = 
			System.getProperty("quotes.host", "http://quotes-server.example/");

	public static final String MSG_KEY = "m";
	public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";

	public static final int TIME_OUT_SOCKET = 30000;
	public static final int TIME_OUT_CONNECTION = 30000;

	public static final String REST_API = "QU0atEs/quotes_api/";
	/**
	 * Every endpoint below is this prefix followed by a script name.
	 */
	public static final String SERVER_ZONE = String.format("%s/", HOST)
			+ REST_API;

	public static final String SMS_CATEGORY_LIST = 
			SERVER_ZONE+"sms_category_list.php";
	public static final String SMS_LIST = SERVER_ZONE+"sms_list.php";

	public static final String SMS_FAVOURITE = SERVER_ZONE+"sms_favourite.php";
	public static final String SMS_LIKE = SERVER_ZONE+"sms_like.php";
	public static final String SMS_DISLIKE = SERVER_ZONE+"sms_dislike.php";
	public static final String SMS_FAV_LIST = SERVER_ZONE+"sms_fav_list.php";
	public static final String SMS_FAV_DELETE = SERVER_ZONE+"sms_fav_delete.php";
	public static final String SMS_DETAILS_LIST=SERVER_ZONE+"sms_detail_list.php";

}
