/*
 * Touches reach the pages until onInterceptTouchEvent sees a horizontal drag; from then on
 * onTouchEvent moves the scroll position directly. On release, snapToScreen starts the Scroller,
 * and computeScroll applies its steps frame by frame. mCurScreen is the shared state: snapToScreen
 * changes it and notifies both listeners, and onLayout clamps it and scrolls back to it whenever
 * no animation runs.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one screen the size of this layout, laid side by side. A
 * horizontal drag moves the screens; on release they snap to the nearest screen, or to the next
 * one in the direction of a fast fling. Listeners hear of each new current screen.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second (velocity is computed per 1000 ms) above which a release
	 * moves one screen in the fling's direction instead of to the nearest screen.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	private OnScreenChangeListener onScreenChangeListener;
	/**
	 * Called right after onScreenChangeListener with the same index; each field holds one
	 * listener, and a new set replaces the old.
	 */
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child is forced to exactly this layout's measured size, so every screen is one
			// page wide, e.g. a 1080x600 layout measures each child 1080x600.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// Keeps the current screen in place when the size changes or screens are replaced.
		if (mScroller.isFinished()) {
			// Clamped so that removing screens cannot leave the index past the last one; with no
			// children min gives -1 and max lifts it to 0.
			mCurScreen = Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	/**
	 * Slides to the screen whose left half holds the current scroll position.
	 */
	public void snapToDestination() {
		int screenWidth = getWidth();
		// Adding half a screen rounds to the nearest screen: with width 1000 and scrollX 1400,
		// (1400+500)/1000 = 1, while scrollX 1600 gives 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is twice the distance in milliseconds, e.g. 300 px away takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch that lands while a snap is still animating is taken at once, so the user can
			// catch the moving pages.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Only a mostly horizontal drag is taken from the pages.
			if (dx > mTouchSlop && dx > dy) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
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
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls towards the next screen.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			// The pages cannot be dragged past the first or the last screen.
			int target = Math.max(0, Math.min(getScrollX() + deltaX, (getChildCount() - 1) * getWidth()));
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one screen; at the first
			// or last screen the fling falls through to the nearest-screen snap.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endDrag();
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming here, even when no child took the
		// ACTION_DOWN.
		return true;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			// The tracker is recycled after each gesture and obtained again on the next event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
		this.onScreenChangeListener = onScreenChangeListener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad) {
		this.onScreenChangeListenerDataLoad = onScreenChangeListenerDataLoad;
	}
}
