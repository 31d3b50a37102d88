/*
 * Shared constants for the app: third-party login and share settings, event names,
 * stored-preference keys, activity request codes and timing values. Implementing classes or
 * callers read them by name, as BikeAlbumActivity does with the photo request codes.
 */
package com.welvedex.ac;

public interface Constants {

	public static final String WX_APPID = "YOUR_WX_APPID";
	public final static String QQ_APPID = "YOUR_QQ_APPID";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_REDIRECT_URL = "http://www.cycling-site.example/csna/weibo/callback/";
	/**
	 * The scope is one comma-separated string built from joined literals with no separator added
	 * between them, so each piece except the last must end with its own comma.
	 */
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	public final static String EVENT_SYNC_PROFILE = "EVENT_SYNC_PROFILE";
	public final static String EVENT_NEW_USER_PROFILE_UPDATE = "EVENT_NEW_USER_PROFILE_UPDATE";
	public final static String EVENT_NEW_MESSAGE = "EVENT_NEW_MESSAGE";

	public final static String KEY_SHOW_GUID = "show_guid";
	public final static String KEY_SHOW_STOPWATCH_GUID = "show_stopwatch_guid";

	public final static String KEY_POWER_SAVING_MODEL = "power_saving_model";
	public final static String KEY_IM_TOKEN = "im_token";
	public final static String KEY_USER_ID = "user_Id";
	public final static String KEY_IM_USER_NAME = "im_user_name";
	public final static String KEY_IM_USER_AVATAR = "im_user_avatar";
	public final static String KEY_WB_ACCESS_TOKEN = "wb_access_token";
	public final static String KEY_WB_EXPIRES_IN = "wb_expires_in";
	public final static String KEY_WB_UID = "wb_uid";

	public static final String Share_URL = "http://www.cycling-site.example";
	public static final String Share_Logo = "http://www.cycling-site.example/sites/all/modules/bike_main/images/logo.png";
	public static final int SharedImageWidth = 400;

	/**
	 * Request codes run on from 10000: picked 10000, take photo 10001, crop 10002, introduction
	 * 10003, weibo login 10004, weibo bind 10005, trip records 10006, location 10007.
	 * BikeAlbumActivity.onGetPictureEnd switches on the first three, so these values must stay
	 * distinct.
	 */
	public static final int ACT_REQ_PHOTO_PICKED_WITH_URI = 10000;
	public static final int ACT_REQ_PHOTO_TAKE_PHOTO = ACT_REQ_PHOTO_PICKED_WITH_URI + 1;
	public static final int ACT_REQ_PHOTO_CROP = ACT_REQ_PHOTO_TAKE_PHOTO + 1;
	public static final int ACT_REQ_INTRODUCTION = ACT_REQ_PHOTO_CROP + 1;
	public static final int ACT_REQ_WEIBO_LOGIN = ACT_REQ_INTRODUCTION + 1;
	public static final int ACT_REQ_WEIBO_BIND = ACT_REQ_WEIBO_LOGIN + 1;
	public static final int ACT_REQ_SHOW_TRIP_RECORDS = ACT_REQ_WEIBO_BIND + 1;
	/**
	 * WEIBO_BIND + 2 is 10007, one past ACT_REQ_SHOW_TRIP_RECORDS, so the two do not collide.
	 */
	public static final int ACT_REQ_GET_LOCATION = ACT_REQ_WEIBO_BIND + 2;

	public static final long LocationNotifyPeriod = 1000; // millisecond
	public static final int LocationNotifyDistance = 0; // meter

	public static final long StopwatchUIAutoUpdateCycleQuick = 30; // millisecond
	public static final long StopwatchUIAutoUpdateCycleSlow = 300; // millisecond

	/**
	 * 毫秒
	 */
	public final static int Screen_Dim_Timeout = 10 * 1000;
}
