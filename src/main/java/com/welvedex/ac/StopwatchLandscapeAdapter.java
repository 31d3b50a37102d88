/*
 * Drives the landscape stopwatch screen: three buttons move the current trip between ready,
 * running and paused, and a swiped pager shows one of four live values: mileage, instant speed,
 * average speed and trip time. Each button click changes the trip status, then calls
 * updateBikeStatus(0) and updateControlButtonStatus so the buttons' enabled state follows the new
 * status. showMotionlessStatus and showRunStatus write formatted text into the four value views
 * held in mDataViewHolder. Page selection decides which title is checked and what the shared unit
 * label shows. While the trip time page is selected, that label is also held in mTimeUnit, which
 * showRunStatus passes on to Util.getTripTime.
 */
package com.welvedex.ac;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.model.TripStatus;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.valvanix.framework.util.Tool;

public class StopwatchLandscapeAdapter extends StopwatchAdapter implements View.OnClickListener {

    private ViewPager mTripValueViewPager;
    private DataViewHolder mDataViewHolder;
    private Button mStart;
    private Button mFinish;
    private Button mPause;
    /**
     * Null except while the trip time page is selected; set by onPageSelected and read by
     * showRunStatus.
     */
    private TextView mTimeUnit;

    public StopwatchLandscapeAdapter(ViewGroup root, StopwatchActivity activity) {
        super(root, activity);

        ValueTextSize = 115;

        // Must exist before initViewPager, which stores the four value views in it.
        mDataViewHolder = new DataViewHolder();

        mStart = (Button) root.findViewById(R.id.btn_start);
        mStart.setOnClickListener(this);
        mFinish = (Button) root.findViewById(R.id.btn_finish);
        mFinish.setOnClickListener(this);
        mPause = (Button) root.findViewById(R.id.btn_pause);
        mPause.setOnClickListener(this);

        initViewPager();

        // The buttons are looked up above first because this method reads them; the anim flag is
        // ignored in this class.
        updateControlButtonStatus(false);
    }

