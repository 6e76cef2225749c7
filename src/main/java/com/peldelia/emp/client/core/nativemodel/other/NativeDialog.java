/*
 * Script widget that builds a dialog from a JSON view description and shows or closes it on
 * request. The "view" property is read into viewModel at construction and again in render and
 * dialogBase. show calls dialogBase, which renders that JSON through context.createUIModel and
 * places the result in a MyDialog. d keeps only the dialog last shown, and close acts on it.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;

public class NativeDialog extends BaseWidgetModel {

	private static final long serialVersionUID = -2805676131094928196L;

	private Dialog d = null;

	private String dialogType;

	private String viewModel;

	private boolean canceledOnTouchOutside = false;

	public NativeDialog(BaseActivity context) {
		super(context);
		setType("emp-dialog");
		setView(getFinalProperty("view"));
	}

	/**
	 * Returns null when viewModel is not valid JSON, after printing the stack trace. The model is
	 * rendered at match-parent size before its native widget is taken.
	 */
	private View createView() {
		JSONObject obj;
		View view = null;
		try {
			obj = JSONObject.parseObject(viewModel);
			INativeUIModel uiModel = context.createUIModel(obj);
			uiModel.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			uiModel.render();
			view = uiModel.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public void close() {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding the keyboard fails when nothing has focus; the finally block still dismisses
			// the dialog, if show has made one.
			imm.hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception e) {

		} finally {
			if (d != null) {
				d.dismiss();
			}
		}

	}

	public void dialogBase() {
		// The one-argument MyDialog constructor is used, so create returns its inner dialog built
		// with R.style.Dialog.
		MyDialog customDialog = new MyDialog(context);
		setView(getFinalProperty("view"));
		// A missing property keeps the current value, which starts false.
		setCanceledOnTouchOutside(getFinalProperty("canceledOnTouchOutside")); // 默认点击屏幕不消失
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		View view = createView();

		if (canceledOnTouchOutside) {

		}

		// Only the "CustomDialog" type places the view; any other type shows the empty content
		// layout.
		if ("CustomDialog".equals(dialogType)) {
			customDialog.setView(view, "CustomDialog", layoutParams);
		}
		// Each show replaces d, so close dismisses only the newest dialog.
		d = customDialog.create(dialogType);
		d.setCanceledOnTouchOutside(canceledOnTouchOutside); // 默认点击屏幕不消失
		d.show();
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void render() {
		super.render();
		setView(getFinalProperty("view"));
	}

	/**
	 * 设置点击对话框以外的区域对话框消失
	 * 
	 * @param value
	 */
	public void setCanceledOnTouchOutside(String value) {
		if (value != null) {
			canceledOnTouchOutside = Boolean.parseBoolean(value);
		}
	}

	/**
	 * 设置对话框类型
	 * 
	 * @param dialogType
	 */

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	@Override
	public void setValue(String value) {

	}

	public void setView(String property) {
		this.viewModel = property;
	}

	/**
	 * 触发原生对话框
	 */
	public void show() {
		dialogBase();
	}

}
