/*
 * Fills the map screen's three values (average speed, mileage and short-form trip time) from the
 * current trip in TripRecordList. The constructor finds the views once and gives them the shared
 * typeface. showMotionlessStatus writes zeros and showRunStatus writes live values. The bike, GPS
 * and control-button hooks are empty, and clicks do nothing beyond the fast double click check.
 */
package com.welvedex.ac;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvedex.ac.model.TripRecord;
import com.welvedex.ac.model.TripRecordList;
import com.welvedex.ac.util.Util;
import com.welvedex.ac.view.HandgonTypeface;

import java.util.Locale;

import me.valvanix.framework.util.Tool;

public class StopwatchMapAdapter extends StopwatchAdapter implements View.OnClickListener {

    private DataViewHolder mDataViewHolder;

    public StopwatchMapAdapter(ViewGroup root, StopwatchActivity activity) {
        super(root, activity);

        mDataViewHolder = new DataViewHolder();

        mDataViewHolder.avgSpeed = (TextView) root.findViewById(R.id.tv_avg_speed_value);
        mDataViewHolder.singleMileage = (TextView) root.findViewById(R.id.tv_single_mileage_value);
        mDataViewHolder.tripTime = (TextView) root.findViewById(R.id.tv_trip_time_value);

        mDataViewHolder.avgSpeed.setTypeface(HandgonTypeface.getTypeface());
        mDataViewHolder.singleMileage.setTypeface(HandgonTypeface.getTypeface());
        mDataViewHolder.tripTime.setTypeface(HandgonTypeface.getTypeface());
    }

    @Override
    public void updateBikeStatus(float speed) {

    }

    @Override
    public void updateGPSStatus(float value) {
    }

    @Override
    public void updateControlButtonStatus(boolean anim) {

    }

    @Override
    public void onClick(View v) {
        if (Tool.isFastDoubleClick()) {
            return;
        }
    }

    @Override
    protected void showMotionlessStatus() {
        mDataViewHolder.avgSpeed.setText("0.00");
        mDataViewHolder.singleMileage.setText("0.00");
        mDataViewHolder.tripTime.setText("00:00");
    }

    @Override
    protected void showRunStatus(boolean isPause) {
        TripRecord record = TripRecordList.getInstance().getCurrentTrip();

        //平均速度
        float avgSpeed = isPause ? 0 : record.distance / 1000f / ((System.currentTimeMillis() - record.beginTime - record.restTime) / 1000f / 60f / 60f);
        // Paused trips show 0.00; otherwise it is kilometres divided by hours since beginTime
        // minus restTime, so 5000 m over 900000 ms gives 20.00.
        String sAvgSpeed = String.format(Locale.US, "%.2f", avgSpeed);
        mDataViewHolder.avgSpeed.setText(sAvgSpeed);

        //里程
        float mileage = record.distance / 1000f;
        String sMileage = String.format(Locale.US, "%.2f", mileage);
        mDataViewHolder.singleMileage.setText(sMileage);

        //骑行时间
        String sRunTime = Util.getTripTimeShort((System.currentTimeMillis() - record.beginTime));
        // Unlike the average speed, the elapsed time here counts rest time too.
        mDataViewHolder.tripTime.setText(sRunTime);
    }

    /**
     * Holds only three values, since the map screen has no instant speed view.
     */
    class DataViewHolder {
        TextView singleMileage;
        TextView avgSpeed;
        TextView tripTime;
    }
}
