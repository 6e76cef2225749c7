package com.peldelia.emp.client.core.nativemodel.baseui;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

/**
 * Image model: value is the image path or http url, loaded into an EmpImageView through the
 * IImageCache; scalable "true" turns on the view's drag and pinch zoom.
 */
public class NativeImage extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = -6530283716512208731L;

	private EmpImageView imageView = null;

	public NativeImage(BaseActivity context) {
		super(context);
		setType("emp-image");
	}

	@Override
	public void creatUi() {
		// setScalable and setValue use imageView, so creatUi has to run before either of them.
		imageView = new EmpImageView(context, this);
		setNativeWidget(imageView);
	}

	/**
	 * scalable is applied after super.render, so the view's own zoom handling replaces a gesture
	 * listener that addEvent set; the view then reports taps and long presses as clicks itself.
	 */
	@Override
	public void render() {
		super.render();
		setScalable(getFinalProperty("scalable"));
		// value is read with getProperty here, while scalable is read with getFinalProperty.
		setValue(getProperty("value"));
	}

	/**
	 * "true" makes the view its own touch listener with zoom on; swipe and press events added
	 * later through addEvent replace that listener. Any other value only turns zoom off.
	 */
	public void setScalable(String scalable) {
		// null leaves both the zoom and the stored property as they were.
		if (scalable != null) {
			if ("true".equals(scalable)) {
				imageView.setScalable(true);
				imageView.setOnTouchListener(imageView);
			} else {
				imageView.setScalable(false);
			}
			setProperty("scalable", scalable);
		}
	}

	/**
	 * 设置图片路径
	 * @param value 本地路径或网络地址
	 */
	@Override
	public void setValue(String value) {
		// Only a non-empty value is loaded and stored; an empty one blanks the view but keeps the
		// stored property and model value.
		if (!Tools.isStrEmpty(value)) {
			ImageUtil.getIImageCache().loadImage(imageView, value, R.drawable.nofound);
			setProperty("value", value);
			super.setValue(value);
		} else {
			// No picture, not the one shown before (a list row without its field).
			imageView.setImageDrawable(null);
		}
	}

}
