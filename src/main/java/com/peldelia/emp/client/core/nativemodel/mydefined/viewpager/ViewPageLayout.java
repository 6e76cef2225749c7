/*
 * Placeholder page for a pager entry that records its source file and whether it has been loaded.
 * It stays invisible until content arrives.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

public class ViewPageLayout extends LinearLayout {

	String file = null;
	boolean loaded = false;

	public ViewPageLayout(Context context, String file) {
		super(context);
		this.file = file;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.INVISIBLE);// 设为InVisible, 在设入内容后动画性显示
	}

	@Override
	public void addView(View child) {
		// Only one child is ever kept; adding content replaces the old child, makes the page
		// visible and fades it in over 280 ms.
		super.removeAllViews();
		super.addView(child);
		setVisibility(View.VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(280);
		startAnimation(alphaAnimation);
	}

	public String getFile() {
		return file;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
