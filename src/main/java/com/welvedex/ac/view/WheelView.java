/*
 * Draws adapter rows itself instead of holding them as children. Rows are inflated under
 * mItemsParent, cached by index in mRows, and drawn by onDraw at offsets from one content
 * position: the current row times the row height plus mOffset. Touches move that position with the
 * finger and settle or fling it with the Scroller. computeScroll feeds the Scroller's position
 * back into mOffset each frame. Rows that leave the screen go to mRecycled and are handed back to
 * the adapter to rebind.
 */
package com.welvedex.ac.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical, non-cyclic wheel over a WheelViewAdapter. The row in the middle is the current item.
 * A drag moves the rows with the finger; on release (with a fling, further on) the wheel rests on
 * a row. A tap on a row selects it.
 * <p>
 * The current item is settled as soon as the finger lifts, and onScrollingFinished is sent then;
 * the glide into place afterwards is only drawn.
 */
public class WheelView extends View {

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    public interface OnWheelClickedListener {
        void onItemClicked(WheelView wheel, int itemIndex);
    }

    /**
     * Height of the wheel in rows when the height is not fixed; the middle of the five is the
     * current row.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ROW_DP = 40;
    /**
     * Length in ms of the glide onto a row after a slow release, a cancel or a tap.
     */
    private static final int SETTLE_MS = 300;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    // Content position minus the current row's position, in pixels. Non-zero only while the
    // wheel is dragged or gliding.
    private int mOffset;
    private int mRowHeight;

