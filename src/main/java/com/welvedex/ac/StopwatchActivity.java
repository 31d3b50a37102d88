/*
 * Runs the trip stopwatch screen: one container (R.id.rl_main) holds a portrait, landscape or map
 * fragment, and the activity reaches it only through the StopwatchFragment interface. The activity
 * drives the trip around that fragment: a restore prompt for an unfinished saved trip, a countdown
 * that starts the trip and its location updates, and a score panel once a trip has finished. AMap
 * fixes arrive in onLocationChanged and are forwarded to whichever fragment is current. activeLBS
 * and deactiveLBS pair the location proxy with keep-screen-on flags and the dim timer. Trip state
 * lives in the TripRecordList singleton, which is saved temporarily in onStop and reloaded in
 * onCreate; a side menu, first-run guide, unread badge and a riding-members poll complete the
 * screen.
 */
package com.welvedex.ac;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvedex.ac.model.GlobalMemoryCache;
import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.WelveDex;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.model.User;
import com.welvedex.ac.network.MobileApi;
import com.welvedex.ac.util.BitmapUtil;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.DimRelativeLayout;
import com.welvedex.ac.view.DimRelativeLayout.OnTouchEventListener;
import com.welvedex.ac.view.HandgonTypeface;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.valvanix.framework.BaseActivity;
import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.PreferenceWrapper;
import me.valvanix.framework.util.Tool;
import me.valvanix.framework.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StopwatchActivity extends BaseActivity implements
        AMapLocationListener, OnClickListener {
    public static String TAG = "Stopwatch";

    /**
     * Sets up chat, then opens this screen in a fresh task; NEW_TASK combined with CLEAR_TASK
     * removes whatever activities the task already held, so this screen becomes its root and back
     * leaves the app from here.
     */
    public static void start(Activity pre) {
        try {
            // A chat setup failure is logged and its state reset, so the screen still opens and a
            // later chat start can connect.
            ConversationUtil.init(WelveDexApplication.getInstance());
        } catch(Exception e) {
            e.printStackTrace();
            ConversationUtil.disconnect();
        }

        Intent i = new Intent(pre, StopwatchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pre.startActivity(i);
    }

    /**
     * Contract for every fragment placed in R.id.rl_main. The activity stores only this type and
     * casts to Fragment when committing, so each implementation must also be a support Fragment.
     * The trip calls push lifecycle changes down, and the two bound getters let the guide overlay
     * line its images up with the fragment's panels.
     */
    public interface StopwatchFragment {

        void updateNewMessagePoint();

        void updateRidingMembers();

        /**
         * May return null, in which case the guide step leaves its image where it was.
         */
        Rect getSpeedTitlePanelBound();

        Rect getMileageTitlePanelBound();

        void onUpdateLocation(AMapLocation location);

        void tripFinishWithoutTip();

        void tripReady();

        void tripStart();

        void tripCancel();

        /**
         * Receives true whenever brightness is restored and false when the dim timer fires, so
         * fast updates go with full brightness.
         */
        void notifyChangeUIAutoUpdateCycle(boolean fast);
    }

    /**
     * Set by the first back press and cleared by a handler one second later; a second press while
     * it is still true finishes the activity.
     */
    private boolean isDoubleBackPressed = false;

    private FragmentManager mFragmentManager;

    private RelativeLayout mCountDownLayout;

    private TextView mCountDownTextView;

    /**
     * Stepped through by showCountDownAnimation; reaching its length (six entries) ends the
     * countdown and starts the trip.
     */
    private static String[] CountDownTips = {"5", "4", "3", "2", "1", "GO"};

    private RelativeLayout mTripScoreSubmitLayout;

    private EditText mTripName;

    private TextView mTripScoreDistance, mTripScoreRideTime,
            mTripScoreAvgSpeed, mTripScoreTime;

    private Button mSubmitCancel, mSubmitSave;

    /**
     * mDD and mHHmm, together with mYYYYMMDD, build the time line on the score panel from the
     * trip's begin and end times.
     */
    private SimpleDateFormat mDD = new SimpleDateFormat("dd", Locale.getDefault());

    private SimpleDateFormat mHHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Created in onCreate and released in onDestroy; mClickSound is the sample id that
     * playClickSound plays.
     */
    private SoundPool mSoundPool;

    private int mClickSound;

    /**
     * Non-null only between activeLBS and deactiveLBS; activeLBS treats null as "no request
     * running", so repeated calls never register a second listener.
     */
    private LocationManagerProxy mLocationManagerProxy = null;

    /**
     * Backdrop behind the side menu; it is one of the views routed through onClick, and tapping it
     * closes the menu.
     */
    private View mMenuBackgrounLayout;

    private View mMenuLayout;

    private Button mMenuClose;

    private CircleImageView mAvatar;

    private TextView mNickName;

    private Button mUserCenter, mFriends, mMessage, mSetting;

    private CheckedTextView mShareWeibo;

    private CheckedTextView mShareWeixin;

    private TextView mMessageCount;

    /**
     * Scaled snapshot of the value panel taken on save; it is kept until onStart either hands it
     * to the share screen or recycles it.
     */
    private Bitmap mShareBitmap;

    @Override
    public void onBackPressed() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            hideMainMenu();
        } else {
            if (mStopwatchFragment instanceof StopwatchPortraitMapFragment) {
                mapFragmentReturn();
            } else {
                TripRecord record = TripRecordList.getInstance().getCurrentTrip();
                if (record != null && (record.getStatus() == TripStatus.Run || record.getStatus() == TripStatus.Finish)) {
                    showFinishDlgInRunning();
                } else {
                    delayFinish();
                }
            }
        }
    }

    /**
     * Shows a prompt toast on the first press and finishes on a second press made before the
     * one-second reset runs.
     */
    private void delayFinish() {
        if (!isDoubleBackPressed) {
            Tool.showImageToast(this, "再按一次退出程序", R.drawable.ico_prompt_pop_mark);
            Handler mHandler = new Handler();
            Runnable mRunnable = new Runnable() {

                @Override
                public void run() {
                    isDoubleBackPressed = false;
                }
            };
            // The runnable cannot run until this method returns on the main thread, so setting the
            // flag after posting still takes effect first.
            mHandler.postDelayed(mRunnable, 1000);

            isDoubleBackPressed = true;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // When Tool.isFastDoubleClick reports a quick repeat, the tap is ignored for every view
        // handled below.
        if (Tool.isFastDoubleClick()) {
            return;
        }

        // The name check comes first; with a blank name nothing is saved and the panel stays open.
        if (v == mSubmitSave) {
            if (isTripInfoComplete()) {

                // The panel is captured before the record is saved and the fragment is told
                // tripReady, so the picture shows the panel as it stands when Save is tapped; its
                // drawing cache was enabled in onCreate for this.
                mShareBitmap = BitmapUtil.scaleBitmap(mValueLayout.getDrawingCache(), Constants.SharedImageWidth);
                TripRecordList.getInstance().saveCurrentTripRecord(mTripName.getText().toString().trim(),
                        StopwatchActivity.this);
                // The user profile is synced after the record is stored, so the sync runs with the
                // new trip in place.
                StopwatchService.startCommand(
                        StopwatchService.ACTION_SYNC_USER_PROFILE,
                        StopwatchActivity.this);
                mStopwatchFragment.tripReady();
                hideTripScoreSubmit();

                // The first toggle shares at once and is unchecked so it cannot fire again; the
                // second toggle is acted on in onStart, once this screen is visible again.
                if (mShareWeibo.isChecked()) {
                    ShareActivity.startShareActivity(3, StopwatchActivity.this, mShareBitmap);
                    mShareWeibo.setChecked(false);
                }
            }
        } else if (v == mSubmitCancel) {
            // Cancel throws the finished record away and resets the fragment before the panel is
            // closed.
            discardTripRecord();
            hideTripScoreSubmit();
        } else if (v == mMenuClose) {
            hideMainMenu();
        } else if (v == mAvatar || v == mNickName) {
            // A nickname-only user is sent to login and this screen is finished; a signed-in user
            // opens their own user centre.
            if (Me.getInstance().isNicknameUser()) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                hideMainMenu();
                UserCenterActivity.start(this, Me.getInstance().userInfo.uid, null);
            }
        } else if (v == mUserCenter) {
            hideMainMenu();
            UserCenterActivity.start(this, Me.getInstance().userInfo.uid, null);
        } else if (v == mFriends) {
            if (Me.getInstance().isNicknameUser()) {
                hideMainMenu();
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else if (Me.getInstance().userInfo.hide) {
                new TSAlertDialog.Builder(this)
                        .setMessage(R.string.confirmclosehide)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface d, int w) {
                                        StopwatchActivity.this.showProgress(null, null);
                                        MobileApi.getInstance().updateUserInfo(
                                                "field_hidde_self[und][0][value]", String.valueOf(0),
                                                new Listener<JSONArray>() {

                                                    @Override
                                                    public void onResponse(JSONArray response) {
                                                        Me.getInstance().userInfo.hide = false;
                                                        Me.getInstance().saveToLocal();

                                                        StopwatchActivity.this.hideProgress();
                                                        startWelveDexMemberActivity();
                                                    }
                                                }, new ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        StopwatchActivity.this.hideProgress();
                                                    }
                                                });
                                    }
                                }).show();
            } else {
                startWelveDexMemberActivity();
            }
        } else if (v == mMessage) {
            hideMainMenu();

            ConversationUtil.startIM(this, ConversationUtil.Type.List, null, null, null);
        } else if (v == mSetting) {
            hideMainMenu();

            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (v == mShareWeibo) {
            // The checked state is flipped by hand on each tap; nothing is shared until Save is
            // pressed.
            mShareWeibo.setChecked(!mShareWeibo.isChecked());
        } else if (v == mShareWeixin) {
            mShareWeixin.setChecked(!mShareWeixin.isChecked());
        } else if (v == mMenuBackgrounLayout) {
            hideMainMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showStopwatchFragment(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);

        // The drawing cache is enabled here so the save handler can read a bitmap of this panel.
        mValueLayout = findViewById(R.id.ll_value);
        mValueLayout.setDrawingCacheEnabled(true);

        mDimLayout = (DimRelativeLayout) findViewById(R.id.rl_dim);
        // Every touch calls dimScreen, which restores full brightness and restarts the dim
        // countdown.
        mDimLayout.setOnTouchEventListener(new OnTouchEventListener() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                dimScreen();
                return false;
            }
        });

        mMenuBackgrounLayout = findViewById(R.id.rl_user_menu_background);
        mMenuBackgrounLayout.setOnClickListener(this);

        mMenuLayout = findViewById(R.id.rl_user_menu);
        // The menu and its backdrop start hidden, and showMainMenu brings them in.
        mMenuBackgrounLayout.setVisibility(View.INVISIBLE);
        mMenuLayout.setVisibility(View.INVISIBLE);

        mMenuClose = (Button) findViewById(R.id.btn_menu_back);
        mMenuClose.setOnClickListener(this);

        mAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        mAvatar.setOnClickListener(this);

        mNickName = (TextView) findViewById(R.id.tv_nickname);
        mNickName.setOnClickListener(this);

        mUserCenter = (Button) findViewById(R.id.btn_user_center);
        mUserCenter.setOnClickListener(this);

        mFriends = (Button) findViewById(R.id.btn_friends);
        mFriends.setOnClickListener(this);

        mMessage = (Button) findViewById(R.id.btn_message);
        mMessage.setOnClickListener(this);

        mSetting = (Button) findViewById(R.id.btn_setting);
        mSetting.setOnClickListener(this);

        mMessageCount = (TextView) findViewById(R.id.tv_message_count);

        mShareWeibo = (CheckedTextView) findViewById(R.id.ctv_share_weibo);
        mShareWeibo.setOnClickListener(this);

        mShareWeixin = (CheckedTextView) findViewById(R.id.ctv_share_weixin);
        mShareWeixin.setOnClickListener(this);

        mCountDownLayout = (RelativeLayout) findViewById(R.id.rl_count_down);
        // A tap on the countdown overlay aborts the start. The empty catch covers an overlay with
        // no animation set, the overlay is hidden, and the fragment is told tripCancel. Hiding the
        // overlay also stops the chain in showCountDownAnimation, which advances only while the
        // overlay is visible.
        mCountDownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    mCountDownTextView.getAnimation().cancel();
                } catch (Exception e) {
                }
                mCountDownLayout.setVisibility(View.INVISIBLE);
                mStopwatchFragment.tripCancel();
            }
        });

        mCountDownTextView = (TextView) findViewById(R.id.iv_countdown);
        mCountDownTextView.setTypeface(HandgonTypeface.getTypeface());

        mTripScoreSubmitLayout = (RelativeLayout) findViewById(R.id.rl_submit_trip);
        mTripScoreSubmitLayout.setVisibility(View.INVISIBLE);

        mTripScoreTime = (TextView) findViewById(R.id.tv_time);

        mTripScoreDistance = (TextView) findViewById(R.id.tv_distance);
        mTripScoreDistance.setTypeface(HandgonTypeface.getTypeface());

        mTripScoreRideTime = (TextView) findViewById(R.id.tv_trip_time);
        mTripScoreRideTime.setTypeface(HandgonTypeface.getTypeface());

        mTripScoreAvgSpeed = (TextView) findViewById(R.id.tv_avg_speed);
        mTripScoreAvgSpeed.setTypeface(HandgonTypeface.getTypeface());

        TextView unitView = (TextView) findViewById(R.id.tv_distance_unit);
        unitView.setTypeface(HandgonTypeface.getTypeface());

        unitView = (TextView) findViewById(R.id.tv_time_unit);
        unitView.setTypeface(HandgonTypeface.getTypeface());

        unitView = (TextView) findViewById(R.id.tv_speed_unit);
        unitView.setTypeface(HandgonTypeface.getTypeface());

        mSubmitCancel = (Button) findViewById(R.id.btn_cancel);
        mSubmitCancel.setOnClickListener(this);

        mSubmitSave = (Button) findViewById(R.id.btn_save);
        mSubmitSave.setOnClickListener(this);

        mTripName = (EditText) findViewById(R.id.et_trip_name);

        mFragmentManager = getSupportFragmentManager();

        // The saved trip is loaded before any fragment exists, so the restore check below can read
        // it.
        TripRecordList.getInstance().loadCurrentTripRecordTemporary(this);

        // An unfinished trip marked for restore asks whether to continue or delete. The screen is
        // held in portrait, the fragment is created only once a button is chosen, and
        // setCancelable(false) keeps the dialog open until then, so mStopwatchFragment stays null
        // while it is up.
        if (TripRecordList.getInstance().getCurrentTrip() != null && TripRecordList.getInstance().getCurrentTrip().isRestore && TripRecordList
                .getInstance()
                .getCurrentTrip().getStatus() != TripStatus.Finish) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this)
                    .setMessage(R.string.trip_restore_tip)
                    .setNegativeButton(R.string.continue_str,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing isRestore keeps the question from coming back for
                                    // the trip the user chose to continue.
                                    TripRecordList.getInstance().getCurrentTrip().isRestore = false;
                                    showStopwatchFragment(getResources().getConfiguration());
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            })
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TripRecordList.getInstance()
                                            .cancelRestoreCurrentTripRecord(StopwatchActivity.this);
                                    showStopwatchFragment(getResources().getConfiguration());
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }).setCancelable(false);

            builder.show();
        } else {
            showStopwatchFragment(getResources().getConfiguration());
        }

        // Up to ten simultaneous streams are allowed, played on the system audio stream.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        mClickSound = mSoundPool.load(this, R.raw.stopwatch_click_sound, 1);

        // This registration lets onEventMainThread receive String events; onDestroy removes it.
        EventBus.getDefault().register(this);

        showGuid();
        StopwatchService.startCommand(
                StopwatchService.ACTION_SYNC_USER_PROFILE, this);

    }

    @Override
    protected void onDestroy() {
        // Location is stopped here only for a running trip; for any other status onStop has
        // already called deactiveLBS.
        if (TripRecordList.getInstance().getCurrentTrip().getStatus() == TripStatus.Run) {
            deactiveLBS();
        }

        EventBus.getDefault().unregister(this);
        mSoundPool.release();
        super.onDestroy();
    }

    /**
     * EventBus delivers posted String events here on the main thread, and only the new-message key
     * refreshes the badge.
     */
    public void onEventMainThread(String key) {
        if (Constants.EVENT_NEW_MESSAGE.equals(key)) {
            showMessageCount();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Every callback reaches the fragment, including null or failed fixes, before the speed
        // check runs.
        mStopwatchFragment.onUpdateLocation(location);

        // 若一分钟内没收到带速度的定位，则重新开启定位
        boolean isFailure = false;
        // A fix counts as a failure when it is null, carries a nonzero error code, or has no
        // speed. Only a fix with speed moves mPreHasSpeedTime forward.
        if (location == null || location.getAMapException().getErrorCode() != 0) {
            isFailure = true;
        } else {
            if (location.hasSpeed()) {
                mPreHasSpeedTime = System.currentTimeMillis();
            } else {
                isFailure = true;
            }
        }

        // Example: the last fix with speed came at time t, and a failed fix arrives at t plus 61
        // s; 61000 is at least 60000, so location restarts. activeLBS resets mPreHasSpeedTime, so
        // the next restart needs another full minute. The proxy check skips the restart when
        // location is already stopped.
        if (isFailure && System.currentTimeMillis() - mPreHasSpeedTime >= 1 * 60 * 1000) {
            if (mLocationManagerProxy != null) {
                Tool.showImageToast(this, "重新定位", R.drawable.ico_prompt_pop_mark);
                deactiveLBS();
                activeLBS();
            }
        }
    }

    /**
     * This platform overload is part of the listener interface and is left empty; only the AMap
     * overload above is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onPause() {
        stopLoadRidingMembers();
        super.onPause();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMainMenuInfo();
        startLoadRidingMembers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mShareBitmap != null && mShareWeixin.isChecked()) {
            ShareActivity.startShareActivity(1, this, mShareBitmap);
            mShareWeixin.setChecked(false);
        } else if (mShareBitmap != null && !mShareWeixin.isChecked() && !mShareWeibo.isChecked()){
            mShareBitmap.recycle();
            mShareBitmap = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onStop() {
        TripRecordList.getInstance().saveCurrentTripRecordTemporary(StopwatchActivity.this);
        if (TripRecordList.getInstance().getCurrentTrip().getStatus() != TripStatus.Run) {
            deactiveLBS();
        } else {
            brightScreen();
        }

        super.onStop();
    }

    private SimpleDateFormat mYYYYMMDD = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /**
     * Polling timer for riding members, replaced by startLoadRidingMembers and cancelled by
     * stopLoadRidingMembers; both methods are synchronized on the activity.
     */
    private Timer mLoadRidingMembersTimer;

    /**
     * The backdrop fades out while the menu slides right by its own width over 250 ms. The views
     * are set INVISIBLE at once, yet a view with a running animation is still drawn until the
     * animation ends. Clearing the orientation request releases the portrait hold set by
     * showMainMenu.
     */
    public void hideMainMenu() {
        AlphaAnimation ba = new AlphaAnimation(1.0f, 0.0f);
        ba.setDuration(250);
        TranslateAnimation ma = new TranslateAnimation(Animation.RELATIVE_TO_SELF ,
                0.0f, Animation.RELATIVE_TO_SELF ,
                1.0f, Animation.RELATIVE_TO_SELF ,
                0.0f, Animation.RELATIVE_TO_SELF ,
                0.0f);
        ma.setDuration(250);

        mMenuBackgrounLayout.startAnimation(ba);
        mMenuLayout.startAnimation(ma);

        mMenuBackgrounLayout.setVisibility(View.INVISIBLE);
        mMenuLayout.setVisibility(View.INVISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The name is cleared so the next finished trip starts with an empty field, and the portrait
     * hold from showTripScoreSubmit is released.
     */
    public void hideTripScoreSubmit() {
        mTripName.setText("");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mTripScoreSubmitLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Time of the last fix that had a speed, or of the last activation; onLocationChanged measures
     * its one-minute window from this value.
     */
    private long mPreHasSpeedTime = 0;

    private DimRelativeLayout mDimLayout;

    /**
     * Pending dim task. It is guarded by the activity lock and set back to null by the task itself
     * once it has fired.
     */
    private Timer mDimTimer;

    /**
     * First restores brightness (-1 means the system setting) and switches the fragment to the
     * fast update cycle. Then a new Timer waits Constants.Screen_Dim_Timeout before dropping
     * brightness to 0.05 and switching to the slow cycle. Each call cancels the previous timer, so
     * repeated touches keep pushing the dim back.
     */
    private synchronized void dimScreen() {
        if (mDimTimer != null) {
            mDimTimer.cancel();
        }
        mStopwatchFragment.notifyChangeUIAutoUpdateCycle(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = -1;
        getWindow().setAttributes(lp);

        mDimTimer = new Timer();
        mDimTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it takes the same lock as dimScreen
                // and brightScreen before clearing the shared field.
                synchronized (StopwatchActivity.this) {
                    mDimTimer = null;
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            mStopwatchFragment.notifyChangeUIAutoUpdateCycle(false);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.screenBrightness = 0.05f;
                            getWindow().setAttributes(lp);
                        }
                    };
                    // Window attributes and the fragment must be changed on the UI thread, so the
                    // dim step is posted there.
                    StopwatchActivity.this.runOnUiThread(r);

                }

            }
        }, Constants.Screen_Dim_Timeout);
    }

    /**
     * Cancels any pending dim without starting a new one. The null check matters because
     * deactiveLBS can reach here from onStop while the restore dialog is open and no fragment
     * exists yet.
     */
    private synchronized void brightScreen() {
        if (mDimTimer != null) {
            mDimTimer.cancel();
        }
        if (mStopwatchFragment != null) {
            mStopwatchFragment.notifyChangeUIAutoUpdateCycle(true);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = -1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Only the trimmed name is checked; an empty or spaces-only name shows a toast and returns
     * false.
     */
    private boolean isTripInfoComplete() {
        boolean complete = true;
        if (TextUtils.isEmpty(mTripName.getText().toString().trim())) {
            Tool.showImageToast(this,
                    getString(R.string.submit_score_name_empty_tip), R.drawable.ico_prompt_pop_mark);
            complete = false;
        }

        return complete;
    }

    /**
     * Replaced on every fragment swap; it stays null until showStopwatchFragment runs, which for a
     * restored trip waits on the dialog.
     */
    private StopwatchFragment mStopwatchFragment;

    private View mValueLayout;

    /**
     * Slides the portrait main view back in from the left and releases the portrait hold set by
     * showStopwatchMapFragment. commitAllowingStateLoss lets the swap go through even after state
     * has been saved.
     */
    public void mapFragmentReturn() {
        mStopwatchFragment = new StopwatchPortraitMainFragment(this, R.layout.fragment_stopwatch_portrait_main, StopwatchPortraitAdapter.class);

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
        trans.replace(R.id.rl_main, (Fragment) mStopwatchFragment);
        trans.commitAllowingStateLoss();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Drops the finished record, then puts the fragment back in its ready state for a new trip.
     */
    public void discardTripRecord() {
        TripRecordList.getInstance().cancelSaveCurrentTripRecord(
                StopwatchActivity.this);
        mStopwatchFragment.tripReady();
    }

    /**
     * The positive button only moves the task to the back, so the trip and this activity keep
     * running. The negative button ends the trip through the fragment and then finishes the
     * screen, but only if a fragment exists.
     */
    private void showFinishDlgInRunning() {
        TSAlertDialog.Builder dlg = new TSAlertDialog.Builder(this);
        dlg.setMessage(R.string.tip_finish_trip)
                .setPositiveButton(R.string.run_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    		StopwatchActivity.this.moveTaskToBack(true);
                    }
                }).setNegativeButton(R.string.finish_trip, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mStopwatchFragment != null) {
                            mStopwatchFragment.tripFinishWithoutTip();
                            StopwatchActivity.this.finish();
                        }
                    }
                }).setCancelable(true).show();
    }

    /**
     * Each step shows CountDownTips[tipIndex] with R.anim.count_down, and 200 ms after the
     * animation ends it moves to the next index, but only while the overlay is still visible.
     * Indices 0 to 5 show the six tips, and index 6 ends the countdown.
     */
    private void showCountDownAnimation(final int tipIndex) {
        // Location is restarted after tripStart, so activeLBS picks its provider from the status
        // as it stands once the trip has started.
        if (tipIndex >= CountDownTips.length) {
            mCountDownTextView.clearAnimation();
            mCountDownLayout.setVisibility(View.INVISIBLE);
            mStopwatchFragment.tripStart();
            deactiveLBS();
            activeLBS();
            return;
        }
        Animation mCountDownAnimation = AnimationUtils.loadAnimation(this,
                R.anim.count_down);
        mCountDownAnimation
                .setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mCountDownTextView.setVisibility(View.INVISIBLE);
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {

                            @Override
                            public void run() {
                                if (mCountDownLayout.getVisibility() == View.VISIBLE) {
                                    showCountDownAnimation(tipIndex + 1);
                                }
                            }
                        };
                        handler.postDelayed(r, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mCountDownTextView
                                .setVisibility(View.VISIBLE);
                    }
                });
        // Any leftover animation is cleared before the next tip is set, so only one animation is
        // on the view at a time.
        mCountDownTextView.clearAnimation();
        mCountDownTextView
                .setText(CountDownTips[tipIndex]);
        mCountDownTextView
                .startAnimation(mCountDownAnimation);
    }

    /**
     * The guide appears until the user closes or finishes it; either way the preference is set to
     * false and committed, so it does not appear on later launches. Portrait is held while the
     * guide is open. The next button moves to step two.
     */
    private void showGuid() {
        if (PreferenceWrapper.get(Constants.KEY_SHOW_STOPWATCH_GUID, true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            final View view = findViewById(R.id.rl_guid);
            view.setVisibility(View.VISIBLE);

            OnClickListener lsn = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btn_guid_close) {
                        PreferenceWrapper.put(Constants.KEY_SHOW_STOPWATCH_GUID, false);
                        PreferenceWrapper.commit();
                        view.setVisibility(View.GONE);
                        StopwatchActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    } else if (id == R.id.btn_guid_next) {
                        showGuid2(view);
                    }
                }
            };
            findViewById(R.id.btn_guid_close).setOnClickListener(lsn);
            findViewById(R.id.btn_guid_next).setOnClickListener(lsn);
        } else {
            findViewById(R.id.rl_guid).setVisibility(View.GONE);
        }
    }

    /**
     * Step two places the guide image over the speed panel. The next button's listener is
     * replaced, so the same button drives every step.
     */
    private void showGuid2(final View root) {
        OnClickListener lsn = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_guid_next) {
                    showGuid3(root);
                }
            }
        };
        int[] loc = new int[2];
        root.getLocationInWindow(loc);
        findViewById(R.id.btn_guid_next).setOnClickListener(lsn);
        Rect rect = mStopwatchFragment.getSpeedTitlePanelBound();
        if (rect != null) {
            // The artwork's 301 by 201 proportions set the height from the chosen width. Example
            // at density 2: a 620 px panel gives 620 - 40 = 580 px of width and 201 / 301 × 580 ≈
            // 387 px of height.
            float width = 301.0f;
            float height = 201.0f;
            ImageView iv = (ImageView) findViewById(R.id.iv_guid);

            iv.setImageResource(R.drawable.stopwatch_guid2);
            float left = rect.left + Tool.dpConverToPx(this, 10);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            lp.leftMargin = (int) left;
            // loc[1] is the guide root's y position in the window; subtracting it turns the
            // panel's top into a margin inside the root.
            lp.topMargin = (int) (rect.top - loc[1]);
            lp.width = (int) (rect.width() - Tool.dpConverToPx(this, 20));
            lp.height = (int) (height / width * lp.width);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv.setScaleType(ScaleType.FIT_XY);
            iv.setLayoutParams(lp);
        }
    }

    /**
     * Step three places the image over the mileage panel, with the same width rule as step two and
     * 283 by 164 proportions.
     */
    private void showGuid3(final View root) {
        OnClickListener lsn = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_guid_next) {
                    showGuid4(root);
                }
            }
        };
        int[] loc = new int[2];
        root.getLocationInWindow(loc);
        findViewById(R.id.btn_guid_next).setOnClickListener(lsn);
        Rect rect = mStopwatchFragment.getMileageTitlePanelBound();
        if (rect != null) {
            float width = 283.0f;
            float height = 164.0f;
            float topgap = 62.0f;
            ImageView iv = (ImageView) findViewById(R.id.iv_guid);
            iv.setImageResource(R.drawable.stopwatch_guid3);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            lp.leftMargin = rect.left;
            lp.width = (int) (rect.width() - Tool.dpConverToPx(this, 20));
            lp.height = (int) (height / width * lp.width);
            // The image is raised by the art's 62-unit top gap, scaled by how much the image was
            // resized against 164 dp. Example at density 2 with a width of 580: the height is 336,
            // 336 / 328 × 124 ≈ 127, so the image starts 127 px above the panel.
            lp.topMargin = rect.top - loc[1] - (int) (lp.height / Tool.dpConverToPx(this,
                    164.0f) * Tool.dpConverToPx(this,
                    topgap));
            iv.setScaleType(ScaleType.FIT_XY);
            iv.setLayoutParams(lp);
        }
    }

    /**
     * Final step: the button takes its finish background, and the image sits at fixed 20 dp / 12.5
     * dp margins at its own size. A tap then does what the close button does: it stores the flag,
     * hides the overlay and releases portrait.
     */
    private void showGuid4(final View root) {
        OnClickListener lsn = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_guid_next) {
                    PreferenceWrapper.put(Constants.KEY_SHOW_STOPWATCH_GUID, false);
                    PreferenceWrapper.commit();
                    root.setVisibility(View.GONE);
                    StopwatchActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        };
        findViewById(R.id.btn_guid_next).setBackgroundResource(R.drawable.stopwatch_guid_finish);
        findViewById(R.id.btn_guid_next).setOnClickListener(lsn);
        ImageView iv = (ImageView) findViewById(R.id.iv_guid);
        iv.setImageResource(R.drawable.stopwatch_guid4);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        lp.leftMargin = (int) Tool.dpConverToPx(this, 20);
        lp.topMargin = (int) Tool.dpConverToPx(this, 12.5f);
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setLayoutParams(lp);
    }

    /**
     * Holds portrait and refreshes the badge before sliding the menu in from the right by its own
     * width while the backdrop fades in.
     */
    public void showMainMenu() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showMessageCount();
        AlphaAnimation ba = new AlphaAnimation(0.0f, 1.0f);
        ba.setDuration(250);
        TranslateAnimation ma = new TranslateAnimation(Animation.RELATIVE_TO_SELF ,
                1.0f, Animation.RELATIVE_TO_SELF ,
                0.0f, Animation.RELATIVE_TO_SELF ,
                0.0f, Animation.RELATIVE_TO_SELF ,
                0.0f);
        ma.setDuration(250);

        mMenuBackgrounLayout.startAnimation(ba);
        mMenuLayout.startAnimation(ma);

        mMenuBackgrounLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Nickname-only users get neither the message button nor the badge. For others, the unread
     * count comes from RongIM, and any failure leaves it at 0, which hides the badge.
     */
    private void showMessageCount() {
        if (Me.getInstance().isNicknameUser()) {
            mMessage.setVisibility(View.GONE);
            mMessageCount.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.VISIBLE);

            int unreadCount = 0;
            try {
                unreadCount = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
            } catch (Exception e) {
            }

            // Example: 7 unread shows "7" in a 23 dp round badge, and 150 shows "99+" on a wider
            // 30 by 20 dp background. A count of zero makes the badge INVISIBLE, so unlike GONE
            // its space stays reserved.
            if (unreadCount > 0) {
                mMessageCount.setVisibility(View.VISIBLE);

                String countText = unreadCount <= 99? String.valueOf(unreadCount) : "99+";
                mMessageCount.setText(countText);

                LayoutParams lp = mMessageCount.getLayoutParams();
                if (unreadCount <= 99) {
                    lp.width = (int) Tool.dpConverToPx(this, 23);
                    lp.height = (int) Tool.dpConverToPx(this, 23);
                    mMessageCount.setBackgroundResource(R.drawable.message_count);
                } else {
                    lp.width = (int) Tool.dpConverToPx(this, 30);
                    lp.height = (int) Tool.dpConverToPx(this, 20);
                    mMessageCount.setBackgroundResource(R.drawable.message_count_background);
                }
                mMessageCount.setLayoutParams(lp);
            } else {
                mMessageCount.setVisibility(View.INVISIBLE);
            }
        }
        // The fragment's new-message mark is refreshed for every kind of user; there is none yet
        // while the restore question is open.
        if (mStopwatchFragment != null) {
            mStopwatchFragment.updateNewMessagePoint();
        }
    }

    /**
     * Builds the main fragment that matches the orientation and swaps it in without animation,
     * dropping whatever fragment the container held before.
     */
    private void showStopwatchFragment(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mStopwatchFragment = new StopwatchLandscapeMainFragment(this,
                    R.layout.fragment_stopwatch_landscape_main, StopwatchLandscapeAdapter.class);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStopwatchFragment = new StopwatchPortraitMainFragment(this, R.layout.fragment_stopwatch_portrait_main, StopwatchPortraitAdapter.class);
        }

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.replace(R.id.rl_main, (Fragment) mStopwatchFragment);
        trans.commitAllowingStateLoss();

    }

    /**
     * The map view is shown only in portrait and slides in from the right; mapFragmentReturn later
     * releases the hold.
     */
    public void showStopwatchMapFragment() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mStopwatchFragment = new StopwatchPortraitMapFragment(this, R.layout.fragment_stopwatch_portrait_map, StopwatchMapAdapter.class);

        FragmentTransaction trans = mFragmentManager.beginTransaction();
        trans.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        trans.replace(R.id.rl_main, (Fragment) mStopwatchFragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * Acts only on a finished trip. A valid trip fills the score panel in portrait; an invalid one
     * shows an alert and is discarded at once.
     */
    public void showTripScoreSubmit() {
        TripRecord record = TripRecordList.getInstance().getCurrentTrip();
        if (record != null && record.getStatus() == TripStatus.Finish) {
            if (record.isValidate()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                String day;
                mShareWeibo.setChecked(false);
                mShareWeixin.setChecked(false);
                Date begin = new Date(record.beginTime);
                Date end = new Date(record.endTime);
                // Gives the begin date, a slash and the end day of the month, followed by the
                // begin and end clock times.
                day = mYYYYMMDD.format(begin) + "/" + mDD.format(end);
                day += "      " + mHHmm.format(begin) + "-"
                        + mHHmm.format(end);
                mTripScoreTime.setText(day);

                float mileage = record.distance / 1000.0f;
                // Locale.US keeps the decimal separator a dot; a distance of 12340 gives "12.34".
                String mileageStr = String.format(Locale.US, "%.2f", mileage);

                mTripScoreDistance.setText(mileageStr);

                mTripScoreRideTime.setText(Util
                        .getTripTime(record.endTime
                                - record.beginTime, null));

                // 小时
                float avgSpeed = record.distance / 1000.0f / ((record.endTime - record.beginTime - record.restTime)
                        / 1000 / 60.0f / 60.0f);
                String avgSpeedStr = String.format(Locale.US, "%.2f", avgSpeed);

                mTripScoreAvgSpeed.setText(avgSpeedStr);
                mTripScoreSubmitLayout.setVisibility(View.VISIBLE);
            } else {
                TSAlertDialog.Builder builder = new TSAlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.trip_invalidate_tip)
                    .setPositiveButton(android.R.string.ok, null);
                builder.show();
                discardTripRecord();
            }
        }
    }

    /**
     * Location starts as soon as the countdown begins, and the overlay fades in over 250 ms before
     * step 0 begins; showCountDownAnimation restarts location at the end.
     */
    public void startCountDown() {
        activeLBS();
        mCountDownTextView.setText("");
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(250);
        alpha.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                showCountDownAnimation(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mCountDownLayout.startAnimation(alpha);
        mCountDownLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any previous timer is cancelled first, so only one poll runs at a time. The first poll fires
     * after 5 s and then every 30 s on the Timer's thread. A user without a group makes no
     * request.
     */
    private synchronized void startLoadRidingMembers() {
        if (mLoadRidingMembersTimer != null) {
            mLoadRidingMembersTimer.cancel();
            mLoadRidingMembersTimer = null;
        }
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                WelveDex group = Me.getInstance().userInfo.getWelveDex();
                if (group == null) {
                    return;
                }
                MobileApi.getInstance().getRidingMembers(group.gid, new Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Each response replaces the whole cache. Riders are keyed by uid, so a
                        // repeated uid keeps its last entry, and the fragment is told to redraw
                        // afterwards.
                        GlobalMemoryCache.RidingUsers.clear();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject obj = response.optJSONObject(i);
                            User user = new User();
                            user.uid = obj.optString("uid");
                            user.nickname = obj.optString("nickname");
                            // current_gps is read as longitude, then latitude, separated by a
                            // comma.
                            String[] gps = obj.optString("current_gps").split(",");
                            // A rider without a position yet has no place on the map.
                            if (gps.length < 2) {
                                continue;
                            }
                            user.longitude = Double.parseDouble(gps[0]);
                            user.latitude = Double.parseDouble(gps[1]);
                            user.avatar = obj.optString("avatar");
                            GlobalMemoryCache.RidingUsers.put(user.uid, user);
                        }

                        if (mStopwatchFragment != null) {
                            mStopwatchFragment.updateRidingMembers();
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        };
        mLoadRidingMembersTimer = new Timer();
        mLoadRidingMembersTimer.scheduleAtFixedRate(tt, 5 * 1000, 30 * 1000);
    }

    private void startWelveDexMemberActivity() {
        hideMainMenu();
        Intent intent = new Intent(this, WelveDexMemberActivity.class);
        startActivity(intent);
    }

    /**
     * Paired with startLoadRidingMembers and called from onPause.
     */
    private synchronized void stopLoadRidingMembers() {
        if (mLoadRidingMembersTimer != null) {
            mLoadRidingMembersTimer.cancel();
            mLoadRidingMembersTimer = null;
        }
    }

    /**
     * A nickname-only user gets the default avatar and the nickname text is left unchanged; other
     * users get their avatar loaded and their nickname shown.
     */
    public void updateMainMenuInfo() {
        if (Me.getInstance().isNicknameUser()) {
            mAvatar.setImageResource(R.drawable.rider_default_avatar);
        } else {
            User info = Me.getInstance().userInfo;
            ImageLoader.getInstance().displayImage(Me.getInstance().userInfo.avatar, mAvatar, ImageLoadConfigFactory.Avatar);
            mNickName.setText(info.nickname);
        }
    }

    /**
     * The proxy is created only once per activation, but the screen flags and the dimming below
     * are applied on every call. With power saving on (the default is true), dimScreen starts the
     * dim countdown.
     */
    public void activeLBS() {
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            // 骑行中或暂停时用GPS定位，否则用网络定位
            mLocationManagerProxy.requestLocationData(TripRecordList.getInstance()
                    .getCurrentTrip().getStatus() == TripStatus.Run
                    || TripRecordList.getInstance().getCurrentTrip().getStatus() == TripStatus.Pause ? "gps"
                    : "lbs", Constants.LocationNotifyPeriod, Constants.LocationNotifyDistance, this);

            // GPS is enabled on the proxy whichever provider was requested above.
            mLocationManagerProxy.setGpsEnable(true);

            // The one-minute no-speed window starts from activation, so a fresh request gets a
            // full minute before onLocationChanged restarts it.
            mPreHasSpeedTime = System.currentTimeMillis();
        }
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (PreferenceWrapper.get(Constants.KEY_POWER_SAVING_MODEL, true)) {
            dimScreen();
        }
    }

    /**
     * Also works when nothing is active, since the null check skips the proxy calls. brightScreen
     * cancels any pending dim and restores brightness after the flags are cleared.
     */
    public void deactiveLBS() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        // 清屏幕常亮
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        brightScreen();
    }

    /**
     * Plays at full volume on both channels, with priority 0, no loop and normal rate.
     */
    public void playClickSound() {
        mSoundPool.play(mClickSound,
                1, 1, 0, 0, 1);
    }

}
