/*
 * Drives a stopwatch screen's GPS and bike status icons and its refresh cycle from the current
 * trip record, and leaves the value layout to subclasses through showMotionlessStatus,
 * showRunStatus and updateControlButtonStatus. Location fixes enter through updateLocation, which
 * maps accuracy to a GPS icon class and speed plus trip status to a bike icon class before passing
 * the fix to the trip record. A Timer posts empty messages to a Handler, so
 * showTripRecordInformation runs on the handler's thread rather than on the timer thread. The trip
 * lifecycle calls move the trip record and reset the icons, the timer and the location service
 * together.
 */
package com.welvedex.ac;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.Timer;
import java.util.TimerTask;

import me.valvanix.framework.TSAlertDialog;
import me.valvanix.framework.util.DebugLog;

public abstract class StopwatchAdapter {
	/**
	 * Null while no refresh cycle runs; each start cancels the previous Timer first, so at most
	 * one cycle posts updates.
	 */
	private Timer mAutoUpdateTimer;
	/**
	 * Starts at -1 so the first reading is compared against the no-fix class 4, which matches the
	 * gps0 image set in the constructor.
	 */
	protected float mAccuracy = -1;
	protected float mSpeed = 0;
	/**
	 * Last bike icon class from getBikeSpeedStatus; 0 matches the bike1 image set in the
	 * constructor.
	 */
	private int mBikeSpeedStatus = 0;

	@SuppressLint("HandlerLeak")
	private Handler mUiUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				showTripRecordInformation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private Animation mFlashingIn;
	private Animation mFlashingOut;

	protected StopwatchActivity mActivity;

	private ImageView mBikeStatusView;

	private ImageView mGPSStatusView;
	protected int ValueTextSize = 12;
	protected TripRecord mTripRecord;
	protected ViewGroup mRoot;

	public StopwatchAdapter(ViewGroup root, StopwatchActivity activity) {
		mRoot = root;
		mActivity = activity;
		// The trip record is loaded before any view work, so mTripRecord is set for the lifecycle
		// calls that follow.
		tripReadyInternel();
		mFlashingIn = new AlphaAnimation(0, 1);
		mFlashingIn.setDuration(1000);
		mFlashingOut = new AlphaAnimation(1, 0);
		mFlashingOut.setDuration(1000);
		mGPSStatusView = (ImageView) root.findViewById(R.id.iv_gps_status);
		if (mGPSStatusView != null)
			mGPSStatusView.setImageResource(R.drawable.gps0);
		mBikeStatusView = (ImageView) root.findViewById(R.id.iv_bike_status);
		if (mBikeStatusView != null) {
			mBikeStatusView.setImageResource(R.drawable.bike1);
			mBikeSpeedStatus = 0;
			// A false tag marks the view as not flashing; startFlashing and its listeners read
			// this tag.
			mBikeStatusView.setTag(false);
		}
	}

