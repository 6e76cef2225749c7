/*
 * Pager adapter over a fixed list of views that can loop. With looping on it reports 100 positions
 * and maps each one onto the list by position modulo list size. destroyItem removes nothing;
 * instantiateItem detaches and reattaches views instead. setPrimaryItem asks the NativeViewPager
 * to load the page that becomes current.
 */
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
		// With looping on, 100 positions cycle over the list, e.g. 3 views repeat as 0,1,2,0,… up
		// to position 99.
		return enableLoop ? 100 : list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(list.size() == 0){
			return null;
		}
		Log4j.debug("viewpager", "add position:"+(position % list.size())+"childCount:"+container.getChildCount()+",list size:"+list.size());
		// One View can back several looped positions. Once the container holds three children, or
		// every view of a list longer than three, that view is removed before it is added again at
		// index 0. For example, list size 2 and position 5 use view 1.
		if (container.getChildCount() >= 3 || 
				(container.getChildCount() == list.size() && list.size() > 3)) {
			Log4j.debug("viewpager", " remove position:"+(position % list.size()));
			((ViewPager) container).removeView(list.get(position % list.size()));
		}
		((ViewPager) container).addView(list.get(position % list.size()), 0);
		


		return list.get(position % list.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the View itself as the key, so an identity check matches a page
		// to its view.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		// Looped positions past the list load the list entry they show, by modulo as in
		// instantiateItem.
		if (list.size() > 0) {
			// Only ViewPageLayout entries are loaded; any other view is shown as it is.
			if (list.get(position % list.size()) instanceof ViewPageLayout) {
				viewpage.loadPage((ViewPageLayout) list.get(position % list.size()));
			}
			super.setPrimaryItem(container, position, object);
		}
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

}
