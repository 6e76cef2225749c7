/*
 * Adds a bounce to a ScrollView and an animated scroll to a given Y. When the content sits at the
 * top or bottom edge and bounces are enabled, a drag shifts the first child by half the finger
 * distance through layout(). On release, a translate animation returns the child to the bounds
 * recorded in onLayout. scrollToY starts a Scroller that computeScroll follows frame by frame.
 * Until a child exists, touch handling is left to the superclass.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.BaseActivity;

public class VerticalScrollView extends ScrollView {
	/**
	 * Return animation length in milliseconds, and the share of finger travel the content follows.
	 */
	private static final int ANIM_TIME = 300;
    private static final float MOVE_FACTOR = .5f;
	private Scroller mScroller;
	protected String modelId = "";
	protected BaseActivity context = null;
    private View contentView; 
    private float startY;
    /**
     * Bounds of the child from the last layout, the rest position restored on release.
     */
    private Rect originalRect = new Rect();
    private boolean canPullDown = false;
    private boolean canPullUp = false;
    private boolean isMoved = false;
    /**
     * When false, both edge checks return false, so no bounce movement happens.
     */
    private boolean enableBounces = true;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VerticalScrollView(Context context, String id) {
		super(context);
		this.context = (BaseActivity) context;
		modelId = id;

	}
	
	/**
	 * 
	 * @param cy 纵轴方向的目标滚动位置
	 * @param time 滚动耗时
	 */
	public void scrollToY(int cy, int time) {
		
		// A new Scroller replaces any animation in progress.
		mScroller = new Scroller(getContext());
		// The scroller starts at the current scroll position, so the touch anchor startY is left
		// to dispatchTouchEvent.
		mScroller.startScroll(0, getScrollY(), 0, cy - getScrollY(), time);
		invalidate();
		
	}

	@Override
	public void computeScroll() {
		// Each frame scrolls to the scroller's current Y and requests another frame until the
		// scroller finishes.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null)
            return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Edge state and anchor are taken at touch down and reused by the following moves.
        	canPullDown = isCanPullDown();
        	canPullUp = isCanPullUp();
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (isMoved) {
            	// The child is laid out back at rest first; the animation then plays from the
            	// dragged top to the rest top. With rest top 0 and a 40px pull, it slides from 40
            	// to 0.
            	TranslateAnimation anim=new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
            	anim.setDuration(ANIM_TIME);
            	contentView.startAnimation(anim);
            	contentView.layout(originalRect.left,originalRect.top, originalRect.right, originalRect.bottom);
            	canPullDown = false;
            	canPullUp =false;
                isMoved = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Away from both edges the anchor follows the finger, so pull distance counts only
            // from the moment an edge is reached.
            if(!canPullDown&&!canPullUp){
            	startY = ev.getY();
            	canPullDown = isCanPullDown();
            	canPullUp = isCanPullUp();
            	break;
            }
            int deltaY = (int) (ev.getY() - startY);
            // Moves down at the top, up at the bottom, or either way when both hold because the
            // content is shorter than the view.
            boolean shouldMove = (canPullDown && deltaY > 0)
                    || (canPullUp && deltaY < 0) || (canPullUp && canPullDown);
            if (shouldMove) {
                // A finger travel of 80px moves the content 40px.
                int offset = (int) (deltaY * MOVE_FACTOR);
                contentView.layout(originalRect.left,originalRect.top + offset,originalRect.right, originalRect.bottom + offset);
                isMoved = true;
            }
            break;
        default:
            break;
        }
        // Every event still reaches the superclass, so normal scrolling continues alongside the
        // bounce.
        return super.dispatchTouchEvent(ev);
    }
	
	 @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	        // The first child is the content that moves, and its bounds are recorded again after
	        // every layout.
	        if (getChildCount() > 0)
	            contentView = getChildAt(0);
	        if (contentView != null)
	            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
	    }

	 @Override
	    protected void onFinishInflate() {
	        if (getChildCount() > 0)
	            contentView = getChildAt(0);
	    }
	 
	 private boolean isCanPullDown() {
        // True at the top, or when the content ends above the visible bottom; content 500 in a
        // view of 800 at scrollY 0 passes both tests.
        return (getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY()) && enableBounces;

    }
	 private boolean isCanPullUp() {
        // Bottom reached when content height fits within view height plus scroll; content 1200,
        // view 800 and scrollY 400 give 1200 <= 1200.
        return contentView.getHeight() <= getHeight() + getScrollY()
                && enableBounces;

    }
	 
	public boolean isEnableBounces() {
		return enableBounces;
	}
	public void setEnableBounces(boolean enableBounces) {
		this.enableBounces = enableBounces;
	}
}
