/*
 * Wraps a dialog around a centred LinearLayout, and setView places one custom view in it. The
 * one-argument constructor builds a second Dialog styled with R.style.Dialog, and create hands out
 * that one. With a theme, the layout goes into this dialog and create returns this.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrora.xth.R;

public class MyDialog extends Dialog {
	
	/**
	 * create returns this field; it starts as this dialog and the one-argument constructor swaps
	 * it for the inner one.
	 */
	private Dialog dialog = this;
	
	LinearLayout t_content = null;
	
	public MyDialog(Activity context) {
		super(context);
		Dialog t_dialog = new Dialog(context, R.style.Dialog);
		t_content = new LinearLayout(context);
		t_content.setVerticalGravity(1);
		t_content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		t_content.setGravity(Gravity.CENTER);
		t_dialog.setContentView(t_content);
		dialog = t_dialog;
	}

	public MyDialog(Activity context, int theme) {
		super(context, theme);
		// With a theme given, this dialog itself is returned and holds the content layout.
		t_content = new LinearLayout(context);
		t_content.setGravity(Gravity.CENTER);
		setContentView(t_content);
	}

	/**
	 * The type argument is not read, so every call returns the same dialog.
	 */
	public Dialog create(String type) {
		return dialog;
	}

	public interface OnDialogButtonClickListener {
		public static final int BUTTON_LEFT = 0;
		public static final int BUTTON_RIGHT = 1;

		public void onDialogButtonClick(Activity paramActivity,
				Dialog paramDialog, int paramInt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
	}

	public MyDialog setView(View customView, String customType,
			ViewGroup.LayoutParams params) {
		if (customView != null) {
			// Only the "CustomDialog" type adds the view and replaces the layout params; otherwise
			// nothing changes, and this is still returned for chaining.
			if ("CustomDialog".equals(customType)) {
				LinearLayout tmp = t_content;
				tmp.setLayoutParams(params);
				tmp.addView(customView);
			}
		}
		return this;
	}
}
