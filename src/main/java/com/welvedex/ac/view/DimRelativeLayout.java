/*
 * A RelativeLayout that lets one outside listener observe every touch event it receives, without
 * taking over how the layout handles it.
 */
package com.welvedex.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DimRelativeLayout extends RelativeLayout {

	public DimRelativeLayout(Context context) {
		super(context);
	}

	public DimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DimRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnTouchEventListener {
		boolean onTouchEvent(MotionEvent ev);
	}
	private OnTouchEventListener mOnTouchEventListener;

	public OnTouchEventListener getOnTouchEventListener() {
		return mOnTouchEventListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener's boolean result is ignored; the return value is always whatever
		// RelativeLayout itself decides.
		if (mOnTouchEventListener != null) {
			mOnTouchEventListener.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Replaces any earlier listener; passing null stops the forwarding.
	 */
	public void setOnTouchEventListener(OnTouchEventListener l) {
		mOnTouchEventListener = l;
	}

}
