/*
 * Provides a camera widget model: creatUi initialises CameraManager and wraps a CameraView, and
 * the other methods cast the native widget back to CameraView and pass calls to it, so creatUi
 * must run before them. takePicture makes up a file name when given an empty path, and both zoom
 * methods drop values above 100.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.camera;

import android.annotation.SuppressLint;
import android.view.Gravity;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativeui.CameraManager;
import com.peldelia.emp.client.core.nativeui.CameraView;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeCamera extends BaseWidgetModel implements INativeUIModel {
	/** 水平对齐，默认居中对齐 */
	public int default_hAlign = Gravity.CENTER;

	/** 垂直对齐，默认居中对齐 */
	public int default_vAlign = Gravity.CENTER_VERTICAL;
    
	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	@SuppressLint("SimpleDateFormat")
	private String createFileName() {
		String files = ResourceManager.getResourcePathFormRes("sd://DCIM/EMP/");
		File f = new File(files);
		if (!f.exists()) {
			f.mkdirs();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "sd://DCIM/EMP/IMG_" + dateFormat.format(new Date()) + ".jpg";
	}

	/**
	 * 组件模型类，对应的原生组件对象是CameraView
	 * @param context
	 */
	public NativeCamera(BaseActivity context) {
		super(context);
		setType("emp-camera");
	}

	/**
	 * 关闭摄像头
	 * @param json
	 */
	public void close(String json) {
		CameraView cameraView = (CameraView)this.getNativeWidget();
		cameraView.close();
	}

	/**
	 * 创建camera view
	 */
	public void creatUi() {
		// CameraManager is initialised with the context before the CameraView is built, and the
		// view is given the model id.
		CameraManager.init(this.getContext());
		CameraView cameraView=new CameraView(this.context, this.getModelId());
		this.setNativeWidget(cameraView);
	}

	/**
	 * take picture
	 * @param filePath
	 */
	public void takePicture(String filePath) {
		// Only an empty string triggers a generated name; any other path is passed through
		// unchanged.
		if(filePath.equals("")) {
			filePath = createFileName();
		}
		CameraView cameraView = (CameraView)this.getNativeWidget();
		cameraView.takePicture(filePath);
	}

	/**
	 * 放大
	 * @param cameraZoom
	 */
	public void zoomIn(String cameraZoom) {
		float realZoom = Float.parseFloat(cameraZoom);
		// The string is parsed only for this bound check, so "150" is ignored while "50" is passed
		// on as the original text; a non-numeric string throws NumberFormatException.
		if (realZoom <= 100) {
			CameraView cameraView = (CameraView)this.getNativeWidget();
			cameraView.zoomIn(cameraZoom);
		}
	}

	/**
	 * 缩小
	 * @param cameraZoom
	 */
	public void zoomOut(String cameraZoom) {
		float realZoom = Float.parseFloat(cameraZoom);
		if (realZoom <= 100) {
			CameraView cameraView = (CameraView)this.getNativeWidget();
			cameraView.zoomOut(cameraZoom);
		}
	}
}
