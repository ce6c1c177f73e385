package com.chat.chattools.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.chat.chattools.R;

/**
 * 聊天记录的下拉加载：里面放一个列表，列表在顶部时往下拉，上方的加载条露出来，
 * 拉够高度松手(或列表自己滑到顶时调用 startTopScroll)就加载更早的一页。
 */
public class MMPullDownView extends FrameLayout {

	private static final int DRAG_NONE = 0;
	private static final int DRAG_TOP = 1;
	private static final int DRAG_BOTTOM = 2;

	private View mTopView;
	private int mTopHeight = 0;
	private Scroller mScroller;
	private Handler mHandler = new Handler();
	private int mTouchSlop;

	private boolean mIsCloseTopAllowRefresh = false;// true：没有更早的数据，不再下拉加载
	private boolean mHasBottomViewWithoutScroll = false;// true：到底部时还能往上拉(回弹)
	private boolean mLoading = false;

	private float mDownY;
	private int mDrag = DRAG_NONE;

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
	private OnListViewTopListener mOnListViewTopListener;
	private OnListViewBottomListener mOnListViewBottomListener;

	public MMPullDownView(Context context) {
		super(context);
		init(context);
	}

	public MMPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** true：加上顶部的加载条，才能下拉加载 */
	public void setTopViewInitialize(boolean initialize) {
		if (initialize && mTopView == null) {
			mTopView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_pulldown_loading_view, this, false);
			mTopView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mTopHeight = mTopView.getMeasuredHeight();
			addView(mTopView, 0);
		}
	}

	public void setIsCloseTopAllowRefersh(boolean isClose) {
		mIsCloseTopAllowRefresh = isClose;
	}

	public void setHasbottomViewWithoutscroll(boolean has) {
		mHasBottomViewWithoutScroll = has;
	}

	public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
		mOnRefreshAdapterDataListener = listener;
	}

	public void setOnListViewTopListener(OnListViewTopListener listener) {
		mOnListViewTopListener = listener;
	}

	public void setOnListViewBottomListener(OnListViewBottomListener listener) {
		mOnListViewBottomListener = listener;
	}

	public int getTopViewHeight() {
		return mTopHeight;
	}

	/** 露出加载条并加载更早的一页，加载完再收起 */
	public void startTopScroll() {
		if (!canRefreshTop()) {
			return;
		}
		mLoading = true;
		smoothScrollTo(-mTopHeight);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mOnRefreshAdapterDataListener != null) {
					mOnRefreshAdapterDataListener.refreshData();
				}
				mLoading = false;
				smoothScrollTo(0);
			}
		}, 500);
	}

	private boolean canRefreshTop() {
		return mTopView != null && !mIsCloseTopAllowRefresh && !mLoading;
	}

	private void smoothScrollTo(int y) {
		mScroller.abortAnimation();
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 加载条放在上边外面，往下拉(scrollY 为负)时才看得到
		if (mTopView != null) {
			mTopView.layout(0, -mTopHeight, right - left, 0);
		}
	}

	// 判断这次拖动是下拉顶部还是上拉底部
	private boolean startDrag(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && canRefreshTop() && mOnListViewTopListener != null
					&& mOnListViewTopListener.getIsListViewToTop()) {
				mDrag = DRAG_TOP;
			} else if (dy < 0 && mHasBottomViewWithoutScroll
					&& mOnListViewBottomListener != null
					&& mOnListViewBottomListener.getIsListViewToBottom()) {
				mDrag = DRAG_BOTTOM;
			}
			if (mDrag != DRAG_NONE) {
				mScroller.abortAnimation();
			}
		}
		return mDrag != DRAG_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return mDrag != DRAG_NONE || startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = DRAG_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrag != DRAG_NONE || startDrag(ev)) {
				// 拉的距离减半
				int dist = (int) ((ev.getY() - mDownY) / 2);
				if (mDrag == DRAG_TOP) {
					scrollTo(0, -Math.max(0, dist));
				} else {
					scrollTo(0, -Math.min(0, dist));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDrag == DRAG_TOP && -getScrollY() >= mTopHeight) {
				startTopScroll();
			} else if (mDrag != DRAG_NONE) {
				smoothScrollTo(0);
			}
			mDrag = DRAG_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
