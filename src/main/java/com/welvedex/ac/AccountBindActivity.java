/*
 * Screen that shows and changes which Weibo and QQ accounts are linked to the signed-in user held
 * in the Me singleton. onResume draws the state from Me's user info. Tapping a row either starts
 * authorization or asks for confirmation before unlinking; Weibo uses an activity for result and
 * QQ uses the Tencent SDK login. Bind and unbind calls go through MobileApi. Each success replaces
 * Me's data with the response, saves it locally and redraws the rows, while a failure only closes
 * the progress dialog.
 */
package com.welvedex.ac;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.TSProgressDialog;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class AccountBindActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout mWeibo, mQQ;
	private Button mBack;
	
	private CheckedTextView mWeiboIcon, mWeiboStatus;
	private CheckedTextView mQQIcon, mQQStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind);
		
		mBack = (Button)findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);
		
		mWeibo = (RelativeLayout)findViewById(R.id.rl_weibo);
		mWeibo.setOnClickListener(this);
		
		mQQ = (RelativeLayout)findViewById(R.id.rl_qq);
		mQQ.setOnClickListener(this);
		
		mWeiboIcon = (CheckedTextView)findViewById(R.id.tv_weibo);
		mWeiboStatus = (CheckedTextView)findViewById(R.id.tv_weibo_status);
		
		mQQIcon = (CheckedTextView)findViewById(R.id.tv_qq);
		mQQStatus = (CheckedTextView)findViewById(R.id.tv_qq_status);
	}
	
	/**
	 * A null weiboInfo or qqInfo means the account is unlinked, so its icon and status become
	 * unchecked and the status shows the not-bound string; otherwise both are checked and the
	 * status shows the nickname.
	 */
	private void showAccountBindStatus(){
		User user = Me.getInstance().userInfo;
		mWeiboIcon.setChecked(user.weiboInfo != null);
		mWeiboStatus.setChecked(user.weiboInfo != null);
		mWeiboStatus.setText(user.weiboInfo != null ? user.weiboInfo.nickname : getString(R.string.notbind));
		
		mQQIcon.setChecked(user.qqInfo != null);
		mQQStatus.setChecked(user.qqInfo != null);
		mQQStatus.setText(user.qqInfo != null ? user.qqInfo.nickname : getString(R.string.notbind));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshing here rather than in onCreate also picks up changes made while another screen
		// was in front.
		showAccountBindStatus();
	}

	@Override
	public void onClick(View v) {
		// Taps that Tool judges too soon after the previous one are dropped, so a double tap does
		// not open two dialogs or start two requests.
		if(Tool.isFastDoubleClick()) return;
		
		if(v == mBack)
			finish();
		else if(v == mWeibo){
			User user = Me.getInstance().userInfo;
			if(user.weiboInfo == null){
				Intent intent = new Intent(this, WBAuthActivity.class);
				// The result is handled in onActivityResult under the same request code.
				startActivityForResult(intent, Constants.ACT_REQ_WEIBO_BIND);
			}else{
				// OK is wired to the negative button and runs the unbind; the positive button,
				// labelled cancel, just closes the dialog.
				new TSAlertDialog.Builder(this)
				.setTitle(R.string.cofirmunbind)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unbind("weibo");
					}
				})
				.show();
			}
		}else if(v == mQQ){
			User user = Me.getInstance().userInfo;
			if(user.qqInfo == null){
				Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				tencent.login(this, "all", new IUiListener() {
					@Override
					public void onError(UiError error) {
						
					}
					
					@Override
					public void onComplete(Object response) {
						final TSProgressDialog dialog = TSProgressDialog.show(AccountBindActivity.this, null, null);
						if(response instanceof JSONObject){
							JSONObject rep = (JSONObject)response;
							// QQ's openid and access_token are sent as the uid and token for
							// binding; optString yields an empty string for any missing key.
							MobileApi.getInstance().bindThird("qq", 
									rep.optString("openid"), rep.optString("access_token"), 
									new Response.Listener<JSONObject>(){
										@Override
										public void onResponse(JSONObject response) {
											dialog.dismiss();
											Me.getInstance().parseForJSONObject(response);
											Me.getInstance().saveToLocal();
											
											showAccountBindStatus();
										}
									}, 
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											dialog.dismiss();
										}
									});
						}
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}else{
				new TSAlertDialog.Builder(this)
				.setTitle(R.string.cofirmunbind)
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unbind("qq");
					}
				})
				.show();
			}
		}
	}
	
	/**
	 * Takes "qq" or "weibo". Any other type, an already unlinked account or an empty csna_uid
	 * makes it return without sending a request.
	 */
	private void unbind(String type){
		String uid = null;
		if("qq".equals(type)){
			if(Me.getInstance().userInfo.qqInfo == null) return;
			uid = Me.getInstance().userInfo.qqInfo.csna_uid;
		}else if("weibo".equals(type)){
			if(Me.getInstance().userInfo.weiboInfo == null) return;
			uid = Me.getInstance().userInfo.weiboInfo.csna_uid;
		}
		
		if(!TextUtils.isEmpty(uid)){
			final TSProgressDialog dialog = TSProgressDialog.show(this, null, null);
			MobileApi.getInstance().unbindThird(type, uid, 
					new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject response) {
							dialog.dismiss();
							Me.getInstance().parseForJSONObject(response);
							Me.getInstance().saveToLocal();
							
							showAccountBindStatus();
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful Weibo authorization is handled; any other request code or result is
		// ignored.
		if(requestCode == Constants.ACT_REQ_WEIBO_BIND && resultCode == RESULT_OK){
			final TSProgressDialog dialog = TSProgressDialog.show(this, null, null);
			Oauth2AccessToken token = new Oauth2AccessToken();
			// The token is rebuilt from the uid, access token and expiry saved in preferences,
			// falling back to empty strings and 0 when a key is missing.
			token.setUid(PreferenceWrapper.get(Constants.KEY_WB_UID, ""));
			token.setToken(PreferenceWrapper.get(Constants.KEY_WB_ACCESS_TOKEN, ""));
			token.setExpiresTime(PreferenceWrapper.get(Constants.KEY_WB_EXPIRES_IN, 0L));
			
			MobileApi.getInstance().bindThird("weibo", 
					token.getUid(), token.getToken(), 
					new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject response) {
							dialog.dismiss();
							// The server response replaces Me's user data, which is then saved and
							// redrawn, so the rows show what the server reports rather than a
							// local guess.
							Me.getInstance().parseForJSONObject(response);
							Me.getInstance().saveToLocal();
							
							showAccountBindStatus();
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error the dialog closes and nothing else changes, so the rows
							// keep their previous state.
							dialog.dismiss();
						}
					});
		}
	}
}
