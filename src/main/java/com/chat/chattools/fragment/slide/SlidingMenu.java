/*
 * Lays out a horizontal slide-out menu by scrolling the view itself: the content layer fills the
 * view, and the menu layer sits just outside the left or right edge. Opening scrolls the view so
 * the menu comes into sight and the content slides aside, leaving behindOffset pixels of it
 * showing. Every scroll change goes through onSlide, which moves the menu with a parallax lag and
 * hides it when fully closed. dispatchDraw then adds a fade over the menu and a shadow on the
 * content's edge. Touch handling tracks a press in an allowed area, takes over the gesture once it
 * turns horizontal, follows the finger within bounds, and on release snaps open or shut at the
 * halfway point.
 */
package com.chat.chattools.fragment.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 侧滑菜单：上层(above)是内容，下层(behind)是菜单。
 * 打开时整个容器横向滚动，内容移到一边，只留 behindOffset 像素可见。
 */
public class SlidingMenu extends ViewGroup {

	/** 菜单在左边 */
	public static final int LEFT = 0;
	/** 菜单在右边 */
	public static final int RIGHT = 1;

	/** 只能从屏幕边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 内容任意位置都能拖出菜单(其他值：不能拖出) */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Scroller durations are in milliseconds, so open and close animations take 250 ms.
	 */
	private static final int DURATION = 250;

	private FrameLayout mAbove;
	private FrameLayout mBehind;
	private Scroller mScroller;
	private Paint mFadePaint = new Paint();

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	/**
	 * The fraction of the content's motion that the menu moves with; at 0.33 the menu starts about
	 * two-thirds of its width short of its final place.
	 */
	private float mBehindScrollScale = 0.33f;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private boolean mFadeEnabled = true;
	/**
	 * Darkness of the fade over a fully closed menu, as a fraction of full black; it falls to 0 as
	 * the menu opens.
	 */
	private float mFadeDegree = 0.33f;

	private boolean mMenuShowing = false;

	// 触摸
	private int mTouchSlop;
	private int mMarginWidth;
	private float mDownX, mDownY, mLastX;
	private boolean mTracking = false;
	private boolean mDragging = false;

	public SlidingMenu(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The edge zone for TOUCHMODE_MARGIN is 32 dp, converted to pixels with the screen
		// density.
		mMarginWidth = (int) (32 * context.getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The menu is added first so the content layer is drawn over it.
		addView(mBehind);
		addView(mAbove);
		// Starts hidden; onSlide makes it visible as soon as any part of it is scrolled into view.
		mBehind.setVisibility(View.INVISIBLE);
	}

	/** 设置上层内容 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** 设置下层菜单 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** LEFT 或 RIGHT：菜单所在的一边 */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** 菜单打开时内容仍然露出的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		onSlide();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		scrollToState(menuX(), animate);
	}

