/*
 * A ViewPager whose swiping can be turned off and which asks its NativeViewPager to preload a
 * neighbouring page once a drag passes 20 pixels. With enableScroll false it neither intercepts
 * nor handles touches.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	
	
	private boolean enableScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	float donwPos = 0;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (enableScroll) {
			return super.onInterceptTouchEvent (ev);
		}
		return false;
	}
	
	NativeViewPager viewpagerModel = null;
	
	public NativeViewPager getNv() {
		return viewpagerModel;
	}

	public void setNv(NativeViewPager nv) {
		this.viewpagerModel = nv;
	}
	
	/**
	 * Cleared on each down so a drag preloads at most one page, and cleared again on up.
	 */
	boolean fired = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			donwPos = ev.getRawX();
			fired = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动超过20像素时预加载相邻页面
			if(!fired){
				// A positive distance means the finger moved left, toward the next page: down at
				// 300 and a move to 270 give 30, which preloads current+1.
				float dis = donwPos - ev.getRawX();
				if(dis > 20) {
					// setNv must have been called before a drag reaches this point.
					viewpagerModel.preLoad(this.getCurrentItem() + 1);
					fired = true;
				} else if (dis < -20) {
					viewpagerModel.preLoad(this.getCurrentItem() - 1);
					fired = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			donwPos = 0;
			fired = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		if (enableScroll) {
			return super.onTouchEvent (ev);
		} else {
			return false;
		}
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}
    
}
