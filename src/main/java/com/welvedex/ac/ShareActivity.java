/*
 * Runs one share to a chosen service as soon as it is created, then closes itself two seconds
 * later. startShareActivity packs the share type and an optional bitmap into the intent. onCreate
 * reads them, sets up the Weibo share API only for type 3, and calls share. share dispatches to
 * the Qzone, WeChat or Weibo helper and then schedules delayFinish. Each helper builds a web page
 * message from the same title and description strings, uses the passed bitmap when present and a
 * bundled or remote logo otherwise. Weibo results come back through onResponse.
 */
package com.welvedex.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvedex.ac.util.AccessTokenKeeper;
import com.welvedex.ac.util.Util;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.Tool;

public class ShareActivity extends BaseActivity implements
		View.OnClickListener, IWeiboHandler.Response {
	
	private Button mCancel;
	private Button mSend;
	private int mShareType;// 0:qq zone 1:weixin zone 2:wechat chat 3:weibo
	private Bitmap mSharePic;
	private IWeiboShareAPI mWeiboShareAPI;

	public static void startShareActivity(int shareType, Activity pre,
			Bitmap sharePic) {
		Intent intent = new Intent(pre, ShareActivity.class);
		// The bitmap travels as a Parcelable extra and is only added when present, so onCreate
		// reads null when none was given.
		if (sharePic != null)
			intent.putExtra("SharePic", sharePic);
		intent.putExtra("ShareType", shareType);
		pre.startActivity(intent);
	}

	public ShareActivity() {
		mShareType = 0;
		mSharePic = null;
		mWeiboShareAPI = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// A missing type extra defaults to 0, the Qzone share.
		mShareType = this.getIntent().getIntExtra("ShareType", 0);
		mSharePic = (Bitmap) this.getIntent().getParcelableExtra("SharePic");

		mCancel = (Button) this.findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(this);

		mSend = (Button) this.findViewById(R.id.btn_send);
		mSend.setOnClickListener(this);

		// mWeiboShareAPI is created only for type 3, the same type that alone reaches
		// shareToWeibo, so that method never sees it null.
		if (mShareType == 3) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
					"WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
			// After a recreation with saved state, the launching intent is handed to
			// handleWeiboResponse with this activity as handler, which is how results reach
			// onResponse.
			if (savedInstanceState != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
		}
		
		share();
	}

	/**
	 * Produces the type followed by the current millisecond clock, or the clock alone when type is
	 * null, giving each WeChat request its own transaction string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void shareToWeibo() {
		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID per share identifies this media object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_slogon);
        mediaObject.description = getString(R.string.share_introduct);
		if (mSharePic != null)
			mediaObject.setThumbImage(mSharePic);
		else
			mediaObject.setThumbImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.record_logo));
        mediaObject.actionUrl = "http://www.service.example";
		mediaObject.defaultText = getString(R.string.share_introduct);
		weiboMessage.mediaObject = mediaObject;
		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 获取当前本地保存的 AccessToken
		AuthInfo authInfo = new AuthInfo(this, "WEIBO_APP_KEY",
				"http://www.service.example/csna/weibo/callback/",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		// With no stored token an empty one is sent; the listener's onComplete parses the returned
		// bundle and stores the new token through AccessTokenKeeper, so later shares can reuse it.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(
								getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private void shareToWeixin(boolean isWeixinCircle) {
		IWXAPI api;
		final String wxAppId = "WX_APP_ID";
		// The WeChat API object is created and registered with the app id on every call rather
		// than kept in a field.
		api = WXAPIFactory.createWXAPI(this.getBaseContext(), wxAppId, true);
		api.registerApp(wxAppId);
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.service.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = getString(R.string.share_slogon);
		msg.description = getString(R.string.share_introduct);
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.record_logo);
		// The passed picture is preferred as the thumbnail; otherwise the bundled record_logo
		// drawable decoded above is used.
		if (mSharePic != null)
			msg.thumbData = Util.bmpToByteArray(mSharePic, true);
		else
			msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// isWeixinCircle picks the timeline scene; false sends the page to a chat session instead.
		req.scene = (isWeixinCircle) ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession; // scene为0表示发送给微信好友
		api.sendReq(req);
	}

	private void shareToQQZone() {
		String appId = "QQ_APP_ID";
		Tencent tencent = Tencent.createInstance(appId,
				this.getApplicationContext());
		Bundle params = new Bundle();
		params.putString("appName", getString(R.string.app_name));
		params.putString("title", getString(R.string.share_slogon));
		params.putString("summary", getString(R.string.share_introduct));
		params.putString("targetUrl",
				"http://www.service.example");

		// A passed picture is JPEG-compressed at quality 100 into the file from Tool.getPhotoFile,
		// and that file's absolute path becomes the single imageUrl entry; any exception is only
		// logged, and the share goes on without imageUrl.
		if (mSharePic != null){
			try {
				String file_name = Tool.nowTime() + ".jpg";
				File file = Tool.getPhotoFile(this);
				DebugLog.logd("file_name=" + file_name);
				FileOutputStream outStream = null;
				outStream = new FileOutputStream(file);
				mSharePic.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				String path = file.getAbsolutePath();
				ArrayList<String> list = new ArrayList<String>();
				list.add(path);
				params.putStringArrayList("imageUrl", list);
			} catch (Exception e) {
				DebugLog.logi(e.toString());
			}
		}
		else{
			// Without a picture, a fixed remote logo address is used as the image.
			ArrayList<String> list = new ArrayList<String>();
			list.add("http://www.service.example/sites/all/modules/bike_main/images/logo.png");
			params.putStringArrayList("imageUrl", list);
		}

		tencent.shareToQzone(this, params, new IUiListener() {

			@Override
			public void onError(UiError error) {
				// Only a failure gives feedback, as an image toast with the error message;
				// completion and cancel do nothing.
				Tool.showImageToast(getBaseContext(), error.errorMessage, R.drawable.ico_prompt_pop_lose);
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * The Handler is created on the thread running onCreate, so finish runs there 2000 ms later
	 * whether or not the service has answered.
	 */
	private void delayFinish() {
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		handler.postDelayed(r, 2000);
	}

	private void share() {
		// A type outside 0 to 3 shares nothing, but the screen still closes through delayFinish.
		switch (mShareType) {
		case 0:
			shareToQQZone();
			break;
		case 1:
			shareToWeixin(true);
			break;
		case 2:
			shareToWeixin(false);
			break;
		case 3:
			shareToWeibo();
			break;
		}
		
		delayFinish();
	}

	@Override
	public void onClick(View v) {
		if (Tool.isFastDoubleClick()) {
			return;
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only error code 2 is handled, with a long toast that carries the response's errMsg;
		// every other code is ignored.
		switch (baseResp.errCode) {
		case 2: // share failed
			Toast.makeText(
					this,
					getString(R.string.error) + " Error Message: "
							+ baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