	/** 打开右边的菜单：只有菜单在右边(RIGHT)时才有 */
	public void showSecondaryMenu() {
		if (mMode == RIGHT) {
			showMenu(true);
		}
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		scrollToState(0, animate);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	// 菜单打开时的 scrollX
	private int menuX() {
		// The open position equals the menu width. Example: view 1080 px and behindOffset 200 give
		// a menu 880 px wide, so a left menu opens at scrollX -880 and 200 px of content stay in
		// view.
		int w = mBehind.getMeasuredWidth();
		return mMode == LEFT ? -w : w;
	}

	private void scrollToState(int x, boolean animate) {
		// Stops any animation in progress so a new target takes over from the current position
		// instead of fighting it.
		mScroller.abortAnimation();
		// Before the first layout the width is 0, so the view jumps straight to the target;
		// onLayout then puts it back in the right state once the sizes are known.
		if (animate && getWidth() > 0) {
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
			removeCallbacks(mAnimStep);
			postOnAnimation(mAnimStep);
		} else {
			// scrollTo sets the position at once and calls onScrollChanged, so onSlide still
			// updates the menu.
			scrollTo(x, 0);
		}
	}

	// 每帧推进一步滚动
	private final Runnable mAnimStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the 250 ms are over, which ends the repost
			// loop.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		// The menu is as wide as the view minus behindOffset, never below 0.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset),
				MeasureSpec.EXACTLY), hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int bw = mBehind.getMeasuredWidth();
		mAbove.layout(0, 0, w, h);
		// 菜单放在内容外面，靠滚动露出来
		if (mMode == LEFT) {
			// A left menu sits in negative x, so it only comes into view when scrollX goes below
			// 0.
			mBehind.layout(-bw, 0, 0, h);
		} else {
			mBehind.layout(w, 0, w + bw, h);
		}
		// After a size change with no animation running, scrollX is snapped to the current state
		// so it matches the new menu width.
		if (mScroller.isFinished()) {
			scrollTo(mMenuShowing ? menuX() : 0, 0);
		}
		onSlide();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		onSlide();
	}

	// 打开的比例 0..1
	private float openPercent() {
		int bw = mBehind.getWidth();
		// Open fraction is |scrollX| divided by the menu width, capped at 1; a menu width of 0
		// counts as closed.
		return bw == 0 ? 0 : Math.min(1f, Math.abs(getScrollX()) / (float) bw);
	}

	// 菜单比内容滑得慢 (behindScrollScale)，完全关上时隐藏
	private void onSlide() {
		float pct = openPercent();
		// Example: menu 880 px, half open, scale 0.33 gives 880 × 0.5 × 0.67 ≈ 295 px; a left menu
		// is shifted 295 px toward the content so it trails behind, and the shift is 0 when fully
		// open.
		float dx = mBehind.getWidth() * (1 - pct) * (1 - mBehindScrollScale);
		mBehind.setTranslationX(mMode == LEFT ? dx : -dx);
		// Fully closed sets the menu INVISIBLE, so it takes no touches and costs no drawing.
		mBehind.setVisibility(pct > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int x = getScrollX();
		// With scrollX at 0 no part of the menu is in view, so no fade or shadow is drawn.
		if (x == 0) {
			return;
		}
		// 渐变：菜单露出越少越暗
		if (mFadeEnabled) {
			// Example: degree 0.33 and half open give 0.33 × 255 × 0.5 ≈ 42 alpha; fully open
			// gives 0.
			int alpha = (int) (mFadeDegree * 255 * (1 - openPercent()));
			mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
			if (mMode == LEFT) {
				// The canvas is in scrolled coordinates, so a left menu's visible part runs from
				// scrollX to 0.
				canvas.drawRect(x, 0, 0, h, mFadePaint);
			} else {
				canvas.drawRect(w, 0, w + x, h, mFadePaint);
			}
		}
		// 内容边上的阴影
		if (mShadowDrawable != null && mShadowWidth > 0) {
			if (mMode == LEFT) {
				// The shadow sits just outside the content layer's edge, on the menu side.
				mShadowDrawable.setBounds(-mShadowWidth, 0, 0, h);
			} else {
				mShadowDrawable.setBounds(w, 0, w + mShadowWidth, h);
			}
			mShadowDrawable.draw(canvas);
		}
	}

	// 触点是否在露出来的内容上
	private boolean isOnContent(float x) {
		// The content is drawn at 0..width but moved by -scrollX on screen. Example: left menu
		// open at scrollX -880 with width 1080, so touches at x ≥ 880 land on the content.
		return x >= -getScrollX() && x < getWidth() - getScrollX();
	}

	// 关着的时候，这里按下能不能拖出菜单
	private boolean canOpenFrom(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		} else if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			// For a left menu, a press counts only within 32 dp of the left edge; for a right
			// menu, only within 32 dp of the right edge.
			return mMode == LEFT ? x < mMarginWidth : x > getWidth() - mMarginWidth;
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A drag begins only when the horizontal move is past the system touch slop and larger
		// than the vertical move, so vertical scrolling in the child views still works.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
			// Starting mLastX at the point where the drag begins keeps the content from jumping by
			// the slop distance.
			mLastX = ev.getX();
			mScroller.abortAnimation();
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Every new press resets the drag state so nothing carries over from the last gesture.
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// When open, tracking needs a press on the visible content strip; when closed, it
			// needs a press in the allowed opening area.
			mTracking = mMenuShowing ? isOnContent(mDownX) : canOpenFrom(mDownX);
			// 菜单打开时，点在露出的内容上的事件都归自己(点一下关闭)
			return mMenuShowing && mTracking;
		case MotionEvent.ACTION_MOVE:
			// When closed, the press still goes to the child views, and the gesture is taken away
			// from them only when a horizontal drag begins.
			return mTracking && startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture that did not start in a tracked area is left alone, so presses on the open
		// menu reach its own views.
		if (!mTracking) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(ev)) {
				// The scroll range runs from the open position to 0 for a left menu, and from 0 to
				// the open position for a right one.
				int min = mMode == LEFT ? menuX() : 0;
				int max = mMode == LEFT ? 0 : menuX();
				// Scrolling moves opposite to the finger. Example: a left menu at scrollX 0 and a
				// 40 px move to the right gives -40, which opens the menu 40 px.
				int x = (int) (getScrollX() - (ev.getX() - mLastX));
				scrollTo(Math.max(min, Math.min(max, x)), 0);
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing a drag opens the menu if it is more than half open, and closes it
			// otherwise.
			if (mDragging) {
				// 拖过一半就打开，否则关上
				if (openPercent() > 0.5f) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
				// A tap on the visible content while the menu is open closes it, but only on a
				// real UP, not on CANCEL.
				showContent(true);
			}
			// Both flags are cleared so the next gesture has to qualify again from its own press.
			mDragging = false;
			mTracking = false;
			break;
		}
		return true;
	}
}
