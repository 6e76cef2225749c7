package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrora.xth.R;
import com.peldelia.emp.client.uitl.Tools;

/**
 * Row of page dots under a ScrollLayout: one dot per screen, the current one drawn with
 * page_indicator_focused and the others with page_indicator; it follows the screen changes.
 */
public class PageControlView extends LinearLayout {

	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// The count is taken once at binding, so screens added later get no dot until the layout
		// is bound again.
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurScreen());

		// ScrollLayout holds one such listener, so binding replaces any listener set before.
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {

			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		// 3dp on each side leaves 6dp between neighbouring dots.
		int space = Tools.dip2px(getContext(), 3f);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setPadding(space, 0, space, 0);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			addView(imageView);
		}
	}
}
