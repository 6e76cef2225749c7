/*
 * Scrolls one child in both axes by moving this view's scroll offsets, and every offset is clamped
 * between 0 and the child size minus the padded viewport. Touches first pass through
 * onInterceptTouchEvent, which takes the gesture once the finger passes the touch slop on an axis
 * that can scroll. They then go to onTouchEvent, which drags the content and, on release, flings
 * mScroller. Animated scrolls and flings both advance in computeScroll, which feeds the clamped
 * scrollTo until mScroller finishes. The child is measured without limits, so its natural size
 * sets the scroll range.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Frame layout that scrolls its single child in both directions: dragging and flinging with the
 * finger, or scrollTo(x, y, during) to slide there over during milliseconds. With fillViewport
 * the child is stretched to at least the viewport size.
 */
public class HVScrollView extends FrameLayout {
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private boolean mFillViewport = false;
	private boolean mIsBeingDragged = false;
	/**
	 * The last touch point is also set in onInterceptTouchEvent, so a drag taken over mid-gesture
	 * continues from the point where interception happened.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	public HVScrollView(Context context) {
		// The scroll view style gives the scroll bar drawables of the theme.
		super(context, null, android.R.attr.scrollViewStyle);
		mScroller = new Scroller(context);
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFillViewport(boolean fillViewport) {
		if (fillViewport != mFillViewport) {
			mFillViewport = fillViewport;
			requestLayout();
		}
	}

	/**
	 * 双向滚动
	 * 
	 * @param x
	 *            横轴方向的目标滚动位置
	 * @param y
	 *            纵轴方向的目标滚动位置
	 * @param during
	 *            滚动耗时
	 */
	public void scrollTo(int x, int y, int during) {
		// Any running animation or fling is dropped, and the new scroll starts from the present
		// offset.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int startX = getScrollX();
		int startY = getScrollY();
		// The target is clamped first. With a child 1000 wide and a viewport 400 wide the range is
		// 600, so x 800 slides to 600.
		mScroller.startScroll(startX, startY, clamp(x, getScrollRangeX()) - startX,
				clamp(y, getScrollRangeY()) - startY, during);
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps the child inside the viewport, as ScrollView does.
		super.scrollTo(clamp(x, getScrollRangeX()), clamp(y, getScrollRangeY()));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Goes through the clamped scrollTo, so a scroller value past the range stops at the
			// edge.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			awakenScrollBars();
			postInvalidate();
		}
	}

	private static int clamp(int value, int max) {
		if (value > max) {
			return max;
		}
		if (value < 0) {
			return 0;
		}
		return value;
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		// The child width minus the viewport width inside the padding, never below 0; a child
		// narrower than the viewport cannot scroll.
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// The child may be as large as it likes in both directions.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// Margins and used space are ignored, as in measureChild, so the child keeps its natural
		// size.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!mFillViewport || getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Only a child smaller than the viewport in either axis is measured again, exactly at the
		// larger of the two sizes per axis. A viewport of 300x500 and a child of 200x800 give
		// 300x800.
		if (child.getMeasuredWidth() < width || child.getMeasuredHeight() < height) {
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, child.getMeasuredWidth()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(height, child.getMeasuredHeight()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A smaller child after a relayout must not stay scrolled past its end.
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		if (getChildCount() == 0) {
			return getWidth() - getPaddingLeft() - getPaddingRight();
		}
		// The child's right edge is the content extent that the scroll bar is sized against.
		return getChildAt(0).getRight();
	}

	@Override
	protected int computeVerticalScrollRange() {
		if (getChildCount() == 0) {
			return getHeight() - getPaddingTop() - getPaddingBottom();
		}
		return getChildAt(0).getBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch during a fling stops it and takes the gesture.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Movement counts only on an axis with something to scroll, so a horizontal swipe over
			// a view that scrolls only vertically stays with the child.
			if ((dx > mTouchSlop && getScrollRangeX() > 0) || (dy > mTouchSlop && getScrollRangeY() > 0)) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily because a gesture taken over by interception reaches onTouchEvent without
		// an ACTION_DOWN.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			if (!mIsBeingDragged && (Math.abs(x - mLastMotionX) > mTouchSlop || Math.abs(y - mLastMotionY) > mTouchSlop)) {
				mIsBeingDragged = true;
				mLastMotionX = x;
				mLastMotionY = y;
			}
			if (mIsBeingDragged) {
				// The offset moves opposite to the finger: a finger going from y 100 to 70 raises
				// scrollY by 30, showing content further down.
				scrollTo(getScrollX() + (int) (mLastMotionX - x), getScrollY() + (int) (mLastMotionY - y));
				awakenScrollBars();
				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Velocity is in pixels per second, capped at the maximum fling speed. The fling
				// is negated for the same reason as the drag and bounded to the scroll ranges.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity) {
					mScroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, 0, getScrollRangeX(), 0,
							getScrollRangeY());
					invalidate();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		default:
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * Releases the tracker so the next gesture starts with a fresh one.
	 */
	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
