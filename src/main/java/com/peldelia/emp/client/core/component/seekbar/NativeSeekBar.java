/*
 * Wraps a SeekBarView as a page component of type emp-seekbar. The constructor gives it a default
 * width of 360 and a line height of 5, both in dip. creatUi then reads each page property with
 * getFinalProperty and passes it to a setter. Each setter converts the string and forwards it to
 * the view, and leaves the current value untouched when the property is null. render attaches a
 * listener that turns each progress change on release into a callback named after the model ID
 * plus onChange, with the old and new values as Integers.
 */
package com.peldelia.emp.client.core.component.seekbar;

import android.util.Log;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSeekBar extends NativePanel implements INativeUIModel {
	private static final long serialVersionUID = 794728074297835477L;
	private SeekBarView sbv;
	public NativeSeekBar(BaseActivity context) {
		super(context);
		setType("emp-seekbar");
		sbv = new SeekBarView(context);
		setWidth("360");
		// Defaults are applied before any property is read, so a missing property keeps them.
		this.setLineHeight("5");
	}

	@Override
	public void creatUi() {
		super.creatUi();
		// The view is registered as the native widget before the properties are applied to it.
		setNativeWidget(sbv);
		// setWidth subtracts the thumb diameter using the radius the thumb has at this point,
		// because thumbRadius is applied a few lines later.
		setWidth(getFinalProperty("width"));
		setOnColor(getFinalProperty("onColor"));
		setOffColor(getFinalProperty("offColor"));
		setThumbColor(getFinalProperty("thumbColor"));
		setThumbBorderColor(getFinalProperty("thumbBorderColor"));
		setThumbRadius(getFinalProperty("thumbRadius"));
		setLineHeight(getFinalProperty("lineHeight"));
		// Progress is set after min and max, so it is clamped against the page's own bounds.
		setMin(getFinalProperty("minValue"));
		setMax(getFinalProperty("maxValue"));
		setProgress(getFinalProperty("progress"));
		setHint(getFinalProperty("isHint"));
		setHintColor(getFinalProperty("color"));
		setHintSize(getFinalProperty("size"));
		setStepLength(getFinalProperty("step"));
	}
	@Override
	public void render() {
		super.render();
		sbv.setProgressChangeListener(new SeekBarView.onProgressChangeListener() {
			
			@Override
			public void onUpdateProgress(int oldProgress, int newProgress) {
				// Progress values reach the page as whole numbers, already truncated by the view.
				EventManager.callBack(getContext(), getModelId()+"onChange",Integer.valueOf(oldProgress),Integer.valueOf(newProgress));
			}
		});
	}
	public void setHint(String param) {
		if(param != null){
			// Any non-null value other than the exact string true turns the hint off.
			if("true".equals(param)){
				sbv.setHint(true);
			}else{
				sbv.setHint(false);
			}
		}
	}
	public void setHintColor(String param) {
		if(param != null){
			sbv.setHintColor(param);
		}
	}
	public void setHintSize(String param) {
		if(param != null){
			// Text size is given in dip and converted to pixels for the hint paint.
			int size = Tools.dip2px(context,param);
			sbv.setHintSize(size);
		}
	}
	public void setLineHeight(String param) {
		if(param != null){
			int height = Tools.dip2px(context,param);
			// Converted to pixels here, then passed on as a string because the view's setter
			// parses it as an int.
			sbv.setLineHeight(""+height);
		}
	}
	public void setMax(String param) {
		if(param != null){
			// Bounds must be integer strings: a value such as 10.5 makes parseInt throw, while
			// progress and step accept decimals.
			sbv.setMax(Integer.parseInt(param));
		}
	}
	public void setMin(String param) {
		if(param != null){
			sbv.setMin(Integer.parseInt(param));
		}
		
	}
	public void setOffColor(String param) {
		if(param != null){
			sbv.setOffColor(param);
		}
		
	}
	public void setOnColor(String param) {
		if(param != null){
			sbv.setOnColor(param);
		}
		
	}
	public void setProgress(String param) {
		if(param != null){
			sbv.setProgress(Float.parseFloat(param));
		}
		
	}
	public void setStepLength(String param) {
		if(param != null){
			sbv.setStepLength(Float.parseFloat(param));
		}
		
	}
	public void setThumbBorderColor(String param) {
		if(param != null){
			sbv.setThumbBorderColor(param);
		}
		
	}
	public void setThumbColor(String param) {
		if(param != null){
			sbv.setThumbColor(param);
		}
		
	}
	public void setThumbRadius(String param) {
		if(param != null){
			sbv.setThumbRadius(param);
		}
		
	}
	@Override
	public void setWidth(String param) {
		if(param != null){
			// A width of 100% is treated as 360 dip.
			if("100%".equals(param)){
				param = "360";
			}
			Log.i("sujz==",param);
			int width = Tools.dip2px(context,param);
			Log.i("sujzddd",""+width);
			// The line gets the width minus the thumb diameter so half the thumb can sit past each
			// end; e.g. a width that converts to 720 px with radius 10 leaves a 700 px line.
			sbv.getLineView().setLineWidth(width-sbv.getThumbView().getRadius()*2);
		}
		
	}
}
