/*
 * Holds the JSON key names of server responses: a success flag and record count, category entries,
 * and SMS entries with their like, dislike and favourite flags and counts.
 */
package com.belsanix;

public class SMS_TAG {

	public static final String TAG_SUCCESS = "success";
	public static final String TAG_NO_OF_RECORD = "no_of_record";

	// category table
	public static final String TAG_array_category_list = "array_category_list";
	public static final String TAG_categoryID = "categoryID";
	public static final String TAG_categoryName = "categoryName";

	// sms table
	public static final String TAG_array_sms_list = "array_sms_list";
	public static final String TAG_no_of_sms = "no_of_sms";
	public static final String TAG_smsID = "smsID";
	public static final String TAG_sms = "sms";
	public static final String TAG_sms_like_flag = "sms_like_flag";
	public static final String TAG_sms_dislike_flag = "sms_dislike_flag";
	public static final String TAG_sms_fav_flag = "sms_fav_flag";
	public static final String TAG_sms_like_count = "sms_like_count";
	public static final String TAG_sms_dislike_count = "sms_dislike_count";
	public static final String TAG_sms_fav_count = "sms_fav_count";

}
