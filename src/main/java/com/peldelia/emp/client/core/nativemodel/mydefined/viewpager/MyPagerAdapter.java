package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;

public class MyPagerAdapter extends PagerAdapter {
	
	private boolean enableLoop = false;
	
	private NativeViewPager viewpage = null; 
	private ArrayList<View> list;
	
	public MyPagerAdapter(
			NativeViewPager viewpage, 
			ArrayList<View> list,
			boolean enableLoop) {
		super();
		this.viewpage = viewpage;
		this.list = list;
		this.enableLoop = enableLoop;
	}

	@Override
	public void destroyItem(View arg0, int position, Object arg2) {
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public int getCount() {
		// Looping reports a fixed count of 100 pages, and positions map onto list entries by
		// modulo.
		return enableLoop ? 100 : list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		if(list.size() == 0){
			return null;
		}
		Log4j.debug("viewpager", "add position:"+(arg1 % list.size())+"childCount:"+arg0.getChildCount()+",list size:"+list.size());
		// Keeps at most three children attached: at 3 or more, the view for this slot is removed
		// before being re-added. Example: list of 4 and position 5 use view 5 % 4 = 1.
		if (arg0.getChildCount() >= 3 || 
				(arg0.getChildCount() == list.size() && list.size() > 3)) {
			Log4j.debug("viewpager", " remove position:"+(arg1 % list.size()));
			((ViewPager) arg0).removeView(list.get(arg1 % list.size()));
		}
		((ViewPager) arg0).addView(list.get(arg1 % list.size()), 0);
		


		return list.get(arg1 % list.size());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setPrimaryItem(View arg0, int arg1, Object arg2) {
		// Looped positions past the list load the list entry they show, by modulo as in
		// instantiateItem.
		if (list.size() > 0) {
			if (list.get(arg1 % list.size()) instanceof ViewPageLayout) {
				viewpage.loadPage((ViewPageLayout) list.get(arg1 % list.size()));
			}
			super.setPrimaryItem(arg0, arg1, arg2);
		}
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

}