    // Parent handed to the adapter when it inflates rows; the rows are drawn by this view.
    private final FrameLayout mItemsParent;
    private final SparseArray<View> mRows = new SparseArray<View>();
    /**
     * Views of rows that left the screen, passed to the adapter as the view to rebind.
     */
    private final LinkedList<View> mRecycled = new LinkedList<View>();

    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    // Runs in content positions (current row * row height + offset).
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    private final Paint mLinePaint = new Paint();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any cached row may now show the wrong data, so all are rebound at the next draw, and
            // the current item is clamped to the new count.
            recycleAllRows();
            setCurrentItem(mCurrentItem);
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsParent = new FrameLayout(context);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The observer moves with the adapter, so the old adapter can no longer redraw this wheel.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Cached views belong to the old adapter's layout, so they are dropped rather than
        // recycled, and the row height is measured again.
        mRows.clear();
        mRecycled.clear();
        mRowHeight = 0;
        setCurrentItem(mCurrentItem);
        requestLayout();
    }

    /**
     * Jumps to the row at once, without scroll events. The index is kept within the adapter.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        mScroller.forceFinished(true);
        // With no items the index becomes 0: min gives -1, and max lifts it to 0.
        mCurrentItem = Math.max(0, Math.min(index, count - 1));
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItemIndex() {
        return mCurrentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View sample = measureSampleRow();
        int width = sample == null ? 0 : sample.getMeasuredWidth();
        // As wide as the first row wants and tall enough for five rows, both within what the
        // parent allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getRowHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width can wrap a row's text differently, so the row height is measured again at
        // next use.
        if (w != oldw) {
            mRowHeight = 0;
        }
    }

    private int getRowHeight() {
        // The method never returns 0, because measureSampleRow falls back to 40dp; every division
        // by the row height relies on that.
        if (mRowHeight <= 0) {
            measureSampleRow();
        }
        return mRowHeight;
    }

    /**
     * Measures the first row (an empty row when there is none) and takes its height as the row
     * height, or 40dp when it has none.
     */
    private View measureSampleRow() {
        View sample = null;
        if (getItemsCount() > 0) {
            // Row 0 stays cached in mRows and is reused when it is drawn.
            sample = getRow(0);
        } else if (mAdapter != null) {
            sample = mAdapter.getEmptyItem(null, mItemsParent);
        }
        int height = 0;
        if (sample != null) {
            // Measured at the wheel's width once that is known; before layout the row picks its
            // own width.
            int widthSpec = getWidth() > 0
                    ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sample.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = sample.getMeasuredHeight();
        }
        mRowHeight = height > 0 ? height
                : (int) (DEFAULT_ROW_DP * getResources().getDisplayMetrics().density + 0.5f);
        return sample;
    }

    private View getRow(int index) {
        View row = mRows.get(index);
        if (row == null) {
            // poll gives null when the pool is empty, and the adapter then inflates a new view.
            // The adapter may also return null, which onDraw skips.
            row = mAdapter.getItem(index, mRecycled.poll(), mItemsParent);
            mRows.put(index, row);
        }
        return row;
    }

    private void recycleAllRows() {
        for (int i = 0; i < mRows.size(); i++) {
            mRecycled.add(mRows.valueAt(i));
        }
        mRows.clear();
    }

    /**
     * Top of the middle row, where the current item rests.
     */
    private int getCenterTop() {
        return (getHeight() - getRowHeight()) / 2;
    }

    private int getPosition() {
        // With current row 2, row height 40 and offset 15, the position is 95.
        return mCurrentItem * getRowHeight() + mOffset;
    }

    /**
     * Puts the content at the position, kept within the first and last row, and makes the row
     * nearest the middle the current one.
     */
    private void setPosition(int position) {
        int rowHeight = getRowHeight();
        int max = Math.max(0, getItemsCount() - 1) * rowHeight;
        position = Math.max(0, Math.min(position, max));
        // Rounds to the nearest row. With row height 40, position 95 gives row 2 and offset 15,
        // while 100 gives row 3 and offset -20. The offset therefore stays between minus half a
        // row and just under half a row.
        mCurrentItem = (position + rowHeight / 2) / rowHeight;
        mOffset = position - mCurrentItem * rowHeight;
        invalidate();
    }

    /**
     * Makes the row current now and draws the content gliding from where it is to that row.
     */
    private void settleTo(int index, int duration) {
        int position = getPosition();
        mCurrentItem = index;
        // The position is unchanged and only split differently. From 95 with index 2 the offset is
        // 15, and the Scroller then runs from 95 down to 80.
        mOffset = position - index * getRowHeight();
        mScroller.forceFinished(true);
        if (mOffset != 0) {
            mScroller.startScroll(0, position, 0, -mOffset, duration);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Runs while drawing. The current row stays fixed and only the offset moves, and
            // another frame is requested until the Scroller ends.
            mOffset = mScroller.getCurrY() - mCurrentItem * getRowHeight();
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int rowHeight = getRowHeight();
        int centerTop = getCenterTop();
        if (count > 0) {
            // Row i is drawn at centerTop + i * rowHeight - position.
            int position = getPosition();
            // With height 200 and row height 40, centerTop is 80. At position 80, first is 0 and
            // last is 5, capped at the last item.
            int first = Math.max(0, (int) Math.floor((position - centerTop) / (float) rowHeight));
            int last = Math.min(count - 1,
                    (int) Math.floor((position - centerTop + getHeight()) / (float) rowHeight));
            // Walks backwards because removeAt shifts the later entries.
            for (int i = mRows.size() - 1; i >= 0; i--) {
                int key = mRows.keyAt(i);
                if (key < first || key > last) {
                    mRecycled.add(mRows.valueAt(i));
                    mRows.removeAt(i);
                }
            }
            for (int i = first; i <= last; i++) {
                View row = getRow(i);
                if (row == null) {
                    continue;
                }
                // Rows are measured and laid out here only when their size differs, since nothing
                // else lays them out.
                if (row.getWidth() != width || row.getHeight() != rowHeight) {
                    row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
                    row.layout(0, 0, width, rowHeight);
                }
                canvas.save();
                canvas.translate(0, centerTop + i * rowHeight - position);
                row.draw(canvas);
                canvas.restore();
            }
        }
        // Lines above and below the middle row.
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + rowHeight, width, centerTop + rowHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (!isEnabled() || count == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Stop a glide where it is.
                    mScroller.forceFinished(true);
                    // The row nearest to where the glide stopped becomes current, and the leftover
                    // offset is kept.
                    setPosition(getPosition());
                }
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // The drag starts once the finger leaves the slop around the down point; a gesture
                // that never does counts as a tap on release.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    notifyScrollingStarted();
                }
                if (mDragging) {
                    // The content follows the finger from where it went down.
                    int delta = (int) (mLastY - y);
                    if (delta != 0) {
                        setPosition(getPosition() + delta);
                        // Only the whole pixels used are taken off, so fractions carry over: a 2.6
                        // px move scrolls 2 px and keeps 0.6 px for the next move.
                        mLastY -= delta;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    finishDrag(event);
                } else {
                    onTap(event.getY());
                }
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A cancelled drag glides to whichever row is nearest now.
                    settleTo(mCurrentItem, SETTLE_MS);
                    notifyScrollingFinished();
                }
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void finishDrag(MotionEvent up) {
        mDragging = false;
        int rowHeight = getRowHeight();
        int position = getPosition();
        int index = mCurrentItem;
        float velocity = 0;
        // Events with no time between them carry no speed.
        if (up.getEventTime() > up.getDownTime()) {
            // Speed in pixels per second, capped at the system's maximum fling speed.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            velocity = mVelocityTracker.getYVelocity();
        }
        if (Math.abs(velocity) > mMinFlingVelocity) {
            // A finger moving down (positive speed) brings earlier rows in.
            mScroller.fling(0, position, 0, (int) -velocity, 0, 0, 0,
                    (getItemsCount() - 1) * rowHeight);
            // Rounds the fling's natural end to the nearest row within the items: a final position
            // of 413 with row height 40 gives row 10.
            index = Math.max(0, Math.min(getItemsCount() - 1,
                    (mScroller.getFinalY() + rowHeight / 2) / rowHeight));
            // The fling runs on, ending on that row.
            mScroller.setFinalY(index * rowHeight);
            mCurrentItem = index;
            // From position 120 the offset becomes -280, which computeScroll brings to 0 as the
            // fling runs.
            mOffset = position - index * rowHeight;
            invalidate();
        } else {
            settleTo(index, SETTLE_MS);
        }
        notifyScrollingFinished();
    }

    private void onTap(float y) {
        int rowHeight = getRowHeight();
        // Converts the tap to content coordinates. With centerTop 80 and position 80, a tap at y
        // 130 gives 3.25 and picks row 3. Taps above the first row or below the last row are
        // ignored.
        int index = (int) Math.floor((y - getCenterTop() + getPosition()) / (float) rowHeight);
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        settleTo(index, SETTLE_MS);
        // Listeners are called from a copy of the list, here and in both notify methods, so a
        // listener may add or remove listeners while it is being called.
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
            listener.onItemClicked(this, index);
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }
}
