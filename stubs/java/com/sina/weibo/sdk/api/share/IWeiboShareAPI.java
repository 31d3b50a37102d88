// Stand-in for the Weibo share service, which can't be had here. Each request sent is kept in
// SENT for a test to read; its answer (errCode 0, sent) is handed over on the next
// handleWeiboResponse, the way the service answers when the app comes back. Without a token the
// send first signs in through the given listener (see SsoHandler) and is sent only once that
// sign-in completes.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

public class IWeiboShareAPI {

	/** Every request sent, in order. */
	public static final List<SendMultiMessageToWeiboRequest> SENT = new ArrayList<SendMultiMessageToWeiboRequest>();

	private static int sUnanswered;

	IWeiboShareAPI() {
	}

	public boolean registerApp() {
		return true;
	}

	public boolean handleWeiboResponse(Intent intent, final IWeiboHandler.Response handler) {
		final int count = sUnanswered;
		sUnanswered = 0;
		if (count == 0) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					handler.onResponse(new BaseResponse());
				}
			}
		});
		return true;
	}

	public boolean sendRequest(Activity activity, final SendMultiMessageToWeiboRequest request,
			AuthInfo authInfo, String token, final WeiboAuthListener listener) {
		if (!TextUtils.isEmpty(token) || listener == null) {
			send(request);
			return true;
		}
		new SsoHandler(activity, authInfo).authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				listener.onComplete(values);
				send(request);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onWeiboException(e);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
		return true;
	}

	private static void send(SendMultiMessageToWeiboRequest request) {
		SENT.add(request);
		sUnanswered++;
	}
}