	protected TextView createValueTextView() {
		TextView result = new TextView(mActivity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		result.setLayoutParams(lp);
		result.setTypeface(HandgonTypeface.getTypeface());
		result.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// ValueTextSize is read when the view is created, so subclasses must set it before calling
		// this.
		result.setTextSize(ValueTextSize);
		result.setSingleLine(true);
		result.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		result.setMarqueeRepeatLimit(-1);
		result.setTextColor(mActivity.getResources().getColor(
				R.color.text_9ece3c));
		return result;
	}

	/**
	 * Maps trip status and speed to an icon class: 2 when paused, 3 when running with speed within
	 * 0.001 of zero, 1 when running and moving, and 0 for other states or no trip; e.g. Run at
	 * 0.0005 gives 3, Run at 5.2 gives 1.
	 */
	private int getBikeSpeedStatus(float speed) {
		int result = 0;
		if (mTripRecord != null) {
			TripStatus status = mTripRecord.getStatus();
			switch (status) {
			case Pause:
				result = 2;
				break;
			case Run:
				result = Math.abs(0 - speed) < 0.001f ? 3 : 1;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Maps accuracy to an icon class: negative gives 4, within 0.001 of zero gives 3, below 20
	 * gives 1, and 20 or more gives 2; e.g. 12.5 gives 1 and 35 gives 2.
	 */
	private int getGPSStatusShift(float accuracy) {
		return accuracy < 0 ? 4 : (Math.abs(0 - accuracy) < 0.001f ? 3
				: (accuracy < 20 ? 1 : 2));

	}

	public void notifyTripRecordInformationChanged() {
		// Callable from the Timer thread; the refresh itself runs when the handler processes the
		// message.
		mUiUpdateHandler.sendEmptyMessage(0);
	}

	protected abstract void showMotionlessStatus();

	protected abstract void showRunStatus(boolean isPause);

	protected void showTripRecordInformation() {
		TripStatus status = mTripRecord.getStatus();
		switch (status) {
		case Finish:
			showMotionlessStatus();
			break;
		case Pause:
			showRunStatus(true);
			break;
		case Ready:
			showMotionlessStatus();
			break;
		case Run:
			showRunStatus(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes the display and resets the bike icon and control buttons before the activity takes
	 * over for score submission.
	 */
	protected void showTripScoreSubmit() {
		notifyTripRecordInformationChanged();
		updateBikeStatus(0);
		updateControlButtonStatus(false);
		mActivity.showTripScoreSubmit();
	}

	protected abstract void updateControlButtonStatus(boolean isRun);

	/**
	 * A true tag marks a running loop, and a second call returns early so two loops are never
	 * chained on one view. The two listeners start each other, alternating 1000 ms fades until
	 * stopFlashing sets the tag false; the next end callback then does not restart. The out
	 * listener always restarts the field mFlashingIn.
	 */
	protected synchronized void startFlashing(final View image, Animation in,
			final Animation out) {
		if (image.getTag() != null && (Boolean) image.getTag())
			return;
		image.setTag(true);
		in.reset();

		out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if ((Boolean) (image.getTag())) {
					mFlashingIn.reset();
					image.startAnimation(mFlashingIn);
				}
			}
		});

		in.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if ((Boolean) (image.getTag())) {
					out.reset();
					image.startAnimation(out);
				}
			}
		});

		image.startAnimation(in);
	}

	/**
	 * Only replaces a cycle that is running; with no active timer nothing is started, so a stopped
	 * refresh stays stopped. The period comes from the quick or slow constant.
	 */
	public synchronized void notifyChangeUIAutoUpdateCycle(boolean isQuickModel) {
		if (mAutoUpdateTimer != null) {
			mAutoUpdateTimer.cancel();
			mAutoUpdateTimer = null;
			mAutoUpdateTimer = new Timer();
			final long cycle = isQuickModel ? Constants.StopwatchUIAutoUpdateCycleQuick : Constants.StopwatchUIAutoUpdateCycleSlow;
			mAutoUpdateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					notifyTripRecordInformationChanged();
				}
			}, 0, cycle);
		}
	}

	public synchronized void startStopwatchUIAutoUpdate() {
		if (mAutoUpdateTimer != null) {
			mAutoUpdateTimer.cancel();
			mAutoUpdateTimer = null;
		}

		mAutoUpdateTimer = new Timer();
		// A delay of 0 refreshes the display at once, then repeats at the quick period.
		mAutoUpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				notifyTripRecordInformationChanged();
			}
		}, 0, Constants.StopwatchUIAutoUpdateCycleQuick);
	}

	/**
	 * Only clears the tag; the current fade completes and the loop ends at its next end callback.
	 */
	protected synchronized void stopFlashing(final View imageview) {
		imageview.setTag(false);
	}

	public synchronized void stopStopwatchUIAutoUpdate() {
		if (mAutoUpdateTimer != null) {
			mAutoUpdateTimer.cancel();
			mAutoUpdateTimer = null;
		}
	}

	/**
	 * Finishes the trip, stops the location service and the refresh, with no confirmation dialog.
	 */
	public void tripFinishWithOutTip() {
		mTripRecord.finish();
		mActivity.deactiveLBS();
		stopStopwatchUIAutoUpdate();
	}

	/**
	 * Only a Run or Pause trip shows a dialog: OK finishes and opens score submission, Cancel does
	 * nothing, and setCancelable(false) forces a button choice. In any other state the call does
	 * nothing.
	 */
	public void tripFinish() {
		if (mTripRecord.getStatus() == TripStatus.Run
				|| mTripRecord.getStatus() == TripStatus.Pause) {
			TSAlertDialog.Builder builder = new TSAlertDialog.Builder(mActivity)
					.setTitle(R.string.finish_trip)
					.setMessage(R.string.finish_trip_tip)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tripFinishWithOutTip();
									showTripScoreSubmit();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false);
			builder.show();
		}
	}

	public void tripCancel() {
		mActivity.deactiveLBS();
		// Accuracy -1 gives class 4, returning the GPS icon to gps0.
		updateGPSStatus(-1);
		updateBikeStatus(0);
	}

	/**
	 * Only stops the refresh timer; the location service and the trip status are left as they are.
	 */
	public void tripPauseForActivityStop() {
		if (mTripRecord == null)
			return;
		if (mTripRecord.getStatus() == TripStatus.Run
				|| mTripRecord.getStatus() == TripStatus.Pause) {
			stopStopwatchUIAutoUpdate();
		}
	}

	public void tripReady() {
		tripReadyInternel();
		updateControlButtonStatus(false);
		updateBikeStatus(0);
		updateGPSStatus(-1);
	}

	/**
	 * Reuses the current trip from the shared TripRecordList, creating a new one only when none
	 * exists.
	 */
	private void tripReadyInternel() {
		mTripRecord = TripRecordList.getInstance().getCurrentTrip();
		if (mTripRecord == null)
			mTripRecord = TripRecordList.getInstance().createNewTrip();
	}

	/**
	 * A Run or Pause trip restarts refresh and the location service; a finished trip goes straight
	 * to score submission.
	 */
	public void tripResumeForActivityRestart() {
		if (mTripRecord != null
				&& (mTripRecord.getStatus() == TripStatus.Run || mTripRecord
						.getStatus() == TripStatus.Pause)) {
			updateControlButtonStatus(false);
			updateBikeStatus(0);
			// Accuracy 0 selects the gps3 class until a real fix reports an accuracy.
			updateGPSStatus(0);
			startStopwatchUIAutoUpdate();
			mActivity.activeLBS();
		} else if (mTripRecord.getStatus() == TripStatus.Finish) {
			showTripScoreSubmit();
		}
	}

	public void tripStart() {
		mTripRecord.run();
		updateControlButtonStatus(true);
		updateBikeStatus(0);
		updateGPSStatus(0);
		startStopwatchUIAutoUpdate();
	}

	/**
	 * The image changes only when the class changes, which also stops any flashing; classes 1 and
	 * 2 flash, 0 and 3 are static. E.g. going from 3 to 1 at speed 4 shows bike4_ and starts the
	 * flashing loop.
	 */
	protected void updateBikeStatus(float speed) {
		mSpeed = speed;
		int newSpeedStatus = getBikeSpeedStatus(speed);
		if (newSpeedStatus != mBikeSpeedStatus) {
			stopFlashing(mBikeStatusView);
			switch (newSpeedStatus) {
			case 0:
				mBikeStatusView.setImageResource(R.drawable.bike1);
				break;
			case 1:
				mBikeStatusView.setImageResource(R.drawable.bike4_);
				startFlashing(mBikeStatusView, mFlashingIn, mFlashingOut);
				break;
			case 2:
				mBikeStatusView.setImageResource(R.drawable.bike3_);
				startFlashing(mBikeStatusView, mFlashingIn, mFlashingOut);
				break;
			case 3:
				mBikeStatusView.setImageResource(R.drawable.bike2);
				break;
			default:
				break;
			}
		}
		mBikeSpeedStatus = newSpeedStatus;
	}

	protected void updateGPSStatus(float accuracy) {
		// The old class is computed from the stored accuracy before it is overwritten, so the
		// image is set only on a class change.
		int oldShift = getGPSStatusShift(mAccuracy);
		int newShift = getGPSStatusShift(accuracy);
		mAccuracy = accuracy;
		if (oldShift != newShift) {
			if (newShift == 3) {
				mGPSStatusView.setImageResource(R.drawable.gps3);
			} else if (newShift == 1) {
				mGPSStatusView.setImageResource(R.drawable.gps1);
			} else if (newShift == 4) {
				mGPSStatusView.setImageResource(R.drawable.gps0);
			} else {
				mGPSStatusView.setImageResource(R.drawable.gps2);
			}
		}
	}

	// location information
	public void updateLocation(double altitude, double latitude,
			double longitude, float speed, float accuracy) {
		DebugLog.logd(altitude + " - " + latitude + " - " + longitude + " - "
				+ speed + " - " + accuracy);

		// The icons are updated before the fix reaches the trip record.
		updateGPSStatus(accuracy);
		updateBikeStatus(speed);
		mTripRecord.updateLocation(altitude, latitude, longitude, speed);
	}
}
