/*
 * Shows an age wheel in a full-width pop-up and writes the chosen age back into the TextView
 * passed to the constructor. The constructor finds the shown text in AgeWheelAdapter.Names so the
 * wheel starts there, then builds the pop-up view. Scrolling, tapping a row and pressing the
 * finish button all share the mItemIndex and mChoicedValue fields, and only the finish button
 * writes the text and closes the pop-up. Showing the pop-up also lays a dark layer over the
 * activity's decor view, and dismiss takes it away again.
 */
package com.welvedex.ac.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvedex.ac.R;

/**
 * 年龄轮询选择器
 */
@SuppressLint("InflateParams")
public class AgeWheelWindow extends PopupWindow {
    private Activity mContext;
    private TextView mTvContent;
    private TextView tvAge;
    private String mChoicedValue;
    /**
     * Starting wheel position when the TextView's text is not in the list; index 29 maps to "34".
     */
    private int mItemIndex = 29;
    private View mDimLayout;


    public AgeWheelWindow(Activity context, TextView tvContent) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_select_age, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mTvContent = tvContent;
        this.tvAge = tvContent;
        String value = mTvContent.getText().toString().trim();
        // Compares against the trimmed text with no break, so the last matching index wins. An
        // empty or unlisted value leaves 29.
        for (int i = 0; i < AgeWheelAdapter.Names.size(); i++) {
            String name = AgeWheelAdapter.Names.get(i);
            if (name.equals(value)) {
                mItemIndex = i;
            }
        }
        initAgePopWindow();
    }

    private void initAgePopWindow() {
        final View popView = View.inflate(mContext, R.layout.pop_select_age, null);
        final WheelView ageWheel = (WheelView) popView.findViewById(R.id.wheel);
        // Finish button: copies the last recorded value into the TextView, then dismisses, which
        // also removes the dim layer.
        popView.findViewById(R.id.btn_select_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvContent.setText(mChoicedValue);
                // mTvContent and tvAge hold the same TextView, so this second set only repeats the
                // text when the value is one of the listed ages.
                for (int i = 0; i < AgeWheelAdapter.Names.size(); i++) {
                    String name = AgeWheelAdapter.Names.get(i);
                    if (name.equals(mChoicedValue)) {
                        tvAge.setText(mChoicedValue);
                    }
                }

                dismiss();
            }

        });

        ageWheel.setViewAdapter(new AgeWheelAdapter(mContext));
        // The wheel and the stored value start at the same index, so pressing finish without
        // scrolling writes the starting age back.
        ageWheel.setCurrentItem(mItemIndex);
        mChoicedValue = AgeWheelAdapter.Names.get(mItemIndex);

        ageWheel.addScrollingListener(new WheelView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The value is updated only when scrolling stops, so the finish button uses the
                // row the wheel settled on.
                mItemIndex = ageWheel.getCurrentItemIndex();
                mChoicedValue = AgeWheelAdapter.Names.get(mItemIndex);
            }

        });

        ageWheel.addClickingListener(new WheelView.OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                mItemIndex = itemIndex;
                // Tapping a row scrolls the wheel to it and records its value at once.
                ageWheel.setCurrentItem(itemIndex);
                mChoicedValue = AgeWheelAdapter.Names.get(itemIndex);
            }

        });

        setContentView(popView);
        // Width is forced to fill the screen here, whatever the WRAP_CONTENT passed to the
        // constructor.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mDimLayout == null) {
            mDimLayout = new View(mContext);
            // Semi-transparent black with alpha 0x4B out of 0xFF, about 29%.
            mDimLayout.setBackgroundColor(0x4B000000);
        }
        try {
            // A view can have only one parent, so the layer is detached before it is added again
            // on a repeated show.
            if (mDimLayout.getParent() != null) {
                ViewGroup vp = (ViewGroup) mDimLayout.getParent();
                vp.removeView(mDimLayout);
            }
            View root = mContext.getWindow().getDecorView();
            if (root instanceof ViewGroup) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ViewGroup vp = (ViewGroup) root;
                vp.addView(mDimLayout, lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dim layer is added first, so the pop-up window sits above it. If adding it fails,
        // the error is printed and the pop-up still shows.
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Undoes what showAtLocation added before the window closes. A pop-up that was never shown
        // has no layer and skips this.
        if (mDimLayout != null) {
            try {
                if (mDimLayout.getParent() != null) {
                    ViewGroup vp = (ViewGroup) mDimLayout.getParent();
                    vp.removeView(mDimLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.dismiss();
    }
}