    private void initViewPager() {
        mTripValueViewPager = (ViewPager) mRoot.findViewById(R.id.vp_speed_value);

        LinkedList<TextView> values = new LinkedList<>();
        mDataViewHolder.singleMileage = createValueTextView();
        values.add(mDataViewHolder.singleMileage);
        mDataViewHolder.instantSpeed = createValueTextView();
        values.add(mDataViewHolder.instantSpeed);
        mDataViewHolder.avgSpeed = createValueTextView();
        values.add(mDataViewHolder.avgSpeed);
        mDataViewHolder.tripTime = createValueTextView();
        values.add(mDataViewHolder.tripTime);

        LinkedList<CheckedTextView> titles = new LinkedList<>();
        titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_single_mileage));
        titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_instant_speed));
        titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_avg_speed));
        titles.add((CheckedTextView) mRoot.findViewById(R.id.tv_trip_time));

        ValuePageAdapter speedAdapter = new ValuePageAdapter(values, (TextView) mRoot.findViewById(R.id.tv_speed_unit), titles);
        // One page is kept on each side, so at most three pages are attached at once and four
        // reused value views are enough.
        mTripValueViewPager.setOffscreenPageLimit(1);
        mTripValueViewPager.setAdapter(speedAdapter);
        mTripValueViewPager.setOnPageChangeListener(speedAdapter);
        // Starts far from both ends so swiping works in both directions, at a position that maps
        // to the mileage page.
        mTripValueViewPager.setCurrentItem(speedAdapter.getInitItemPosition());
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any sound or status change.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (v == mStart) {
            mActivity.playClickSound();
            // Start doubles as resume: a paused trip runs again at once, while any other status
            // goes through the activity's countdown.
            if (mTripRecord.getStatus() == TripStatus.Pause) {
                //恢复计时
                mTripRecord.run();
                notifyTripRecordInformationChanged();
                updateBikeStatus(0);
                updateControlButtonStatus(true);
            } else {
                mActivity.startCountDown();
            }
        } else if (v == mFinish) {
            //结束记录
            mActivity.playClickSound();
            tripFinish();
        } else if (v == mPause) {
            //暂停计时
            mActivity.playClickSound();
            // Pause is ignored unless the trip is running, so a repeated tap cannot pause twice.
            if (mTripRecord.getStatus() == TripStatus.Run) {
                mTripRecord.pause();
                notifyTripRecordInformationChanged();
                updateBikeStatus(0);
                updateControlButtonStatus(true);
            }
        }
    }

    @Override
    protected void showMotionlessStatus() {
        mDataViewHolder.instantSpeed.setText("0.00");
        mDataViewHolder.avgSpeed.setText("0.00");
        mDataViewHolder.singleMileage.setText("0.00");
        mDataViewHolder.tripTime.setText("00:00:00");
    }

    @Override
    protected void showRunStatus(boolean isPause) {
        // Values come from the current trip in TripRecordList rather than from mTripRecord.
        TripRecord record = TripRecordList.getInstance().getCurrentTrip();

        //瞬时速度
        float speed = isPause ? 0 : mSpeed * 60 * 60 / 1000f;
        // mSpeed is scaled by 3600 / 1000, so 5 becomes 18.00; while paused, 0.00 is shown.
        String sSpeed = String.format(Locale.US, "%.2f", speed);
        mDataViewHolder.instantSpeed.setText(sSpeed);

        //平均速度
        float avgSpeed = isPause ? 0 : record.distance / 1000f / ((System.currentTimeMillis() - record.beginTime - record.restTime) / 1000f / 60f / 60f);
        // Distance in km divided by active hours, with rest time removed, e.g. 10000 m over
        // 1800000 ms gives 10 / 0.5 = 20.00.
        String sAvgSpeed = String.format(Locale.US, "%.2f", avgSpeed);
        mDataViewHolder.avgSpeed.setText(sAvgSpeed);

        //里程
        float mileage = record.distance / 1000f;
        String sMileage = String.format(Locale.US, "%.2f", mileage);
        mDataViewHolder.singleMileage.setText(sMileage);

        //骑行时间
        String sRunTime = Util.getTripTime((System.currentTimeMillis() - record.beginTime), mTimeUnit);
        // Trip time is the whole span since beginTime with rest time included, unlike the average
        // speed above.
        mDataViewHolder.tripTime.setText(sRunTime);
    }

    @Override
    public void updateControlButtonStatus(boolean anim) {
        TripStatus status = mTripRecord.getStatus();
        // Ready enables only Start, Run enables Finish and Pause, and Pause enables Start (to
        // resume) and Finish.
        switch (status) {
            case Ready:
                mStart.setEnabled(true);
                mFinish.setEnabled(false);
                mPause.setEnabled(false);
                break;
            case Run:
                mStart.setEnabled(false);
                mFinish.setEnabled(true);
                mPause.setEnabled(true);
                break;
            case Pause:
                mStart.setEnabled(true);
                mFinish.setEnabled(true);
                mPause.setEnabled(false);
                break;
        }
    }

    /**
     * Holds the four value views built in initViewPager so the status methods can update them by
     * name.
     */
    class DataViewHolder {
        TextView singleMileage;
        TextView instantSpeed;
        TextView avgSpeed;
        TextView tripTime;
    }

    /**
     * Serves the four value views as an endless loop of pages; on selection it checks the matching
     * title and sets the unit label.
     */
    class ValuePageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LinkedList<TextView> mTextViews;
        private LinkedList<CheckedTextView> mTitles;
        /**
         * Unit strings indexed like the pages: mileage, instant speed, average speed, trip time.
         */
        public int[] SpeedTitleResIds = new int[]{R.string.km, R.string.kmh, R.string.kmh, R.string.ms};
        private TextView mValueType;

        public ValuePageAdapter(List<TextView> values, TextView valueType, List<CheckedTextView> titles) {
            mTextViews = new LinkedList<>();
            mTitles = new LinkedList<>();
            mTextViews.addAll(values);
            mTitles.addAll(titles);
            mValueType = valueType;

            mValueType.setTypeface(HandgonTypeface.getTypeface());
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Every position maps back onto the four views by taking the position modulo their
            // count.
            view.removeView(mTextViews.get(position % mTextViews.size()));
        }

        @Override
        public int getCount() {
            // The huge count lets the pager be swiped as if it had no ends.
            return Integer.MAX_VALUE;
        }

        // Start in the middle of the endless page range, aligned to the first page
        public int getInitItemPosition() {
            int center = Integer.MAX_VALUE / 2;
            // center is 1073741823, which is 3 past a multiple of four, so with four views this
            // returns 1073741820, which maps to page 0.
            return center - center % mTextViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View child = mTextViews.get(position % mTextViews.size());
            // Views are reused across positions, so one may still sit in the pager, and addView
            // fails on a view that already has a parent.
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // For example, position 1073741821 gives index 1, the instant speed page, so that
            // title is checked and the others are cleared.
            int titleIndex = position % mTitles.size();
            for (int i = 0; i < mTitles.size(); i++) {
                CheckedTextView checkedTextView = mTitles.get(i);
                if (i == titleIndex) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
            }
            // Other pages set their fixed unit and clear mTimeUnit. The trip time page hands the
            // label to mTimeUnit and writes its default unit only before the trip starts.
            if (titleIndex != mTitles.size() - 1) {
                mValueType.setText(SpeedTitleResIds[titleIndex]);
                mTimeUnit = null;
            } else {
                mTimeUnit = mValueType;
                if (mTripRecord.getStatus() == TripStatus.Ready) {
                    mValueType.setText(SpeedTitleResIds[titleIndex]);
                }
            }
        }
    }
}
