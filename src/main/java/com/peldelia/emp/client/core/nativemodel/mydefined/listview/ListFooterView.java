package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrora.xth.R;

/**
 * Pull-up footer of the pull lists: the view_mylistview_footer layout, whose content
 * (listview_footer_content) is lifted by its bottom margin while the list is pulled up past its
 * end; the margin is 0 at rest.
 */
public class ListFooterView extends LinearLayout {

	private View mContentView;

	public ListFooterView(Context context) {
		super(context);
		// Inflated with no parent, so the root's size from the XML is dropped and the params given
		// here apply.
		View moreView = LayoutInflater.from(context).inflate(R.layout.view_mylistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// getBottomMargin casts this view's params, so it must sit in a parent whose params carry
		// margins.
		mContentView = moreView.findViewById(R.id.listview_footer_content);
	}

	/**
	 * @return how far the footer content is lifted, in pixels
	 */
	public int getBottomMargin() {
		return ((ViewGroup.MarginLayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}
}
