/*
 * Drives the portrait stopwatch screen: it binds the start, finish, pause and lock buttons and
 * fills three swipeable value pagers (speed, mileage, time) with trip figures. Button taps change
 * the trip state through mTripRecord and the activity, then refresh button states and trip data.
 * showMotionlessStatus and showRunStatus write the same formatted text into each pair of duplicate
 * value views. Tapping any value grows its own pager and shrinks the other two with a short height
 * animation, and the text size follows the height on every frame. The time pager's selected page
 * decides which of mTripTimeUnit and mRestTimeUnit is non-null when times are formatted.
 */
package com.welvedex.ac;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welvedex.ac.model.Me;
import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.util.Tool;

public class StopwatchPortraitAdapter extends StopwatchAdapter implements
		View.OnClickListener {
	private Button mStart;
	private Button mFinish;
	private Button mPause;
	private Button mLock;
	private View mBottom;

	private TextView mTripTimeUnit;
	private TextView mRestTimeUnit;

	private ViewPager mSpeedVP;
	private ViewPager mMileageVP;
	private ViewPager mTimeVP;

	private DataViewHolder mDataViewHolder;

	/**
	 * Finish and pause are usable only while this is false; it is set back to true when a trip
	 * starts and when a paused trip resumes.
	 */
	private boolean isControlLocked = true;// 操作锁默认打开，用户出发后自动锁上
	/**
	 * True when the default display is at least 720 pixels wide; getTextSize then leaves a smaller
	 * margin below the pager height.
	 */
	private boolean isXHDPI = true;

	private void checkDisplayWidthPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		isXHDPI = dm.widthPixels >= 720;
	}

	/**
	 * Text height is the pager height minus a margin, e.g. a 90 dp pager gives 85 on a wide screen
	 * and 80 otherwise; the result goes straight to setTextViewTextSize.
	 */
	private float getTextSize(float vpHeight) {
		return isXHDPI ? vpHeight - 5 : vpHeight - 10;
	}

	/**
	 * Every message, whatever its content, only triggers showTripRecordInformation, so callers can
	 * request a UI refresh by posting an empty message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mUiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showTripRecordInformation();
		};
	};

	public static final float PortraitMaxVPHeightDp = 90f;
	public static final float PortraitMinVPHeightDp = 40f;

	/**
	 * The display width must be checked before initViewPager runs, because initViewPager sizes the
	 * initial text with getTextSize.
	 */
	public StopwatchPortraitAdapter(ViewGroup root, StopwatchActivity activity) {
		super(root, activity);
		checkDisplayWidthPixels(activity);
		mDataViewHolder = new DataViewHolder();
		mStart = (Button) root.findViewById(R.id.btn_start);
		mStart.setOnClickListener(this);

		mFinish = (Button) root.findViewById(R.id.btn_finish);
		mFinish.setOnClickListener(this);

		mPause = (Button) root.findViewById(R.id.btn_pause);
		mPause.setOnClickListener(this);

		mLock = (Button) root.findViewById(R.id.btn_lock);
		mLock.setOnClickListener(this);

		mBottom = root.findViewById(R.id.ll_bottom);
		initViewPager();
	}

	/**
	 * Each pager gets twice as many value views as titles, with the copies named with a 1 suffix.
	 * With one offscreen page on each side, up to three pages exist at once, and a View can have
	 * only one parent. With four views, positions p-1, p and p+1 always map to different views, so
	 * no view is needed twice at the same time.
	 */
	private void initViewPager() {
		// speed
		mSpeedVP = (ViewPager) mRoot.findViewById(R.id.vp_speed_value);
		LinkedList<TextView> values = new LinkedList<TextView>();
		mDataViewHolder.instantSpeed = createValueTextView();
		values.add(mDataViewHolder.instantSpeed);
		mDataViewHolder.avgSpeed = createValueTextView();
		values.add(mDataViewHolder.avgSpeed);
		mDataViewHolder.paceSpeed = createValueTextView();
		values.add(mDataViewHolder.paceSpeed);
		mDataViewHolder.instantSpeed1 = createValueTextView();
		values.add(mDataViewHolder.instantSpeed1);
		mDataViewHolder.avgSpeed1 = createValueTextView();
		values.add(mDataViewHolder.avgSpeed1);
		mDataViewHolder.paceSpeed1 = createValueTextView();
		values.add(mDataViewHolder.paceSpeed1);
		LinkedList<CheckedTextView> titles = new LinkedList<CheckedTextView>();
		titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_instant_speed));
		titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_avg_speed));
		titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_pace_speed));
		// A tap on any value view zooms this pager in and the other two out; the speed pager
		// starts at full size and the other two at minimum size.
		ValuePageAdapter speedAdapter = new ValuePageAdapter(
				ValuePageAdapterType.Speed, values, (TextView) mRoot
						.findViewById(R.id.tv_speed_unit), titles) {
			@Override
			public void onClick(View v) {
				viewPagerZoomIn(mSpeedVP);
				viewPagerZoomOut(mMileageVP);
				viewPagerZoomOut(mTimeVP);
			}
		};
		speedAdapter.setTextViewTextSize(getTextSize(PortraitMaxVPHeightDp));
		mSpeedVP.setOffscreenPageLimit(1);// 一侧要缓存init的个数
		mSpeedVP.setAdapter(speedAdapter);
		mSpeedVP.setOnPageChangeListener(speedAdapter);
		// Start in the middle of the near-endless page range so the user can swipe in both
		// directions.
		mSpeedVP.setCurrentItem(speedAdapter.getInitItemPosition());

		// record
		mMileageVP = (ViewPager) mRoot.findViewById(R.id.vp_record_value);
		LinkedList<TextView> mileageValues = new LinkedList<TextView>();
		mDataViewHolder.singleMileage = createValueTextView();
		mileageValues.add(mDataViewHolder.singleMileage);
		mDataViewHolder.totalMileage = createValueTextView();
		mileageValues.add(mDataViewHolder.totalMileage);
		mDataViewHolder.singleMileage1 = createValueTextView();
		mileageValues.add(mDataViewHolder.singleMileage1);
		mDataViewHolder.totalMileage1 = createValueTextView();
		mileageValues.add(mDataViewHolder.totalMileage1);
		LinkedList<CheckedTextView> mileageTitles = new LinkedList<CheckedTextView>();
		mileageTitles.add((CheckedTextView) mRoot.findViewById(R.id.tv_single_mileage));
		mileageTitles.add((CheckedTextView) mRoot.findViewById(R.id.tv_total_mileage));
		ValuePageAdapter mileageAdapter = new ValuePageAdapter(
				ValuePageAdapterType.Record, mileageValues, (TextView) mRoot
						.findViewById(R.id.tv_mileage_unit), mileageTitles) {
			@Override
			public void onClick(View v) {
				viewPagerZoomOut(mSpeedVP);
				viewPagerZoomIn(mMileageVP);
				viewPagerZoomOut(mTimeVP);
			}
		};
		mileageAdapter.setTextViewTextSize(getTextSize(PortraitMinVPHeightDp));
		mMileageVP.setOffscreenPageLimit(1);// 一侧要缓存init的个数
		mMileageVP.setAdapter(mileageAdapter);
		mMileageVP.setOnPageChangeListener(mileageAdapter);
		mMileageVP.setCurrentItem(mileageAdapter.getInitItemPosition());

		// time
		mTimeVP = (ViewPager) mRoot.findViewById(R.id.vp_time_value);
		LinkedList<TextView> timeValues = new LinkedList<TextView>();
		mDataViewHolder.tripTime = createValueTextView();
		timeValues.add(mDataViewHolder.tripTime);
		mDataViewHolder.restTime = createValueTextView();
		timeValues.add(mDataViewHolder.restTime);
		mDataViewHolder.tripTime1 = createValueTextView();
		timeValues.add(mDataViewHolder.tripTime1);
		mDataViewHolder.restTime1 = createValueTextView();
		timeValues.add(mDataViewHolder.restTime1);
		LinkedList<CheckedTextView> timeTitles = new LinkedList<CheckedTextView>();
		timeTitles.add((CheckedTextView) mRoot.findViewById(R.id.tv_trip_time));
		timeTitles.add((CheckedTextView) mRoot.findViewById(R.id.tv_rest_time));
		ValuePageAdapter timeAdapter = new ValuePageAdapter(
				ValuePageAdapterType.Time, timeValues, (TextView) mRoot
						.findViewById(R.id.tv_time_unit), timeTitles) {
			@Override
			public void onClick(View v) {
				viewPagerZoomOut(mSpeedVP);
				viewPagerZoomOut(mMileageVP);
				viewPagerZoomIn(mTimeVP);
			}
		};
		timeAdapter.setTextViewTextSize(getTextSize(PortraitMinVPHeightDp));
		mTimeVP.setOffscreenPageLimit(1);// 一侧要缓存init的个数
		mTimeVP.setAdapter(timeAdapter);
		mTimeVP.setOnPageChangeListener(timeAdapter);
		mTimeVP.setCurrentItem(timeAdapter.getInitItemPosition());
	}

	class DataViewHolder {
		TextView avgSpeed;
		TextView avgSpeed1;
		TextView instantSpeed;
		TextView instantSpeed1;
		TextView paceSpeed;
		TextView paceSpeed1;
		TextView restTime;
		TextView restTime1;
		TextView singleMileage;
		TextView singleMileage1;
		TextView totalMileage;
		TextView totalMileage1;
		TextView tripTime;
		TextView tripTime1;
	}

	/**
	 * Picks how onPageSelected updates the unit label: Speed swaps the unit text, Time chooses
	 * which time gets the unit view, and Record leaves it alone.
	 */
	private enum ValuePageAdapterType {
		Record, Speed, Time
	}

	/**
	 * Circular pager adapter that reuses a fixed list of value views across an effectively endless
	 * position range; each subclass supplies onClick for taps on the value views.
	 */
	abstract class ValuePageAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener, View.OnClickListener {
		private LinkedList<TextView> mTextViews = new LinkedList<TextView>();
		private LinkedList<CheckedTextView> mTitles = new LinkedList<CheckedTextView>();
		/**
		 * Unit strings for the three speed titles in order: instant and average share one unit,
		 * and pace uses another.
		 */
		public int[] SpeedTitleResIds = { R.string.kmh, R.string.kmh,
				R.string.mkm };
		private ValuePageAdapterType mType;
		private TextView mValueType;

		public ValuePageAdapter(ValuePageAdapterType type,
				List<TextView> values, TextView valueType,
				List<CheckedTextView> titles) {
			mTextViews.addAll(values);
			for (TextView tv : mTextViews) {
				tv.setOnClickListener(this);
			}
			mTitles.addAll(titles);
			mType = type;
			mValueType = valueType;
			mValueType.setTypeface(HandgonTypeface.getTypeface());
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// Positions map to views modulo the list size, matching instantiateItem.
			view.removeView(mTextViews.get(position % mTextViews.size()));
		}

		@Override
		public int getCount() {
			// An endless count lets swiping go on forever; the real content repeats every
			// mTextViews.size() positions.
			return Integer.MAX_VALUE;
		}

		public int getInitItemPosition() {
			int center = Integer.MAX_VALUE / 2;
			// Rounds the centre down to a multiple of the list size so the first page shows index
			// 0: centre 1073741823 with 6 views gives 1073741820, whose remainder by 6 is 0.
			return center - center % mTextViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View child = mTextViews.get(position % mTextViews.size());
			// The view may still be attached from an earlier position mapping to the same index,
			// and addView would fail on a view that already has a parent.
			if (child.getParent() != null) {
				view.removeView(child);
			}
			view.addView(child);
			return child;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Titles number half the value views, and that count divides the view count, so a
			// duplicate view maps to the same title: view index 3 (instantSpeed1) gives 3 % 3 = 0,
			// the instant speed title.
			position %= mTitles.size();
			for (int i = 0; i < mTitles.size(); i++) {
				CheckedTextView title = mTitles.get(i);
				if (i == position) {
					title.setChecked(true);
				} else {
					title.setChecked(false);
				}
			}
			if (mType == ValuePageAdapterType.Speed) {
				mValueType.setText(SpeedTitleResIds[position]);
			} else if (mType == ValuePageAdapterType.Time) {
				// Only the selected time gets the shared unit label; the other receives null when
				// showRunStatus formats it.
				if (position == 0) {
					mTripTimeUnit = mValueType;
					mRestTimeUnit = null;
				} else {
					mTripTimeUnit = null;
					mRestTimeUnit = mValueType;
				}
			}
		}

		/**
		 * 设置数值字体大小，参数值为文字高度，单位dp，系统自动转换
		 * 
		 * @param size
		 */
		public void setTextViewTextSize(float size) {
			// TextView.setTextSize(float) reads the value in scaled-pixel units.
			for (TextView tv : mTextViews) {
				tv.setTextSize(size);
			}
		}

		/**
		 * Returns the first view's size in pixels, as TextView.getTextSize reports it, or 0 when
		 * the list is empty.
		 */
		public float getTextViewTextSize() {
			float textSize = 0;
			for (TextView tv : mTextViews) {
				textSize = tv.getTextSize();
				break;
			}
			return textSize;
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated fast taps are dropped before any button logic runs.
		if (Tool.isFastDoubleClick())
			return;

		if (v == mStart) {
			mActivity.playClickSound();
			mActivity.startCountDown();
		} else if (v == mFinish) {
			mActivity.playClickSound();
			tripFinish();
		} else if (v == mPause) {
			mActivity.playClickSound();
			// The pause button toggles: a running trip pauses, and any other status resumes and
			// locks the controls again.
			if (mTripRecord.getStatus() == TripStatus.Run) {
				mTripRecord.pause();
			} else {
				mTripRecord.run();
				isControlLocked = true;
			}
			// After a pause or resume, GPS and bike indicators, button states and trip data are
			// all refreshed so the screen matches the new status.
			updateGPSStatus(0);
			updateBikeStatus(0);
			updateControlButtonStatus(true);
			notifyTripRecordInformationChanged();
		}
		// lock
		else if (v == mLock) {
			mActivity.playClickSound();
			isControlLocked = !isControlLocked;
			updateControlButtonStatus(true);
		}
	}

	/**
	 * Sets visibility, enabled state and alpha for every control from the trip status and the lock
	 * flag; disabled controls are dimmed to 0.3 alpha.
	 */
	@Override
	public void updateControlButtonStatus(boolean anim) {
		final float DimAlpha = 0.3f;// 变暗的透明度
		TripStatus status = mTripRecord.getStatus();
		switch (status) {
		// Before a trip only Start is usable, and the bottom bar is hidden.
		case Ready:
			mStart.setVisibility(View.VISIBLE);
			mStart.setEnabled(true);
			mStart.setAlpha(1.0f);

			mBottom.setVisibility(View.INVISIBLE);

			mFinish.setEnabled(false);
			mFinish.setAlpha(DimAlpha);

			mPause.setBackgroundResource(R.drawable.btn_pause);
			mPause.setEnabled(false);
			mPause.setAlpha(DimAlpha);

			mLock.setEnabled(false);
			mLock.setAlpha(DimAlpha);
			break;
		// Run and Pause differ only in the pause button's background; in both, the lock button
		// stays usable so the user can unlock finish and pause.
		case Run:
			mStart.setVisibility(View.INVISIBLE);
			mStart.setEnabled(false);
			mStart.setAlpha(DimAlpha);

			mBottom.setVisibility(View.VISIBLE);

			mFinish.setEnabled(!isControlLocked);
			mFinish.setAlpha(!isControlLocked ? 1.0f : DimAlpha);

			mPause.setBackgroundResource(R.drawable.btn_pause);
			mPause.setEnabled(!isControlLocked);
			mPause.setAlpha(!isControlLocked ? 1.0f : DimAlpha);

			mLock.setEnabled(true);
			mLock.setAlpha(1.0f);
			break;
		case Pause:
			mStart.setVisibility(View.INVISIBLE);
			mStart.setEnabled(false);
			mStart.setAlpha(DimAlpha);

			mBottom.setVisibility(View.VISIBLE);

			mFinish.setEnabled(!isControlLocked);
			mFinish.setAlpha(!isControlLocked ? 1.0f : DimAlpha);

			mPause.setBackgroundResource(R.drawable.btn_resume);
			mPause.setEnabled(!isControlLocked);
			mPause.setAlpha(!isControlLocked ? 1.0f : DimAlpha);

			mLock.setEnabled(true);
			mLock.setAlpha(1.0f);
			break;
		default:
			break;
		}
		// The btn_unlock drawable is shown while controls are locked, and btn_lock while they are
		// unlocked.
		if (isControlLocked) {
			mLock.setBackgroundResource(R.drawable.btn_unlock);
		} else {
			mLock.setBackgroundResource(R.drawable.btn_lock);
		}
	}

	/**
	 * Every live field reads zero, but total mileage still shows the stored riding distance.
	 */
	@Override
	protected void showMotionlessStatus() {
		mDataViewHolder.instantSpeed.setText("0.00");
		mDataViewHolder.instantSpeed1.setText("0.00");
		mDataViewHolder.avgSpeed.setText("0.00");
		mDataViewHolder.avgSpeed1.setText("0.00");
		mDataViewHolder.paceSpeed.setText("0.00");
		mDataViewHolder.paceSpeed1.setText("0.00");
		mDataViewHolder.singleMileage.setText("0.00");
		mDataViewHolder.singleMileage1.setText("0.00");
		// The stored distance is divided by 1000 to get kilometres; above 1000 it is shown in
		// thousands with a K suffix, e.g. 1500000 gives 1500, then "1.50K". Exactly 1000 stays
		// "1000.00".
		double totalmileage = Me.getInstance().userInfo.riding_distance / 1000;
		String totalmileageStr;
		if (totalmileage > 1000) {
			totalmileage = totalmileage/1000;
			totalmileageStr = String.format(Locale.US, "%.2f",totalmileage) + "K";
		}else {
			totalmileageStr = String.format(Locale.US, "%.2f", totalmileage);
		}
		mDataViewHolder.totalMileage.setText(totalmileageStr);
		mDataViewHolder.totalMileage1.setText(totalmileageStr);
		mDataViewHolder.tripTime.setText("00:00:00");
		mDataViewHolder.tripTime1.setText("00:00:00");
		mDataViewHolder.restTime.setText("00:00:00");
		mDataViewHolder.restTime1.setText("00:00:00");
	}

	/**
	 * Each figure is formatted to two decimals with Locale.US so a dot is always the decimal
	 * separator; while paused, the instant and average speeds read 0.
	 */
	@Override
	protected void showRunStatus(boolean isPause) {
		// 准备数据
		TripRecord record = TripRecordList.getInstance().getCurrentTrip();
		// 速度
		float speed = isPause ? 0 : (mSpeed * 60 * 60 / 1000);
		String speedStr = String.format(Locale.US, "%.2f", speed);
		mDataViewHolder.instantSpeed.setText(speedStr);
		mDataViewHolder.instantSpeed1.setText(speedStr);
		// 平均速度 平均速度=总公里数/总时间
		float avgSpeed = isPause ? 0 : (record.distance / 1000.0f)
				/ ((System.currentTimeMillis() - record.beginTime - record.restTime) / 1000f / 60.0f / 60.0f);
		String avgSpeedStr = String.format(Locale.US, "%.2f", avgSpeed);
		mDataViewHolder.avgSpeed.setText(avgSpeedStr);
		mDataViewHolder.avgSpeed1.setText(avgSpeedStr);
		// 配速 配速=1/平均速度
		float paceSpeed = Math.abs(avgSpeed - 0.0f) < 0.001f ? 0 : (1 / avgSpeed);
		String paceSpeedStr = String.format(Locale.US, "%.2f", paceSpeed);
		mDataViewHolder.paceSpeed.setText(paceSpeedStr);
		mDataViewHolder.paceSpeed1.setText(paceSpeedStr);
		// 本次里程 单位千米，保留2位小数
		float mileage = record.distance / 1000.0f;
		String mileageStr = String.format(Locale.US, "%.2f", mileage);
		mDataViewHolder.singleMileage.setText(mileageStr);
		mDataViewHolder.singleMileage1.setText(mileageStr);
		// 总里程 单位千米，保留2位小数
		double totalmileage = mileage + Me.getInstance().userInfo.riding_distance / 1000;
		String totalmileageStr;
		if (totalmileage > 1000) {
			totalmileage = totalmileage/1000;
			totalmileageStr = String.format(Locale.US, "%.2f",totalmileage) + "K";
		}else {
			totalmileageStr = String.format(Locale.US, "%.2f", totalmileage);
		}
		mDataViewHolder.totalMileage.setText(totalmileageStr);
		mDataViewHolder.totalMileage1.setText(totalmileageStr);
		// 骑行时间 25:25:25
		String tripTimeStr = Util
				.getTripTime(System.currentTimeMillis() - record.beginTime, mTripTimeUnit);
		mDataViewHolder.tripTime.setText(tripTimeStr);
		mDataViewHolder.tripTime1.setText(tripTimeStr);
		// 休息时间 25:25:25
		long resttime = isPause ? System.currentTimeMillis()
				- record.lastPauseBeginTime + record.restTime : record.restTime;
		String restTimeStr = Util.getTripTime(resttime, mRestTimeUnit);
		mDataViewHolder.restTime.setText(restTimeStr);
		mDataViewHolder.restTime1.setText(restTimeStr);
	}

	@Override
	public void tripStart() {
		// Every new trip begins with finish and pause locked.
		isControlLocked = true;
		super.tripStart();
	}

	/**
	 * ValueAnimator needs API 11. Target heights are 60 dp for time, 80 dp for mileage and 90 dp
	 * for speed. Nothing happens if the pager is already at least that tall.
	 */
	@TargetApi(11)
	private void viewPagerZoomIn(ViewPager vp) {
		final ValuePageAdapter adapter = (ValuePageAdapter) vp.getAdapter();
		final ViewGroup.LayoutParams lp = vp.getLayoutParams();
		final int maxHeight = (int) Tool.dpConverToPx(mActivity,
				vp == mTimeVP ? 60 : (vp == mMileageVP ? 80
						: PortraitMaxVPHeightDp));
		int height = lp.height;
		final float density = mActivity.getResources().getDisplayMetrics().density;
		if (height < maxHeight) {
			ValueAnimator heightValueAnimator = ValueAnimator.ofInt(height,
					maxHeight);
			heightValueAnimator.setEvaluator(new IntEvaluator());
			heightValueAnimator.setInterpolator(new LinearInterpolator());
			heightValueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animator) {
							int height = (Integer) animator.getAnimatedValue();
							lp.height = height;
							vp.setLayoutParams(lp);
							// Pixels are turned back into dp for getTextSize, e.g. 180 px at
							// density 2 gives 90 dp and then a text size of 85 on a wide screen.
							adapter.setTextViewTextSize(getTextSize(height
									/ density));
						}
					});
			heightValueAnimator.setDuration(200).start();
		}
	}

	/**
	 * Mirrors viewPagerZoomIn: every pager shrinks to the same 40 dp over 200 ms, and pagers at or
	 * below that height are left as they are.
	 */
	@TargetApi(11)
	private void viewPagerZoomOut(ViewPager vp) {
		final ValuePageAdapter adapter = (ValuePageAdapter) vp.getAdapter();
		final ViewGroup.LayoutParams lp = vp.getLayoutParams();
		final int minHeight = (int) Tool.dpConverToPx(mActivity,
				PortraitMinVPHeightDp);
		int height = lp.height;
		final float density = mActivity.getResources().getDisplayMetrics().density;
		if (height > minHeight) {
			ValueAnimator heightValueAnimator = ValueAnimator.ofInt(height,
					minHeight);
			heightValueAnimator.setEvaluator(new IntEvaluator());
			heightValueAnimator.setInterpolator(new LinearInterpolator());
			heightValueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animator) {
							int height = (Integer) animator.getAnimatedValue();
							lp.height = height;
							vp.setLayoutParams(lp);
							adapter.setTextViewTextSize(getTextSize(height
									/ density));
						}
					});
			heightValueAnimator.setDuration(200).start();
		}
	}

}
