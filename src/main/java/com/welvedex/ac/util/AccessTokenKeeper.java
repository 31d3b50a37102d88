/*
 * Passes the reading and writing of the Oauth2AccessToken on to static methods of WBAuthActivity,
 * so both sides use the same stored keys.
 */
package com.welvedex.ac.util;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.welvedex.ac.WBAuthActivity;

/**
 * The Weibo token kept in the preferences; WBAuthActivity holds the keys.
 */
public class AccessTokenKeeper {
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		WBAuthActivity.writeAccessToken(context, token);
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		return WBAuthActivity.readAccessToken(context);
	}
}
