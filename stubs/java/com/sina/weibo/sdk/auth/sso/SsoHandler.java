// Stand-in for the Weibo SDK's sign-in handler; the Weibo service can't be had here. The identity
// comes from the caller's settings, the JVM system properties stub.weibo.uid, stub.weibo.token and
// stub.weibo.expires_in (seconds); with none set the sign-in answers as cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/**
	 * Both arguments are ignored here, since no sign-in screen is opened.
	 */
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Answers on the main thread: onComplete with "uid", "access_token", "expires_in", or onCancel. */
	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("stub.weibo.uid");
		final String token = System.getProperty("stub.weibo.token");
		final String expiresIn = System.getProperty("stub.weibo.expires_in");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null && token == null && expiresIn == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				if (uid != null) values.putString("uid", uid);
				if (token != null) values.putString("access_token", token);
				if (expiresIn != null) values.putString("expires_in", expiresIn);
				listener.onComplete(values);
			}
		});
	}

	/** No sign-in screen is opened, so there is no result to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
