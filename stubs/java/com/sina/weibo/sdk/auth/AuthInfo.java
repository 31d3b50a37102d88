// Stand-in for the Weibo SDK's AuthInfo, which can't be had here: nothing here reads the app's keys.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
