/*
 * Shows a rider profile screen, either the signed-in user's own (no UserId extra, or the signed-in
 * uid) or another user's, which is fetched from the server into mOtherUser. On the own profile,
 * taps edit avatar, age, gender, city, introduction and bike photo; each edit goes through
 * updateUserInfo or an upload call, updates the local Me and redraws with showUserCenter. Photos
 * flow from showPickPhotoDialog through onGetPictureEnd (pick or capture, then crop) to
 * uploadAvatar or uploadBike, chosen by isUploadAvatar. On another user's profile, agree and
 * reject buttons answer a pending group join request. onStart draws or fetches; onStop stops
 * location and event delivery.
 */
package com.welvedex.ac;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.db.WelveDexProvider;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.UserInfoUpdateUtil;
import com.welvedex.ac.util.UserInfoUpdateUtil.UploadType;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.util.Util.RiderAndGroupStatus;
import com.welvedex.ac.view.AgeWheelWindow;
import com.welvedex.ac.view.HandgonTypeface;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.PictureActivity;
import me.valvanix.framework.PictureGetMode;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.DebugLog;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserCenterActivity extends PictureActivity implements View.OnClickListener, AMapLocationListener {

	/**
	 * Set true by an avatar or nickname tap and false by a bike tap; after cropping,
	 * onGetPictureEnd reads it to choose uploadAvatar or uploadBike.
	 */
	private boolean isUploadAvatar = false;

	/**
	 * A null or empty userId opens the caller's own profile (see isMe); requestgid is read only
	 * when viewing someone else.
	 */
	public static void start(Activity pre, String userId, String requestgid) {
		final Intent i = new Intent(pre, UserCenterActivity.class);
		i.putExtra("UserId", userId);
		i.putExtra("RequestGroupId", requestgid);
		pre.startActivity(i);
	}

	/**
	 * Accepts mOtherUser into the group mRequestGroupId. On success, clearing mRequestGroupId
	 * makes showUserCenter hide the agree/reject bar, and the system conversation keyed by mUserId
	 * is removed. On error only the progress is hidden, so the request and buttons stay as they
	 * were.
	 */
	private void agreeAddToGroup() {
		showProgress(null, null);
		MobileApi.getInstance().agreeAddWelveDex(mRequestGroupId, mOtherUser.uid, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray data) {
				hideProgress();

				// This must be set before requestShowOtherUserProfile, because mOtherUser is
				// already loaded and the fetch would otherwise be skipped.
				isRequestSyncUserProfile = true;
				mRequestGroupId = null;
				RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.SYSTEM, mUserId);
				requestShowOtherUserProfile();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}

	/**
	 * The null check stops a second registration while one is active. Progress stays up until the
	 * first fix reaches onLocationChanged, which calls deactiveLBS.
	 */
	public void activeLBS() {
		if (mLocationManagerProxy == null) {
			showProgress(null, null);

			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// Zero time and distance thresholds; only the first AMapLocation delivered is used,
			// because onLocationChanged tears the request down.
			mLocationManagerProxy.requestLocationData("lbs", 0 * 1000, 0f, this);
			mLocationManagerProxy.setGpsEnable(true);
		}
	}

	/**
	 * With no active request it only hides progress and leaves the proxy null; onStop calls it
	 * unconditionally on the own profile.
	 */
	public void deactiveLBS() {
		hideProgress();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * Replaces the introduction text with the SHA-1 that Util computes over the app's signing
	 * signature bytes.
	 */
	public void showSHA1() {
		mIntroduction.setText(Util.getSha1(Util.getSignatureByte(this)));
	}

	/**
	 * Posts one field under the key UserInfoUpdateUtil maps from type. On success the response is
	 * parsed into the local Me and the screen redrawn. A parse exception is printed, leaving the
	 * screen as it was. On a network error local state is untouched.
	 */
	private void updateUserInfo(final UploadType type, final String value) {
		showProgress(null, null);
		MobileApi.getInstance().updateUserInfo(UserInfoUpdateUtil.getPostKey(type), value, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				hideProgress();
				try {
					UserInfoUpdateUtil.parseMeValueAndUpdateLocal(data, type);
					showUserCenter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}

	/**
	 * Sums every trip record in the local provider (no selection). Example: trips with distances
	 * 3000 and 4200 and durations 1800 and 1800 give tripCount 2, totalMileage 7200, totalTime
	 * 3600, and avgSpeed 7200 / (3600/60/60) = 7200. An empty table yields all zeros, with
	 * avgSpeed forced to 0 to avoid dividing by zero.
	 */
	public Statistics getNickNameTripStatistics() {
		final Statistics result = new Statistics();
		Cursor cur = getContentResolver().query(WelveDexProvider.TRIP_RECORD_CONTENT_URI, null, null, null, null);
		List<TripRecord> trips = TripRecord.selectCardsFromCursor(cur);
		result.tripCount = trips.size();
		for (TripRecord trip : trips) {
			result.totalMileage += trip.distance;
			result.totalTime += trip.endTime - trip.beginTime;
		}
		result.avgSpeed = result.totalTime == 0 ? 0 : result.totalMileage / (result.totalTime / 60f / 60f);
		return result;
	}

	/**
	 * True when no UserId extra was given (null or empty) or it matches the signed-in uid.
	 */
	private boolean isMe() { return TextUtils.isEmpty(mUserId) || mUserId.equals(Me.getInstance().userInfo.uid); }

	/**
	 * An introduction result is uploaded only if it differs from the stored signature. A
	 * trip-records screen returning RESULT_FIRST_USER triggers requestShowOtherUserProfile, which
	 * refetches only if the profile is missing or the sync flag is set. Everything else goes to
	 * the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == Constants.ACT_REQ_INTRODUCTION) {
			final String oldIntroduction = Me.getInstance().userInfo.signature;
			final String newIntroduction = data.getStringExtra(IntroductionActivity.Introduction_Key);
			if (!TextUtils.equals(newIntroduction, oldIntroduction)) {
				updateUserInfo(UploadType.Introduct, newIntroduction);
			}
		} else if (requestCode == Constants.ACT_REQ_SHOW_TRIP_RECORDS && resultCode == RESULT_FIRST_USER) {
			requestShowOtherUserProfile();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that Tool treats as a fast double click.
		if (Tool.isFastDoubleClick()) return;
		// Avatar and nickname taps are ignored on someone else's profile.
		if (v == mAvatar || v == mNickName) {
			if (isMe()) {
				if (Me.getInstance().isNicknameUser()) { // 游客用户，不允许修改昵称
					final Intent i = new Intent(this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				} else {
					isUploadAvatar = true;
					showPickPhotoDialog(R.string.tip_change_avatar);
				}
			}
		} else if (v == mBack) {
			finish();
		} else if (v == mBtnAge) {
			if (isMe()) {
				// Age is not uploaded here; any text written into mAge is uploaded by the
				// TextWatcher added in onCreate.
				AgeWheelWindow window = new AgeWheelWindow(this, mAge);
				window.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
			}
		} else if (v == mBtnGender) {
			if (isMe()) {
				final String[] items = { getString(R.string.male), getString(R.string.female), getString(R.string.cancel) };
				final TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this).setTitle(R.string.select_gender).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts from the current value, so choosing Cancel (index 2) leaves it
						// unchanged and nothing is uploaded; male maps to "1", female to "2".
						String newGender = Me.getInstance().userInfo.gender;
						switch (which) {
						case 0:
							newGender = "1";
							break;
						case 1:
							newGender = "2";
							break;
						default:
							break;
						}
						if (!TextUtils.equals(Me.getInstance().userInfo.gender, newGender)) updateUserInfo(UploadType.Gender, newGender);
					}
				});
				builder.show();
			}
		} else if (v == mBtnLocation) {
			if (isMe()) activeLBS();
		} else if (v == mBtnIntroduction) {
			if (isMe()) IntroductionActivity.start(this, IntroductionActivity.Type.User, Me.getInstance().userInfo.signature);
		} else if (v == mBtnBike) {
			if (isMe()) {
				// With no bike photo yet, a tap starts a photo pick whose cropped result goes to
				// uploadBike; otherwise it opens the own bike album.
				if (Me.getInstance().userInfo.bike == null || Me.getInstance().userInfo.bike.length() == 0) {
					isUploadAvatar = false;
					showPickPhotoDialog(R.string.add_photo);
				} else {
					BikeAlbumActivity.start(this, BikeAlbumActivity.Type.Me, null);
				}
			} else {
				// Another user without bike photos gets no reaction; otherwise their bike JSON is
				// passed as a string.
				if (mOtherUser.bike == null || mOtherUser.bike.length() <= 0) return;
				BikeAlbumActivity.start(this, BikeAlbumActivity.Type.Other, mOtherUser.bike.toString());
			}
		} else if (v == mBtnRecord) {
			if (isMe()) {
				if (Me.getInstance().isNicknameUser()) {
					final Intent i = new Intent(this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				} else {
					TripRecordListActivity.start(Me.getInstance().userInfo.uid, this, null);
				}
			} else {
				// Another user's trips open with the signed-in uid plus the other user's profile
				// serialized as JSON.
				TripRecordListActivity.start(Me.getInstance().userInfo.uid, this, mOtherUser.toJSONObject().toString());
			}
		} else if (v == mChat) {
			ConversationUtil.startIM(this, ConversationUtil.Type.P2P, mOtherUser.uid, mOtherUser.nickname, mOtherUser.avatar);
		} else if (v == mLogout) {
			// Logout tears down IM first (disconnect, clear conversations, drop the stored IM
			// token), then logs out Me, then wipes all preferences. It then restarts at login in a
			// cleared task so no screen of the old session remains.
			LoginActivity.isShowStartupScreen = false;
			ConversationUtil.disconnect();
			ConversationUtil.clearConversation();
			PreferenceWrapper.remove(Constants.KEY_IM_TOKEN);
			PreferenceWrapper.commit();
			Me.getInstance().logout(this);
			PreferenceWrapper.clear();
			PreferenceWrapper.commit();

			final Intent i = new Intent(this, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		} else if (v == mBtnWelveDex) {
			if (isMe()) {
				// The groups screen opens only when the list is non-empty.
				if (Me.getInstance().userInfo.riderGroups.size() > 0) {
					final LinkedList<WelveDex> list = Me.getInstance().userInfo.riderGroups;
					// The TypeToken keeps the generic element type so Gson serializes a list of
					// WelveDex.
					final String json = new Gson().toJson(list, new TypeToken<LinkedList<WelveDex>>() {}.getType());
					RiderGroupsActivity.start(this, json);
				}
			} else {
				if (mOtherUser.riderGroups.size() > 0) {
					final LinkedList<WelveDex> list = mOtherUser.riderGroups;
					final String json = new Gson().toJson(list, new TypeToken<LinkedList<WelveDex>>() {}.getType());
					RiderGroupsActivity.start(this, json);
				}
			}
		} else if (v == mAgree) {
			agreeAddToGroup();
		} else if (v == mReject) {
			rejectAddToGroup();
		}
	}

	private ImageView mAvatar;
	private TextView mNickName;
	private View mBtnRecord;
	private TextView mRideCount;

	private TextView mTotalRideTime;

	private TextView mTotalMileage;
	private TextView mAvgSpeed;

	private View mBtnAge;
	private TextView mAge;
	private ImageView mGender;
	private View mBtnGender;
	private View mBtnLocation;
	private TextView mLocation;
	private View mBtnWelveDex;
	private TextView mWelveDexCount;
	private View mBtnBike;
	private ImageView mBike;
	private View mBtnIntroduction;
	private TextView mIntroduction;

	private Button mLogout;
	private Button mChat;

	/**
	 * Photo file shared by capture, crop and upload; it is replaced at each stage of the photo
	 * flow.
	 */
	private File mFile;
	/**
	 * Null or empty means the own profile; fixed for the life of the activity, so isMe() gives the
	 * same answer in onStart and onStop.
	 */
	private String mUserId;
	/**
	 * Non-empty shows the agree/reject bar; set to null once the request is answered.
	 */
	private String mRequestGroupId;

	/**
	 * Wires every clickable row to onClick.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		mUserId = getIntent().getStringExtra("UserId");
		mRoot = findViewById(R.id.rl_root);

		mBack = (Button) findViewById(R.id.returnButton);
		mBack.setOnClickListener(this);

		mLogout = (Button) findViewById(R.id.btn_logout);
		mLogout.setOnClickListener(this);

		mChat = (Button) findViewById(R.id.btn_chat);
		mChat.setOnClickListener(this);

		mAgree = (Button) findViewById(R.id.btn_agree);
		mAgree.setOnClickListener(this);

		mReject = (Button) findViewById(R.id.btn_reject);
		mReject.setOnClickListener(this);

		mUserInfoLayout = findViewById(R.id.ll_user_info);

		mBtnRecord = findViewById(R.id.ll_record);
		mBtnRecord.setOnClickListener(this);

		mBtnAge = findViewById(R.id.rl_age);
		mBtnAge.setOnClickListener(this);

		mBtnGender = findViewById(R.id.rl_gender);
		mBtnGender.setOnClickListener(this);

		mBtnLocation = findViewById(R.id.rl_location);
		mBtnLocation.setOnClickListener(this);

		mBtnWelveDex = findViewById(R.id.rl_welvedex);
		mBtnWelveDex.setOnClickListener(this);

		mBtnBike = findViewById(R.id.rl_riderbike);
		mBtnBike.setOnClickListener(this);

		mBtnIntroduction = findViewById(R.id.rl_introduction);
		mBtnIntroduction.setOnClickListener(this);

		mAvatar = (ImageView) findViewById(R.id.iv_avatar);
		mAvatar.setOnClickListener(this);

		mNickName = (TextView) findViewById(R.id.tv_nickname);
		mNickName.setOnClickListener(this);

		mAge = (TextView) findViewById(R.id.tv_age_value);
		setTextTypeFace(mAge);
		// On my own profile, any displayed age that differs from the stored one is uploaded. The
		// comparison is with the stored age as shown (0 as ""), so showUserCenter writing it back
		// does not trigger another upload.
		mAge.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				final int age = Me.getInstance().userInfo.age;
				final String oldAge = age == 0 ? "" : String.valueOf(age);
				final String newAge = s.toString();
				if (isMe() && !TextUtils.equals(oldAge, newAge)) updateUserInfo(UploadType.Age, newAge);
			}
		});

		mLocation = (TextView) findViewById(R.id.tv_location_value);

		mWelveDexCount = (TextView) findViewById(R.id.tv_group_count_value);
		setTextTypeFace(mWelveDexCount);

		mIntroduction = (TextView) findViewById(R.id.tv_introduction_value);

		mBike = (ImageView) findViewById(R.id.iv_riderbike_value);

		mGender = (ImageView) findViewById(R.id.iv_gender_icon);
		// The gender icon starts blank until showUserCenter draws it.
		mGender.setImageBitmap(null);

		mTitle = (TextView) findViewById(R.id.topregisterTV);

		mTotalMileage = (TextView) findViewById(R.id.tv_total_mileage_value);
		// Statistic fields show "0" until showStatistics fills them.
		mTotalMileage.setText("0");
		setTextTypeFace(mTotalMileage);

		setTextTypeFace(findViewById(R.id.tv_mileage_unit));

		mRideCount = (TextView) findViewById(R.id.tv_trip_count_value);
		mRideCount.setText("0");
		setTextTypeFace(mRideCount);

		mTotalRideTime = (TextView) findViewById(R.id.tv_trip_total_time_value);
		mTotalRideTime.setText("0");
		setTextTypeFace(mTotalRideTime);

		setTextTypeFace(findViewById(R.id.tv_trip_total_time_unit));

		mAvgSpeed = (TextView) findViewById(R.id.tv_avg_speed_value);
		mAvgSpeed.setText("0");
		setTextTypeFace(mAvgSpeed);

		setTextTypeFace(findViewById(R.id.tv_avg_speed_unit));

		if (isMe()) {
			// Local trip sums are computed once here, not on each onStart. The service is asked to
			// sync the profile; onEventMainThread redraws when EVENT_SYNC_PROFILE is posted.
			mStatistics = getNickNameTripStatistics();
			StopwatchService.startCommand(StopwatchService.ACTION_SYNC_USER_PROFILE, this);
		} else {
			// A pending group request id matters only when viewing someone else.
			mRequestGroupId = getIntent().getStringExtra("RequestGroupId");
		}
	}

	/**
	 * greenrobot EventBus calls this on the main thread by its method name; it is registered only
	 * between onStart and onStop on the own profile.
	 */
	public void onEventMainThread(String eventId) {
		if (Constants.EVENT_SYNC_PROFILE.equals(eventId)) {
			showUserCenter();
		}
	}

	/**
	 * Handles each stage of the photo flow. A gallery pick is resolved to a path and sent to crop,
	 * and a camera shot is sent to crop. A crop result may arrive as a Uri, File or Bitmap and is
	 * then uploaded. An empty path shows a toast and stops the flow. A null object is ignored.
	 */
	@Override
	public void onGetPictureEnd(int requestCode, final Object object) {
		if (object != null) {
			String path = null;
			Bitmap bitmap = null;

			switch (requestCode) {
			case Constants.ACT_REQ_PHOTO_PICKED_WITH_URI:
				if (object instanceof Uri) {
					path = getUriToFilePath((Uri) object);
				} else if (object instanceof File) {
					path = ((File) object).getPath();
				}

				if (TextUtils.isEmpty(path)) {
					Tool.showImageToast(this, getResources().getString(R.string.photoPickerNotFound),
							R.drawable.ico_prompt_pop_lose);
					break;
				}
				mFile = new File(path);
				startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
				break;

			case Constants.ACT_REQ_PHOTO_TAKE_PHOTO:
				mFile = (File) object;
				try {
					// Exceptions from starting the crop are only printed, which ends the flow
					// silently.
					if (mFile != null) startGetPic(mFile, false, Constants.ACT_REQ_PHOTO_CROP, PictureGetMode.PICTURE_SYS_CROP);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case Constants.ACT_REQ_PHOTO_CROP:
				if (object instanceof Uri) {
					path = getUriToFilePath((Uri) object);
				} else if (object instanceof File) {
					path = ((File) object).getPath();
				} else if (object instanceof Bitmap) {
					try {
						bitmap = (Bitmap) object;
						String file_name = Tool.nowTime() + ".jpg";
						File file = Tool.getPhotoFile(this);
						DebugLog.logd("file_name=" + file_name);
						FileOutputStream fout = new FileOutputStream(file);
						// A Bitmap crop result is written as a full-quality JPEG so that the
						// upload calls get a file path.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
						fout.close();
						path = file.getAbsolutePath();
					} catch (Exception e) {
						DebugLog.logi(e.toString());
					} finally {
						// Recycled in finally, so the bitmap is released even if writing fails.
						if (bitmap != null) bitmap.recycle();
					}
				}
				if (TextUtils.isEmpty(path)) {
					Tool.showImageToast(this, getResources().getString(R.string.photoPickerNotFound),
							R.drawable.ico_prompt_pop_lose);
					break;
				}
				mFile = new File(path);
				if (isUploadAvatar) uploadAvatar();
				else uploadBike();
				break;
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		final String newCity = location.getCity();
		final String oldCity = Me.getInstance().userInfo.city;
		deactiveLBS();
		if (!TextUtils.equals(newCity, oldCity)) updateUserInfo(UploadType.City, newCity);
	}

	/**
	 * Left empty; only AMapLocation updates are acted on.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	/**
	 * The own profile draws from local Me and listens for sync events. Another user's profile is
	 * fetched, once unless the sync flag forces a reload.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (isMe()) {
			EventBus.getDefault().register(this);
			showUserCenter();
		} else {
			requestShowOtherUserProfile();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * The isMe() guard matches onStart, so unregister pairs with the earlier register.
	 */
	@Override
	protected void onStop() {
		if (isMe()) {
			deactiveLBS();
			EventBus.getDefault().unregister(this);
		}
		super.onStop();
	}

	/**
	 * Mirrors agreeAddToGroup, with a reject call: success clears the request, removes the system
	 * conversation and forces a profile refetch; an error only hides progress.
	 */
	private void rejectAddToGroup() {
		showProgress(null, null);
		MobileApi.getInstance().rejectAddWelveDex(mRequestGroupId, mOtherUser.uid, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray data) {
				hideProgress();
				isRequestSyncUserProfile = true;
				mRequestGroupId = null;

				RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.SYSTEM, mUserId);
				requestShowOtherUserProfile();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		});
	}

	/**
	 * Fetches only when no profile is loaded or the static flag forces it. Success replaces
	 * mOtherUser and redraws. Failure closes the screen, since there is nothing to show.
	 */
	private void requestShowOtherUserProfile() {
		if (mOtherUser == null || isRequestSyncUserProfile) {
			showProgress(null, null);
			MobileApi.getInstance().getOtherUserInfo(mUserId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject data) {
					hideProgress();

					isRequestSyncUserProfile = false;
					mOtherUser = new User();
					mOtherUser.parseJSON(data);
					showUserCenter();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();
					isRequestSyncUserProfile = false;
					finish();
				}
			});
		}
	}

	/**
	 * The view must be a TextView, or the cast throws ClassCastException.
	 */
	private void setTextTypeFace(View view) {
		((TextView) view).setTypeface(HandgonTypeface.getTypeface());
	}

	/**
	 * Index 0 picks from the gallery. Index 1 uses the camera, and only when external storage is
	 * mounted, writing into mFile. Dismissing the dialog starts nothing.
	 */
	private void showPickPhotoDialog(int titleResId) {
		final String[] items = { getString(R.string.localphoto), getString(R.string.takepic) };
		TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this);
		builder.setTitle(getString(titleResId));
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startGetPic(null, false, Constants.ACT_REQ_PHOTO_PICKED_WITH_URI, PictureGetMode.PICTURE_GALLERY);
					break;
				case 1:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						mFile = getPhotoFile(UserCenterActivity.this);
						if (mFile != null)
							startGetPic(mFile, Constants.ACT_REQ_PHOTO_TAKE_PHOTO, PictureGetMode.PICTURE_CAMERA);
					} else {
						Tool.showImageToast(UserCenterActivity.this, getString(R.string.nosdcard),
								R.drawable.ico_prompt_pop_mark);
					}
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * A guest (nickname user) sees the local trip sums. Here /1000 and /60 are integer divisions,
	 * so 5,400,000 gives 5400, then 90, then 1.5, shown as "1.5"; 12340 mileage shows "12.34".
	 * Registered users and others show server values: riding_totaltime 5400 gives "1.5",
	 * riding_speed 5 gives 5*3600/1000 = "18.0". A not-yet-loaded other user leaves the "0"
	 * defaults.
	 */
	private void showStatistics() {
		if (isMe()) {
			if (Me.getInstance().isNicknameUser()) {
				mRideCount.setText(String.valueOf(mStatistics.tripCount));
				final float hours = mStatistics.totalTime / 1000 / 60 / 60f;
				mTotalRideTime.setText(String.format(Locale.US, "%.1f", hours));
				final float dis = mStatistics.totalMileage / 1000f;
				mTotalMileage.setText(String.format(Locale.US, "%.2f", dis));
				mAvgSpeed.setText(String.format(Locale.US, "%.1f", mStatistics.avgSpeed));
			} else {
				User user = Me.getInstance().userInfo;
				mRideCount.setText(String.valueOf(user.riding_times));
				mTotalRideTime.setText(String.format(Locale.US, "%.1f", user.riding_totaltime / 60d / 60d));
				mTotalMileage.setText(String.format(Locale.US, "%.2f", user.riding_distance / 1000d));
				mAvgSpeed.setText(String.format(Locale.US, "%.1f", user.riding_speed * 60d * 60d / 1000d));
			}
		} else {
			User user = mOtherUser;
			if (user != null) {
				mRideCount.setText(String.valueOf(user.riding_times));
				mTotalRideTime.setText(String.format(Locale.US, "%.1f", user.riding_totaltime / 60d / 60d));
				mTotalMileage.setText(String.format(Locale.US, "%.2f", user.riding_distance / 1000d));
				mAvgSpeed.setText(String.format(Locale.US, "%.1f", user.riding_speed * 60d * 60d / 1000d));
			}
		}
	}

	/**
	 * Shows only the URL under the first key that the bike object's iterator returns; an empty or
	 * null bike clears the image.
	 */
	private void showUserBike(User user) {
		if (user.bike == null || user.bike.length() <= 0) {
			mBike.setImageBitmap(null);
		} else {
			if (user.bike.keys().hasNext()) {
				final String key = user.bike.keys().next().toString();
				String url = user.bike.optString(key);
				ImageLoader.getInstance().displayImage(url, mBike, ImageLoadConfigFactory.UserCenterBike);
			}
		}
	}

	/**
	 * Statistics are drawn first. A guest's own profile hides chat, the info block and logout, and
	 * leaves user null, so no fields are drawn. The agree/reject bar shows only on another user's
	 * profile with a pending request. The group count is 0 or 1. Own: 1 only if the first group's
	 * status is Belong or Owner. Other: 1 whenever the list is non-empty, because both status
	 * branches are empty.
	 */
	private void showUserCenter() {

		showStatistics();

		User user = null;
		if (isMe()) { // 看自己的样子
			if (Me.getInstance().isNicknameUser()) {
				mChat.setVisibility(View.GONE);
				mUserInfoLayout.setVisibility(View.GONE);
				mLogout.setVisibility(View.GONE);
			} else {
				mChat.setVisibility(View.GONE);
				user = Me.getInstance().userInfo;
				mUserInfoLayout.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.ll_bottom).setVisibility(View.INVISIBLE);
		} else { // 看别人的样子
			user = mOtherUser;
			mLogout.setVisibility(View.GONE);
			mTitle.setText(R.string.rider_introduct);
			if (!TextUtils.isEmpty(mRequestGroupId)) {
				findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_bottom).setVisibility(View.INVISIBLE);
			}
		}

		if (user != null) {
			ImageLoader.getInstance().displayImage(user.avatar, mAvatar, ImageLoadConfigFactory.Avatar);
			mNickName.setText(user.nickname);

			mAge.setText(user.age == 0 ? "" : String.valueOf(user.age));

			// The icon is chosen by the Chinese words for male and female; any other value,
			// including null, clears it.
			if ("男".equals(user.gender)) mGender.setImageResource(R.drawable.male_user_center);
			else if ("女".equals(user.gender)) mGender.setImageResource(R.drawable.female_user_center);
			else mGender.setImageBitmap(null);

			mLocation.setText(user.city == null ? "" : user.city);
			showUserBike(user);
			mIntroduction.setText(user.signature == null ? "" : user.signature);

			int ridergrouts = 0;
			if (isMe()) {
				if (Me.getInstance().userInfo.riderGroups.size() > 0) {
					final WelveDex g = Me.getInstance().userInfo.riderGroups.getFirst();
					final RiderAndGroupStatus status = Util.getMeAndGroupStatus(g);
					if (status == RiderAndGroupStatus.Belong) ridergrouts = 1;
					else if (status == RiderAndGroupStatus.Owner) ridergrouts = 1;
				}
			} else {
				// mOtherUser is non-null here, because user was set from it and checked above.
				if (mOtherUser.riderGroups.size() > 0) {
					final WelveDex g = mOtherUser.riderGroups.getFirst();
					final RiderAndGroupStatus status = Util.getRiderAndGroupStatus(mOtherUser, g);
					if (status == RiderAndGroupStatus.Belong) {
					} else if (status == RiderAndGroupStatus.Owner) {
					}
					ridergrouts = 1;
				}
			}
			mWelveDexCount.setText(String.valueOf(ridergrouts));
		}
	}

	/**
	 * The avatar URL is the first element of the response array, stored in Me, saved locally and
	 * redrawn. A failure shows a network toast and keeps the old avatar.
	 */
	private void uploadAvatar() {
		showProgress(null, null);
		MobileApi.getInstance().updateUserAvatar(mFile, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray array) {
				hideProgress();
				String url = array.optString(0);
				Me.getInstance().userInfo.avatar = url;
				Me.getInstance().saveToLocal();
				showUserCenter();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				Tool.showImageToast(UserCenterActivity.this, getString(R.string.networkUnavailable), R.drawable.ico_prompt_pop_lose);
			}
		});
	}

	/**
	 * Each key/value in the response is added to Me's bikes, then saved and redrawn. A failure
	 * shows a network toast.
	 */
	private void uploadBike() {
		showProgress(null, null);
		MobileApi.getInstance().updateUserBike(mFile, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();

				Iterator<?> iterator = response.keys();
				while (iterator.hasNext()) {
					final String key = iterator.next().toString();
					Me.getInstance().userInfo.addBike(key, response.optString(key));
				}

				Me.getInstance().saveToLocal();

				showUserCenter();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				Tool.showImageToast(UserCenterActivity.this, getString(R.string.networkUnavailable), R.drawable.ico_prompt_pop_lose);
			}
		});
	}

	/**
	 * Static, so shared by every instance. Set after a group request is answered to force the next
	 * requestShowOtherUserProfile to refetch; cleared by that fetch on success or failure.
	 */
	public static boolean isRequestSyncUserProfile = false;

	/**
	 * Local trip sums, set only on the own profile and shown only for guest users.
	 */
	private Statistics mStatistics;

	private TextView mTitle;
	private Button mBack;

	private View mUserInfoLayout;
	/**
	 * Non-null only while a location request is active.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private View mRoot;

	private Button mReject;
	private Button mAgree;

	/**
	 * Null until the first successful fetch; replaced by each refetch.
	 */
	private User mOtherUser;

	/**
	 * Holds the totals from getNickNameTripStatistics; totalTime is in the same units as the
	 * TripRecord timestamps.
	 */
	class Statistics {
		public int tripCount = 0;
		public int totalMileage;
		public long totalTime;
		public float avgSpeed;
	}
}
