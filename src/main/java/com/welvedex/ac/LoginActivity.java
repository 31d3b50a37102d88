/*
 * Entry screen that routes the user by the stored login status of Me. A logged-out user sees a
 * startup fade, then a swipeable guide shown until its last page has been reached once, and the
 * login buttons. A logged-in or incomplete user is forwarded after one second. The Weibo and QQ
 * logins each end in loginByThird with an id and a token, and the email and register buttons open
 * their own screens. Each login completed here fills Me, saves it locally and opens
 * StopwatchActivity.
 */
package com.welvedex.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.view.HandgonTypeface;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.LinkedList;
import java.util.List;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mLoginLayout;
	private Button mWeiboLogin, mQQLogin;
	private Button mLogin, mRegister, mNicknameLogin;
	private ViewPager mGuideViewPager;
	/**
	 * Static, so the startup fade runs only on the first logged-out onCreate while the class stays
	 * loaded; later onCreate calls with the same status go straight to showGuidePage(false).
	 */
	public static boolean isShowStartupScreen = false;
	private ImageView mStartup;
	
	// A 0 entry is an empty page that passes touches to the login layout
	private static int[] Guide_Backgrounds = {
		R.drawable.guide_1,
		R.drawable.guide_2,
		R.drawable.guide_3,
		0,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mStartup = (ImageView) findViewById(R.id.iv_startup);
		mStartup.setVisibility(View.INVISIBLE);
	
		mGuideViewPager = (ViewPager) findViewById(R.id.vp_guide);
		
		mLoginLayout = (RelativeLayout) findViewById(R.id.rl_login);
		mLoginLayout.setVisibility(View.INVISIBLE);
		
		mWeiboLogin = (Button) findViewById(R.id.btn_weibo_login);
		mWeiboLogin.setOnClickListener(this);
		mQQLogin = (Button) findViewById(R.id.btn_qq_login);
		mQQLogin.setOnClickListener(this);
		mLogin = (Button) findViewById(R.id.btn_login);
		mLogin.setOnClickListener(this);
		mRegister = (Button) findViewById(R.id.btn_register);
		mRegister.setOnClickListener(this);
		mNicknameLogin = (Button) findViewById(R.id.btn_nickname_login);
		mNicknameLogin.setOnClickListener(this);
		mNicknameLogin.setTypeface(HandgonTypeface.getTypeface());
		
		// Any status other than these three leaves the login layout invisible and starts nothing.
		switch (Me.getInstance().getStatus()) {
			case Logout:
				if (!isShowStartupScreen) {
					mGuideViewPager.setVisibility(View.INVISIBLE);
					// Fades the startup image from opaque to transparent over 2000 ms, started at
					// the same moment as the 2000 ms fade-in that showGuidePage(true) runs.
					AlphaAnimation aa = new AlphaAnimation(1,0);
					aa.setDuration(2000);
					mStartup.startAnimation(aa);
					showGuidePage(true);
					// Set only after the guide has been started, so this branch runs once and
					// later visits take the else path without animation.
					isShowStartupScreen = true;
				} else {
					showGuidePage(false);
				}
				break;
			case Login: {
				mStartup.setVisibility(View.VISIBLE);
				// The Handler is created on the main thread, so the runnable runs there after 1000
				// ms while the startup image stays shown; this branch does not finish the
				// activity.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					@Override
				    public void run() {
						StopwatchActivity.start(LoginActivity.this);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				};
				handler.postDelayed(r, 1000);
				break;
			}
			case Incomplete: {
				mStartup.setVisibility(View.VISIBLE);
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					@Override
				    public void run() {
						// An incomplete user is sent to choose a nickname; finish() drops this
						// screen from the back stack before the fade transition is applied.
						Intent intent = new Intent(LoginActivity.this, RegisterNicknameActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				};
				handler.postDelayed(r, 1000);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * The guide shows until its last page has been reached once ("show_guid" defaults to true).
	 * With anima, the guide fades in and the login layout becomes visible only when that fade
	 * ends; without it, the login layout is visible at once.
	 */
	private void showGuidePage(boolean anima) {
		// Only GuideAdapter.onPageSelected sets this key to false, when the last page is selected,
		// so a user who leaves before swiping to the end sees the guide again next time.
		if (PreferenceWrapper.get(Constants.KEY_SHOW_GUID, true)) {
			mGuideViewPager.setVisibility(View.VISIBLE);
			GuideAdapter adapter = new GuideAdapter();
			mGuideViewPager.setAdapter(adapter);
			mGuideViewPager.setOnPageChangeListener(adapter);
			
			if (anima) {
				AlphaAnimation aa = new AlphaAnimation(0,1);
				aa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mLoginLayout.setVisibility(View.VISIBLE);
					}
				});
				aa.setDuration(2000);
				mGuideViewPager.startAnimation(aa);
			} else {
				mLoginLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Guide already seen: the login layout fades in over 2000 ms only with anima, and it
			// is made visible in both cases so it stays shown after the animation ends.
			if (anima) {
				AlphaAnimation aa = new AlphaAnimation(0,1);
				aa.setDuration(2000);
				mLoginLayout.startAnimation(aa);
			}
			mLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds every page up front, one per Guide_Backgrounds entry, and keeps them in mViews, so
	 * paging adds and removes the same View objects instead of inflating new ones; it also listens
	 * for page changes.
	 */
	@SuppressLint("InflateParams")
	class GuideAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private List<View> mViews = new LinkedList<View>();
		
		public GuideAdapter() {
			LayoutInflater inflater = getLayoutInflater();
			for (int resId : Guide_Backgrounds) {
				// Inflated with no parent; the view gets its parent only when instantiateItem adds
				// it to the pager.
				View view = inflater.inflate(R.layout.item_guide, null);
				if (resId != 0) {
					ImageView iv = (ImageView) view.findViewById(R.id.imageView);
					iv.setImageResource(resId);
				} else {
					view.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("ClickableViewAccessibility")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Hands each touch on the blank page to the login layout and returns
							// true so this view counts it as handled; because 0 is last in
							// Guide_Backgrounds, this is the page that onPageSelected treats as
							// the end.
							mLoginLayout.dispatchTouchEvent(event);
							return true;
						}
					});
				}
				mViews.add(view);
			}
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page View itself as its key, so an identity check is
			// enough.
			return view == obj;
		}

		@Override public void destroyItem(ViewGroup view, int position, Object object) {
			// Only detaches the view; it stays in mViews and is added again when the page comes
			// back.
			view.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(mViews.get(position));
			return mViews.get(position);
		}
		
		@Override public void onPageScrollStateChanged(int state) {}
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			// With four entries the last index is 3; selecting it stores the flag as false,
			// commits it, and sets the pager to GONE so it takes no space or touches.
			if (position == mViews.size() - 1) {
				PreferenceWrapper.put(Constants.KEY_SHOW_GUID, false);
				PreferenceWrapper.commit();
				mGuideViewPager.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores a click that Tool.isFastDoubleClick reports as too soon after the previous one,
		// so a double tap cannot start two logins or open a screen twice.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		if (v == mWeiboLogin) {
			Intent intent = new Intent(LoginActivity.this, WBAuthActivity.class);
			// The outcome comes back through onActivityResult under ACT_REQ_WEIBO_LOGIN.
			startActivityForResult(intent, Constants.ACT_REQ_WEIBO_LOGIN);
		} else if (v == mQQLogin) {
			Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			// Requests scope "all"; only onComplete acts, while error and cancel do nothing.
			tencent.login(LoginActivity.this, "all", new IUiListener() {
				@Override
				public void onError(UiError uiError) {
				}
				
				@Override
				public void onComplete(Object response) {
					showProgress(null, null);
					// Only a JSONObject response is used; optString returns empty strings for
					// missing openid or access_token, and those are still sent.
					if (response instanceof JSONObject) {
						JSONObject rep = (JSONObject) response;
						// On success the server's user JSON is parsed into Me; the error listener
						// only hides the progress, leaving the user on this screen.
						MobileApi.getInstance().loginByThird("qq", rep.optString("openid"), rep.optString("access_token"), new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								hideProgress();
								Me.getInstance().parseForJSONObject(response);
								Me.getInstance().saveToLocal();
								StopwatchActivity.start(LoginActivity.this);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								hideProgress();
							}
						});
					}
				}
				
				@Override
				public void onCancel() {
				}
			});
		} else if (v == mLogin) {
			Intent intent = new Intent(LoginActivity.this, LoginEmailActivity.class);
			startActivity(intent);
		} else if (v == mRegister) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		} else if (v == mNicknameLogin) {
			// Creates and saves a user locally with no network request, then goes straight to the
			// stopwatch.
			Me.getInstance().createNicknameUser();
			Me.getInstance().saveToLocal();
			StopwatchActivity.start(LoginActivity.this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a Weibo result that is not RESULT_OK, is ignored.
		if (requestCode == Constants.ACT_REQ_WEIBO_LOGIN && resultCode == RESULT_OK) {
			showProgress(null, null);
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			// The token is built from values read back from preferences, not from the returned
			// Intent, with defaults used when a key is missing; only uid and token are sent to the
			// server.
			accessToken.setUid(PreferenceWrapper.get(Constants.KEY_WB_UID, ""));
			accessToken.setToken(PreferenceWrapper.get(Constants.KEY_WB_ACCESS_TOKEN, ""));
			accessToken.setExpiresTime(PreferenceWrapper.get(Constants.KEY_WB_EXPIRES_IN, 0L));
			MobileApi.getInstance().loginByThird("weibo", accessToken.getUid(), accessToken.getToken(), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideProgress();
					Me.getInstance().parseForJSONObject(response);
					Me.getInstance().saveToLocal();
					StopwatchActivity.start(LoginActivity.this);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
				}
			});
		}
	}
}
