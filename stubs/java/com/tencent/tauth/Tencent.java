// Stand-in for the QQ SDK, whose service can't be had here. Sign-in takes the identity from the
// caller's settings, the JVM system properties stub.qq.openid and stub.qq.token, and answers
// onComplete with a JSONObject holding "openid" and "access_token"; with neither set it answers
// onCancel. A Qzone share keeps its Bundle in SHARED for a test to read and answers onComplete.
// Answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/** Every Qzone share's parameters, in order. */
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("stub.qq.openid");
		final String token = System.getProperty("stub.qq.token");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (openid == null && token == null) {
					listener.onCancel();
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.putOpt("openid", openid);
					response.putOpt("access_token", token);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		// Every share here answers onComplete with an empty JSONObject; the QQ SDK's share can
		// also answer onError or onCancel.
		SHARED.add(params);
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(new JSONObject());
				}
			});
		}
	}
}
