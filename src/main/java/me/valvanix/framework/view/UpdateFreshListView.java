/*
 * Extends ListView with a pull-down header that starts a refresh and a tappable footer that starts
 * loading more items, both reported to one OnRefreshListener. onTouchEvent tracks each drag that
 * begins at the top of the list. It turns the drag distance into header top padding and moves
 * mState among done, pull, release and refreshing, and changeHeaderViewByState redraws the header
 * for each state. onScroll caches the first visible position that decides when a drag may start,
 * and pulls are ignored while the footer shows its loading view. The host must call
 * notifyRefreshComplete, notifyLoadMoreComplete or notifyComplete when its work ends, so the
 * header hides and the footer returns to its tap prompt.
 */
package me.valvanix.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.valvanix.framework.R;

/**
 * 
 * @Title: 下拉刷新的listview
 * @Description <p>
 *              本类有两大功能：<br>
 *              <li>1.下拉刷新<br>
 *              <li>2.加载更多<br>
 *              <br>
 *              </p>
 * 
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class UpdateFreshListView extends ListView implements AbsListView.OnScrollListener {

	// ------------- 静态变量 -----------------

	public static final String TAG = "UpdateFreshListView";
	/** 用于提示释放即可刷新 */
	private static final int State_RELEASE_TO_REFRESH = 0;
	/** 用于提示下拉即可刷新 */
	private static final int State_PULL_TO_REFRESH = 1;
	/** 用于提示刷新中 */
	private static final int State_REFRESHING = 2;
	/** 刷新完成 */
	private static final int State_DONE = 3;
	/** 加载中 */
	private static final int State_LOADING = 4;
	/** 下拉距离与头部偏移量之比 */
	private static final int RATIO = 3;
	// These are read only in the constructors, so set them before creating the view; zero selects
	// the library layouts. Being static, a value applies to every instance created afterwards. A
	// custom header needs a LinearLayout root, and both layouts need the view ids the init methods
	// look up.
	public static int FooterLayoutResourceId = 0;
	public static int HeaderLayoutResourceId = 0;

	// Set only by the BaseAdapter overload of setAdapter, so that onScrollStateChanged can call
	// notifyDataSetChanged when scrolling stops.
	private BaseAdapter mAdapter;

	private ImageView mArrowImageView;

	/** ListView中可见的第一行 */
	private int mFirstVisiableItem;

	// The loading view and the no-loading view are children of the footer, and setShowLoading
	// keeps them mutually exclusive; the no-loading view is the tap target.
	private View mFooterLoadingView;
	private View mFooterView;
	private View mFooterNoLoadingView;
	/** 是否已记录下拉起始位置 */
	private boolean isRecored;
	// False until setOnRefreshListener or setRefreshable(true) is called; while it is false,
	// onTouchEvent skips all pull handling.
	private boolean isRefreshable;
	private LayoutInflater mInflater;
	/** listview的Listener */
	private OnRefreshListener mRefreshListener;
	private ProgressBar mProgressBar;
	/** 旋转动画 */
	private RotateAnimation mRotateAnimation;
	/** 反向动画 */
	private RotateAnimation mReverseAnimation;

	// ----------- 变量参数配置部分 ----------------

	/** 头部内容的高度 */
	private int mHeadContentHeight;
	/** state of headview */
	private int mState;
	// Y of the touch where the current pull began, meaningful only while isRecored is true; every
	// drag distance is measured from it.
	private int mStartY;
	/** 是否由释放刷新状态退回到下拉刷新状态 */
	private boolean isBack;
	/** 列表状态 */
	private int mScrollState;
	/** 列表顶部 */
	private LinearLayout mHeadView;
	private TextView mLastUpdatedTextView;
	private TextView mTipsTextView;

	/** 当前listview item总数量 */
	private int mTotalItemCount;
	/** 下拉刷新文字 */
	private String mPullDownToRefreshTip = "下拉可以刷新...";
	private String mRefreshingTip = "刷新中...";
	/** 释放刷新提示 */
	private String mReleaseToRefreshTip = "释放即可刷新...";

	/** 最后一次更新时间 */
	private String mUpdateTime = null;
	/** updateTime前的prelabel **/
	private String mUpdateTimePreTip = "最近更新:";



	public UpdateFreshListView(Context context) {
		super(context);
		initHeader(context);
		initFooter();
	}

	public UpdateFreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
		initFooter();
	}

	/**
	 * 根据state改变文字
	 */
	private void changeHeaderViewByState() {
		// Handles only the visual side of a transition, so callers set mState first. REFRESHING
		// shows the whole header with zero top padding, and DONE hides it with a padding of minus
		// its height. The two pull states leave the padding to onTouchEvent, and State_LOADING has
		// no case.
		switch (mState) {
		case State_RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateAnimation);
			mTipsTextView.setText(mReleaseToRefreshTip);
			break;
		case State_PULL_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			// isBack is set when a drag crossed into release, so on the way back the arrow plays
			// the reverse flip once. The flag is then cleared, so later pull redraws do not replay
			// it.
			if (isBack) {
				isBack = false;
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseAnimation);
				mTipsTextView.setText(mPullDownToRefreshTip);
			} else {
				mTipsTextView.setText(mPullDownToRefreshTip);
			}
			break;
		case State_REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mTipsTextView.setText(mRefreshingTip);
			break;
		case State_DONE:
			mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			// Resets the arrow drawable so the next pull starts from the up arrow.
			mArrowImageView.setImageResource(R.drawable.ico_refurbish_up);
			mTipsTextView.setText(mPullDownToRefreshTip);
			break;
		}
	}

	/**
	 * @Description (list的滑动状态)
	 */
	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * 
	 * @Description 初始化底部
	 */
	private void initFooter() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (FooterLayoutResourceId != 0) {
			mFooterView = inflater.inflate(FooterLayoutResourceId, null);
		} else {
			mFooterView = inflater.inflate(R.layout.list_footer, null);
		}
		mFooterLoadingView = mFooterView.findViewById(R.id.list_footer_loading);
		mFooterNoLoadingView = mFooterView.findViewById(R.id.list_footer_noloading);
		mFooterNoLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mRefreshListener != null) {
						// Switches the footer to its loading view before calling out, so
						// isOnLoadMore turns true and pulls are ignored until
						// notifyLoadMoreComplete. With no listener set, the tap does nothing.
						setShowLoading(true);
						mRefreshListener.onLoadMore(UpdateFreshListView.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		measureView(mFooterView);

		addFooterView(mFooterView);
	}

	/**
	 * 
	 * @Description (看说明) 初始化头部 , 下拉刷新使用的headView
	 */
	private void initHeader(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (HeaderLayoutResourceId != 0) {
			mHeadView = (LinearLayout) mInflater.inflate(HeaderLayoutResourceId, null);
		} else {
			mHeadView = (LinearLayout) mInflater.inflate(R.layout.list_header, null);
		}

		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mArrowImageView.setMinimumWidth(70);
		mArrowImageView.setMinimumHeight(50);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring before layout gives the height needed to hide the header: a top padding of
		// minus that height pushes its content above the list's top edge. Example: a 60 px header
		// gets padding -60 and shows nothing until it is dragged.
		measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
		mHeadView.invalidate();

		// Added as a non-selectable row at position 0, so mFirstVisiableItem == 0 means the list
		// is scrolled to the top with the header row in view.
		addHeaderView(mHeadView, null, false);
		setOnScrollListener(this);
		// 旋转动画
		mRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(250);
		// fillAfter keeps the arrow turned at -180 degrees after the 250 ms flip, so it keeps
		// pointing the other way while release-to-refresh is shown, until mReverseAnimation turns
		// it back.
		mRotateAnimation.setFillAfter(true);
		// 反转动画
		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		mState = State_DONE;
		isRefreshable = false;
	}

	/**
	 * @Description (是否加载更多中)
	 */
	public boolean isOnLoadMore() {
		// True only while the footer is visible and showing its loading child. That holds from a
		// footer tap until notifyLoadMoreComplete or setIsShowLoadMoreFooter(false).
		if (mFooterView != null && mFooterNoLoadingView != null && mFooterView.getVisibility() == View.VISIBLE
				&& mFooterLoadingView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description (是否下拉中)
	 */
	public boolean isOnPull() {
		// True for the release, pull and refreshing states.
		if (mState != State_DONE && mState != State_LOADING) {
			return true;
		}
		return false;
	}

	/**
	 * @Description (是否刷新中)
	 */
	public boolean isOnRefresh() {
		if (mState == State_REFRESHING) {
			return true;
		}
		return false;
	}

	/**
	 * @Description (是否可以刷新)
	 */
	public boolean isRefreshable() {
		return isRefreshable;
	}

	/**
	 * 
	 * @Description (计算view的大小)
	 */
	private void measureView(View child) {
		// A view inflated with a null root has no layout params, so a full-width, wrap-height
		// default is used.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is left unconstrained. The
		// height is exact only for a positive fixed height; otherwise it is unspecified, so the
		// view reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 
	 * @Description (完成刷新) 通知所有完成
	 */
	public void notifyComplete() {
		// Load-more is reset first; then the header is hidden and the update time is written.
		notifyLoadMoreComplete();
		notifyRefreshComplete();
	}

	/**
	 * 
	 * @Description (刷新完成) 通知不在加载中
	 */
	public void notifyLoadMoreComplete() {
		setShowLoading(false);
	}

	/**
	 * 
	 * @Description (下拉刷新结束)
	 */
	public void notifyRefreshComplete() {
		mState = State_DONE;
		// A caller-supplied mUpdateTime is shown as given, without the prefix tip; otherwise the
		// prefix plus the current time is shown. setUpdateTime takes effect only here.
		if (mUpdateTime == null) {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINESE);
			mLastUpdatedTextView.setText(mUpdateTimePreTip + dateFormat.format(new java.util.Date()));
		} else {
			mLastUpdatedTextView.setText(mUpdateTime);
		}
		changeHeaderViewByState();
	}

	/**
	 * 
	 * @Description (执行刷新)
	 */
	private void onRefresh() {
		try {
			if (mRefreshListener != null) {
				// Hides the whole load-more footer during a refresh, so the host shows it again
				// with setIsShowLoadMoreFooter(true). Exceptions from the listener are printed and
				// swallowed, and the header stays in the refreshing state.
				setIsShowLoadMoreFooter(false);
				mRefreshListener.onRefresh(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * list滑动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		// Cached for onTouchEvent, which starts tracking a pull only when the header row at
		// position 0 is the first visible item.
		mFirstVisiableItem = firstVisiableItem;
		mTotalItemCount = totalItemCount;
	}

	/**
	 * 滑动状态改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.mScrollState = scrollState;
		if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
			} else if (view.getCount() > 0) {
			}
			// Redraws rows once scrolling stops, but only an adapter passed through the
			// BaseAdapter overload of setAdapter is notified.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking is skipped while the list is not refreshable or a load-more is showing.
		// Either way the event still reaches ListView, so normal scrolling continues.
		if (isRefreshable && !isOnLoadMore()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is taken only when the list is at the top; otherwise ACTION_MOVE
				// takes it later, once scrolling brings the header row to the first position.
				if (mFirstVisiableItem == 0 && !isRecored) {
					isRecored = true;
					mStartY = (int) event.getY();
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger in the pull state hides the header, and lifting it in the
				// release state starts the refresh. The first branch sets DONE, so at most one of
				// the two applies.
				if (mState != State_REFRESHING && mState != State_LOADING) {
					if (mState == State_PULL_TO_REFRESH) {
						mState = State_DONE;
						changeHeaderViewByState();
						Log.v(TAG, "由下拉刷新状态，到done状态");
					}
					if (mState == State_RELEASE_TO_REFRESH) {
						mState = State_REFRESHING;
						changeHeaderViewByState();
						onRefresh();
						Log.v(TAG, "由松开刷新状态，到done状态");
					}
				}
				// Clearing isRecored makes the next gesture take a fresh start point.
				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture starts no refresh: a pull is put back and its start point dropped.
				if (mState == State_PULL_TO_REFRESH || mState == State_RELEASE_TO_REFRESH) {
					mState = State_DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && mFirstVisiableItem == 0) {
					Log.v(TAG, "在move时候记录下位置");
					isRecored = true;
					mStartY = tempY;
				}
				// The blocks below run in order on the same event, so one move can pass from DONE
				// to PULL and pad the header in the same call. Drags are ignored while refreshing.
				if (mState != State_REFRESHING && isRecored && mState != State_LOADING) {
					if (mState == State_RELEASE_TO_REFRESH) {
						// Keeps the list pinned at the top while the header is being pulled.
						setSelection(0);
						// The drag is divided by RATIO with integer division before it is compared
						// with the header height. Example with a 60 px header: a 179 px drag gives
						// 59, so the state drops back to pull; 180 px gives 60 and stays in
						// release. A drag back above the start point ends the pull.
						if (((tempY - mStartY) / RATIO < mHeadContentHeight) && (tempY - mStartY) > 0) {
							mState = State_PULL_TO_REFRESH;
							changeHeaderViewByState();
							Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
						} else if (tempY - mStartY <= 0) {
							mState = State_DONE;
							changeHeaderViewByState();
							Log.v(TAG, "由松开刷新状态转变到done状态");
						}
					}
					if (mState == State_PULL_TO_REFRESH) {
						setSelection(0);
						if ((tempY - mStartY) / RATIO >= mHeadContentHeight) {
							mState = State_RELEASE_TO_REFRESH;
							// Marks the arrow as flipped, so a later return to pull plays the
							// reverse animation.
							isBack = true;
							changeHeaderViewByState();
							Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if (tempY - mStartY <= 0) {
							mState = State_DONE;
							changeHeaderViewByState();
							Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					if (mState == State_DONE) {
						if (tempY - mStartY > 0) {
							mState = State_PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (mState == State_PULL_TO_REFRESH) {
						// The header's top padding follows the finger at a third of the drag.
						// Example with a 60 px header: a 90 px drag gives -60 + 30 = -30, so half
						// the header shows.
						mHeadView.setPadding(0, -1 * mHeadContentHeight + (tempY - mStartY) / RATIO, 0, 0);
					}
					if (mState == State_RELEASE_TO_REFRESH) {
						// Past the threshold the padding turns positive and stretches the header
						// below its content: a 240 px drag gives 80 - 60 = 20.
						mHeadView.setPadding(0, (tempY - mStartY) / RATIO - mHeadContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);

	}

	/**
	 * 
	 * @Description 请求刷新
	 */
	public void requestFresh() {
		// Starts a refresh from code, without a gesture, and is ignored while already refreshing.
		// setSelection(0) scrolls to the top so that the fully padded header is visible.
		if (mState != State_REFRESHING) {
			mState = State_REFRESHING;
			changeHeaderViewByState();
			setIsShowLoadMoreFooter(false);
			setSelection(0);
			onRefresh();
		}

	}

	/**
	 * 
	 * @Description 重置刷新状态为DONE
	 */
	public void revertState() {
		// Hides the header without writing an update time, unlike notifyRefreshComplete.
		mState = State_DONE;
		changeHeaderViewByState();
	}

	/**
	 * 
	 * @Description (设置adapter，并显示当前时间为更新时间)
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// This overload takes a BaseAdapter, so a call through a ListAdapter-typed reference
		// reaches ListView's own setAdapter and skips both the timestamp and mAdapter.
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
		mLastUpdatedTextView.setText(mUpdateTimePreTip + dateFormat.format(new java.util.Date()));
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 
	 * @Description (是否显示加载底部)
	 */
	public void setIsShowLoadMoreFooter(boolean isShow) {
		// Showing the footer makes the tap prompt visible but leaves the loading child as it was.
		if (isShow) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterNoLoadingView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterLoadingView.setVisibility(View.GONE);
			mFooterNoLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @Description (设置下拉/滚动/加载更多的监听)
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		// Setting any listener, even null, enables pulling; call setRefreshable(false) afterwards
		// to turn it off.
		mRefreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * 
	 * @Description (是否可以刷新)
	 */
	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	/**
	 * 
	 * @Description 设置是否在loading中
	 */
	private void setShowLoading(boolean show) {
		if (show) {
			mFooterLoadingView.setVisibility(View.VISIBLE);
			mFooterNoLoadingView.setVisibility(View.GONE);
		} else {
			mFooterLoadingView.setVisibility(View.GONE);
			mFooterNoLoadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @Description 设置自定义提示
	 * @param pulldowntip
	 *            下拉提示
	 * @param refreshingtip
	 *            刷新中提示
	 * @param releasetip
	 *            释放提示
	 * @param updatetimepretip
	 *            最后更新时间前提示
	 */
	public void setTips(String pulldowntip, String refreshingtip, String releasetip, String updatetimepretip) {
		// The texts are only stored; they appear at the next changeHeaderViewByState call or the
		// next timestamp write.
		mPullDownToRefreshTip = pulldowntip;
		mRefreshingTip = refreshingtip;
		mReleaseToRefreshTip = releasetip;
		mUpdateTimePreTip = updatetimepretip;
	}

	/**
	 * 
	 * @Description (更新日期)
	 * @param time
	 */
	public void setUpdateTime(String time) {
		this.mUpdateTime = time;
	}

	// These are called synchronously from touch handling, footer clicks or requestFresh. The host
	// must end each with notifyRefreshComplete or notifyLoadMoreComplete.
	public interface OnRefreshListener {
		/**
		 * 
		 * @Description (加载更多)
		 */
		public void onLoadMore(UpdateFreshListView listview);

		/**
		 * 
		 * @Description (刷新)
		 */
		public void onRefresh(UpdateFreshListView listview);
	}
}
