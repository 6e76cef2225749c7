/*
 * Makes a HorizontalScrollView act as a slide-open menu. On finger lift, dispatchTouchEvent picks
 * the open position (field x through Tools.dip2px) or 0 from the horizontal drag offset and calls
 * scrollToX. That method animates with its own Scroller, measured from the scroll position at the
 * call. computeScroll advances that animation; when it reaches the target it notifies
 * OnMenuListener and raises the modelId + "onScrollYEnd" callback once. onInterceptTouchEvent
 * takes the gesture from children once horizontal travel exceeds vertical.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollViewExtend extends HorizontalScrollView {
	public interface OnMenuListener{
		void openMenu();
		void closeMenu();
	}
	/**
	 * Scroll position when scrollToX was called; the scroller runs from 0, so getCurrX() + startX
	 * is the absolute position.
	 */
	private int startX = 0;
	/**
	 * fx is the target position of the current scroll; currentFired keeps the arrival callbacks to
	 * one per scroll.
	 */
	private int fx = 0;
	private boolean currentFired = false;
	private float f = 0;
	/**
	 * Open position used on finger lift; while it is 0 no snapping happens and scrollToX never
	 * returns early.
	 */
	public float x = 0;
	private Scroller mScroller;
	private OnMenuListener menuListener;
	protected String modelId = "";
	private float lastY;
	private float lastX;
	private float xDistance;
	private float yDistance;
	
	public HorizontalScrollViewExtend(Context context, String id) {
		super(context);
		this.context = (BaseActivity) context;
		modelId = id;
		setHorizontalScrollBarEnabled(false);
		gestureDetector = new GestureDetector(new GestureListener());
		gestureDetector.setIsLongpressEnabled(false);

	}
	public HorizontalScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private GestureDetector gestureDetector;

	protected BaseActivity context = null;
	private float lastActionDownX;
	private float lastActionDownY;
	private float lastRawX;
	private float xOffset = 0;
	private void Log(String me){
	}
	private boolean isInIgnoredView = false;
	private int scaleDirection = 0;
	/**
	 * Gesture state: set to PRESSED_DOWN on ACTION_DOWN and PRESSED_DONE on ACTION_UP; it gates
	 * the xOffset update during moves.
	 */
	private int pressedState = PRESSED_DOWN;
	private static final int PRESSED_DOWN = 3;
	private static final int PRESSED_DONE = 4;
	private static final int PRESSED_MOVE_HORIZANTAL = 2;
	private static final int PRESSED_MOVE_VERTICAL = 5;
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	private List<Integer> disabledSwipeDirection = new ArrayList<Integer>();
	private float mScaleValue = 0.8f;
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {  
		  @Override  
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {  
		   Log.i("test", "onFling  -----------------------");
		   Log.i("2222", velocityX+"");
		   Log.i("2222", velocityY+"");
		   // e1：第1个ACTION_DOWN MotionEvent  
		   // e2：最后一个ACTION_MOVE MotionEvent  
		   // velocityX：X轴上的移动速度，像素/秒  
		   // velocityY：Y轴上的移动速度，像素/秒  
		   return super.onFling(e1, e2, velocityX, velocityY);  
		  }  
		}  

	public void computeScroll() {

		if (mScroller != null) {
			if (mScroller.computeScrollOffset()) {
				// Vertical scroll is always 0; only the horizontal position is animated.
				scrollTo(mScroller.getCurrX() + startX, 0);
				
				// When the scroll reaches the target fx, the listener and the "onScrollYEnd"
				// callback fire only once per scroll, guarded by currentFired; the target, not the
				// distance scrolled, tells an opened menu from a closed one.
				if (fx == mScroller.getCurrX() + startX && !currentFired) {
					if (fx >= x && menuListener!=null) {
						menuListener.openMenu();
					}
					if (fx <= 0 && menuListener!=null) {
						menuListener.closeMenu();
					}
					currentFired = true;
					EventManager.callBack(context, modelId + "onScrollYEnd", "");
				}
			}
		}

		// Called on every pass, even with no scroller, so another draw and computeScroll are
		// always scheduled.
		postInvalidate();
		super.computeScroll();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			// The action is not masked, so pointer actions fall to the default branch.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastActionDownX = ev.getX();
				lastActionDownY = ev.getY();
				pressedState = PRESSED_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
					int deltaY=0;
					deltaY=(int) (ev.getY() - lastActionDownY);
					// A move more than 25px up or down from the touch-down point is dropped
					// without reaching the superclass; down at y=100 and move to y=130 gives 30.
					if(deltaY>25||deltaY<-25){
						return false;
					}
					if(pressedState==PRESSED_DOWN||pressedState==PRESSED_MOVE_HORIZANTAL){
						xOffset = (int) (ev.getX()-lastActionDownX);
					}
					break;
				
			case MotionEvent.ACTION_UP: 
				pressedState = PRESSED_DONE;
				// With x = 200, any leftward offset opens the menu, because x*0 is 0. A rightward
				// offset over x/4 = 50 closes it, and one of 40 scrolls back open.
				if(x!=0){
					if(xOffset<0){
						if(-xOffset>x*0){
							scrollToX(Tools.dip2px(context,x),500);
						}else
							scrollToX(Tools.dip2px(context,0),500);
					}
					if(xOffset>0){
						if(xOffset>x/4){
							scrollToX(0,500);
						}else{
							scrollToX(Tools.dip2px(context,x),500);
						}
					}
				}
				
				break;
			default:
				break;
			}
			lastRawX = ev.getRawX();
			return super.dispatchTouchEvent(ev);
		
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
        switch (ev.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
               xDistance = yDistance = 0f;  
               lastX = ev.getX();  
               lastY = ev.getY();  
               break;  
        case MotionEvent.ACTION_MOVE:  
        	   float curX = ev.getX();  
               float curY = ev.getY(); 
               
               xDistance += Math.abs(curX - lastX);  
               yDistance += Math.abs(curY - lastY);  
               lastX = curX;  
               lastY = curY;  
              
             if(xDistance > yDistance){  
                 return true;   
             }  
        }  

        return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 
	 * @param cx
	 *            横轴方向的目标滚动位置
	 * @param time
	 *            滚动耗时
	 */
	public void scrollToX(int cx, int time) {

		// A new Scroller replaces any running animation. When x is set and the view is already at
		// cx, it returns with no callbacks.
		mScroller = new Scroller(getContext());
		startX = this.getScrollX();
		if (x != 0) {
			if (startX == cx) {
				return;
			}
		}

		fx = cx;
		currentFired = false;
		// The scroll runs relative to startX; scrollX 50 and cx 300 give a delta of 250, and
		// computeScroll adds 50 back.
		mScroller.startScroll(0, 0, cx - startX, 0, time);
		invalidate();

	}

	public OnMenuListener getMenuListener() {
		return menuListener;
	}

	 public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

}
