/*
 * Declares what a page model must offer for the Android view it stands for: the model holds its
 * activity context and its container parent, builds and renders its view, and reads or sets its
 * value and style through string getters and setters.
 */
package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;

/**
 * A model backed by a native Android view: it creates and renders its view and exposes the common
 * style properties (all values as strings, as JS passes them).
 */
public interface INativeUIModel extends IModel {

	/**
	 * Builds the view and hands it to setNativeWidget; NativeImage's render then uses that view,
	 * so creatUi has to run before render.
	 */
	public void creatUi();

	public void render();

	public View getNativeWidget();

	public void setNativeWidget(View nativeWidget);

	public void setLayoutParams(ViewGroup.LayoutParams layoutParams);

	public BaseActivity getContext();

	public void setContext(BaseActivity context);

	public BaseContainerUIModel getParent();

	public void setParent(BaseContainerUIModel parent);

	/**
	 * Implementations may give out something other than the text shown, as NativeEncryptInputText
	 * returns the typed text encrypted.
	 */
	public String getValue();

	public void setValue(String value);

	public String getBackgroundColor();

	public void setBackgroundColor(String value);

	public void setBackground();

	public void getDisplay();

	public void setDisplay(String value);

	public String getVisibility();

	public void setVisibility(String value);

	public String getOpacity();

	public void setOpacity(String value);

	public String getWidth();

	public void setWidth(String width);

	public String getHeight();

	public void setHeight(String height);

	public String getMarginTop();

	public void setMarginTop(String value);

	public String getMarginBottom();

	public void setMarginBottom(String value);

	public String getMarginLeft();

	public void setMarginLeft(String value);

	public String getMarginRight();

	public void setMarginRight(String value);

	public String getPaddingTop();

	public void setPaddingTop(String value);

	public String getPaddingBottom();

	public void setPaddingBottom(String value);

	public String getPaddingLeft();

	public void setPaddingLeft(String value);

	public String getPaddingRight();

	public void setPaddingRight(String value);

}
