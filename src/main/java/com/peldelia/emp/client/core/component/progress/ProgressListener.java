/*
 * Holds shared state and routes events between a background task and the UI. A worker records
 * progress or an error through pushProcess and pushFailure. These store the code and text in
 * fields, then raise onProcess or onFailure. Those events go to the ListenerResponser when one is
 * set. Without one, failure and completion become Android messages that carry the runner through
 * androiHandler. sendAndroidMsg also lets a worker post any message code, as Converter does with
 * the document URL.
 */
package com.peldelia.emp.client.core.component.progress;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.debug.Log;

/**
 * @功能描述：进度监听器
 */
public class ProgressListener {
	private int current;
	private int total;
	private String info;
	private boolean scale = false;
	private String errCode;
	
	private BaseActivity context;
	private ListenerResponser responser;
	
	/**
	 * Target for every message; when null, sendAndroidMsg does nothing.
	 */
	private Handler androiHandler;
	/**
	 * Passed as the message object on completion and failure when no responser is set.
	 */
	private Runnable runner;
	
	/**
	 * @功能描述：获取后台处理的Handler
	 * @return
	 */
	public Handler getAndroiHandler() {
		return androiHandler;
	}

	public BaseActivity getContext() {
		return context;
	}
	
	/**
	 * @功能描述：获取当前的定位
	 * @return
	 */
	public int getCurrent() {
		return current;
	}
	
	public String getErrCode() {
		return errCode;
	}
	
	public String getInfo() {
		return info;
	}
	
	public ListenerResponser getResponser() {
		return responser;
	}
	
	public Runnable getRunner() {
		return runner;
	}
	/**
	 * @功能描述：获取总记录数
	 * @return
	 */
	public int getTotal() {
		return total;
	}
	
	public boolean isScale() {
		return scale;
	}

	public void onComplete(Object obj) {
		if (responser != null) {
			responser.onComplete(obj);
		} else {
			// Without a responser, completion is sent as HANDLE_MESSAGE_COMPLETED with the runner,
			// and obj is not passed on.
			sendAndroidMsg(Constants.HANDLE_MESSAGE_COMPLETED, this.runner);
		}
	}
	
	public void onFailure(Object obj) {
		if (responser != null) {
			responser.onFailure(obj);
		} else {
			sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR, this.runner);
		}
	}
	
	/**
	 * Progress has no message fallback; without a responser it is only recorded in the fields.
	 */
	public void onProcess(Object obj) {
		if (responser != null) {
			responser.onProcess(obj);
		}
	}
	
	public void pushFailure(String info, Object obj) {
		// On this path the error code is reset to an empty string.
		pushFailure("", info, obj);
	}
	
	public void pushFailure(String errCode, String info, Object obj) {
		// Code and text are stored before the event fires, so the receiver can read them through
		// getErrCode and getInfo.
		this.errCode = errCode;
		this.info = info;
		onFailure(obj);
	}

	/**
	 * 推送处理进度
	 * @param current
	 * @param info
	 * @param obj
	 */
	public void pushProcess(int current, String info, Object obj) {
		this.current = current;
		this.info = info;
		onProcess(obj);
	}
	/**
	 * @功能描述：发送Android消息，消息对象为runner
	 * @param what
	 */
	public void sendAndroidMsg(int what) {
		sendAndroidMsg(what, this.runner);
	}
	/**
	 * @功能描述：通过androiHandler发送Android消息
	 * @param what
	 * @param obj
	 */
	public void sendAndroidMsg(int what, Object obj) {
		if (androiHandler != null) {
			Message msg = androiHandler.obtainMessage(what, obj);
			// A message that cannot be queued is only logged, not reported to the caller.
			if (!androiHandler.sendMessage(msg)) {
				Log.e("ProgressListener", "手机操作系统推送消息失败");
			}	
		}
	}
	
	/**
	 * @功能描述：设置后台处理
	 * @param androiHandler
	 */
	public void setAndroiHandler(Handler androiHandler) {
		this.androiHandler = androiHandler;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}
	/**
	 * @功能描述：设置当前的记录的定位
	 * @param current
	 */
	public void setCurrent(int current) {
		this.current = current;
	}
	
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public void setResponser(ListenerResponser responser) {
		this.responser = responser;
	}
	
	public void setRunner(Runnable runner) {
		this.runner = runner;
	}	
	
	public void setScale(boolean scale) {
		this.scale = scale;
	}
	
	/**
	 * @功能描述：设置总记录数
	 * @param total
	 */
	public void setTotal(int total) {
		this.total = total;
	}
}
