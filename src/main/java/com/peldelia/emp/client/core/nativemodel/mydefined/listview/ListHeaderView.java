package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrora.xth.R;

/**
 * Pull-to-refresh header of the pull lists: the view_mylistview_header layout in a container
 * whose height is the part of the header pulled into sight, 0 while hidden. The content sits at
 * the container's bottom, so it comes into sight from below as the container grows.
 */
public class ListHeaderView extends LinearLayout {

	private View mContainer;

	public ListHeaderView(Context context) {
		super(context);
		mContainer = LayoutInflater.from(context).inflate(R.layout.view_mylistview_header, null);
		// Height 0 keeps the header out of sight until it is pulled.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
	}

	/**
	 * @return the height of the header now in sight, in pixels
	 */
	public int getVisiableHeight() {
		// Reads the height set on the params, not the measured one, so it is current before the
		// next layout pass.
		return mContainer.getLayoutParams().height;
	}
}
