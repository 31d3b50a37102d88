/*
 * Follows one touch gesture at a time in dispatchTouchEvent, before the list handles it. The down
 * event picks the row under the finger, and moves decide once whether the gesture is vertical or
 * sideways. A sideways gesture drags the row's content and is kept from the list. On release,
 * finishSlide uses distance or speed to decide whether to report a removal, then puts the row
 * back. resetSlide clears the gesture fields at each down and each end.
 */
package com.welvedex.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. The row follows the finger; when it is let go past
 * a third of its width, or flung sideways, the RemoveListener gets its position, and the row is
 * put back in place (the listener decides whether it goes). Vertical scrolls and taps work as in
 * a plain ListView.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    /**
     * Sideways speed in dp per second that counts as a fling; the constructor turns it into pixels
     * with the screen density.
     */
    private static final int MIN_SWIPE_FLING_DP = 600;

    private RemoveListener mRemoveListener;
    private boolean mCanSlide = true;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private int mSlidePosition = INVALID_POSITION;
    private View mSlideView;
    private boolean mSliding;
    private boolean mScrollingVertically;

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinFlingVelocity = (int) (MIN_SWIPE_FLING_DP * getResources().getDisplayMetrics().density);
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mCanSlide) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any state left by an earlier gesture.
                resetSlide();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mSlidePosition != INVALID_POSITION) {
                    // Child views are numbered from the first visible row, so the adapter position
                    // is turned into a child index.
                    mSlideView = getChildAt(mSlidePosition - getFirstVisiblePosition());
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mSlideView == null) {
                    break;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mSliding && !mScrollingVertically) {
                    // Vertical wins a tie, and once a direction is chosen it holds for the rest of
                    // the gesture.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mScrollingVertically = true;
                    } else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mSliding = true;
                        // The list drops the press and the tap of this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            // Keeps a scrolling parent from taking over the sideways drag.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mSliding) {
                    // Scrolling the row by minus dx moves its content dx to the right, with the
                    // finger. Returning true keeps the move from the list.
                    mSlideView.scrollTo(-(int) dx, 0);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    // The list never sees this up event, since it already received the cancel.
                    mVelocityTracker.addMovement(ev);
                    finishSlide(ev);
                    return true;
                }
                resetSlide();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishSlide(MotionEvent ev) {
        View view = mSlideView;
        int position = mSlidePosition;
        float dx = ev.getX() - mDownX;
        boolean remove = false;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A cancel never removes. The third uses integer division: a 900 px row needs a drag
            // of more than 300 px.
            remove = Math.abs(dx) > view.getWidth() / 3;
            // Events with no time between them carry no speed.
            if (!remove && ev.getEventTime() > ev.getDownTime()) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float vx = mVelocityTracker.getXVelocity();
                // Speed is in pixels per second, so at density 3 the threshold is 1800 px/s. It
                // must also point the same way as the drag, so a quick flick back toward the start
                // does not remove.
                remove = Math.abs(vx) > mMinFlingVelocity && (vx > 0) == (dx > 0);
            }
        }
        // State is cleared before the listener runs, using the copies taken above, so the listener
        // can change the list freely.
        resetSlide();
        if (remove && mRemoveListener != null) {
            mRemoveListener.removeItem(dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT, position);
        }
        // The row is scrolled back after the listener, since the list may reuse this view for
        // another item.
        view.scrollTo(0, 0);
    }

    private void resetSlide() {
        mSliding = false;
        mScrollingVertically = false;
        mSlideView = null;
        mSlidePosition = INVALID_POSITION;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
