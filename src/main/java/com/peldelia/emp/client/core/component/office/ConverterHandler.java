/*
 * Starts the document URL request and opens the document page once the URL arrives. requestHtmlUrl
 * checks the file ID and launches a Converter thread with this handler's listener. When that
 * thread posts GET_DOC_HTML_URL_OK through the listener, handleMessage puts the URL into an Intent
 * as NextUrl, starts the configured view Activity and marks the listener complete. The listener's
 * Android handler must be this handler for the message to come back here.
 */
package com.peldelia.emp.client.core.component.office;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.Tools;

/**
 * @功能描述：负责处理文档转换返回地址后的回调函数
 */
public class ConverterHandler extends Handler {
	/**
	 * Message code for a fetched document URL; Converter sends it, and handleMessage acts only on
	 * it.
	 */
	public static final int GET_DOC_HTML_URL_OK = 1000;
	private ProgressListener listener;
	private String viewActivityName;

	/**
	 * @功能描述：获取进度监听器
	 * @return 返回获取转换成功地址之后的执行传递的回调函数
	 */
	public ProgressListener getListener() {
		return listener;
	}

	/**
	 * @功能描述：获取视图展现的ActivityName
	 * @return 文档展现的Activity
	 */
	public String getViewActivityName() {
		return viewActivityName;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (GET_DOC_HTML_URL_OK == msg.what) {
			String url = (String) msg.obj;
			Intent intent = new Intent();
			intent.putExtra("NextUrl", url);
			// The Activity is resolved by class name within the application context, so
			// viewActivityName must be a full class name.
			intent.setClassName(listener.getContext().getApplicationContext(), viewActivityName);
			listener.pushProcess(0, "正在跳转文档页面", null);
			listener.getContext().startActivity(intent);
			// Completion is reported after startActivity returns, with no result object.
			listener.onComplete(null);
		}
	}

	/**
	 * @功能描述：请求进行文档的转换
	 * @param fileId
	 *            文件ID
	 */
	public void requestHtmlUrl(String fileId) {
		// An empty ID fails at once on the caller's thread with code cov001, before any thread
		// starts.
		if (Tools.isStrEmpty(fileId)) {
			throw new EmpException("cov001", "文件Id为空");
		}
		// 开始新线程请求服务端，获取文档地址
		Converter converterThread = new Converter();
		converterThread.setListener(listener);
		converterThread.setFileId(fileId);
		// Returns at once; the result arrives later as a message.
		converterThread.start();
	}

	/**
	 * @功能描述：设置进度监听器
	 * @param listener
	 * 			获取转换成功地址之后的执行传递的回调函数
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * @功能描述：设置视图展现的ActivityName
	 * @param classname
	 * 		文档展现的Activity
	 */
	public void setViewActivityName(String classname) {
		this.viewActivityName = classname;
	}
}
