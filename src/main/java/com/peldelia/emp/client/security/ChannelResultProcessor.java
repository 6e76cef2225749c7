/*
 * Base for consumers of channel results. complete and pushError fill the processor's single
 * ChannelResult and then call the subclass's callbackChannelResult, which reads it. That result
 * object is reused, so each call overwrites the previous code, info, flag and data.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

/**
 * 处理客户端加密回调，抽象出来，给外部程序去实现
 */
public abstract class ChannelResultProcessor {

	protected ProgressListener listener;
	protected ChannelResult result;

	public ChannelResultProcessor(ProgressListener listener) {
		this.result = new ChannelResult();
		this.listener = listener;
	}

	private void doIt(boolean completed, String channelCode, String channelInfo, byte[] data) {
		result.setChannelCode(channelCode);
		result.setChannelInfo(channelInfo);
		result.setCompleted(completed);
		result.setData(data);
		// An exception from the subclass is logged and sent to the listener as
		// CHANNEL_RESULT_ERROR instead of propagating to the caller.
		try {
			callbackChannelResult();
		} catch (Exception e1) {
			Log.e(ChannelResultProcessor.class.getSimpleName(), "应用处理服务响应发送异常", e1);
			listener.sendAndroidMsg(Constants.CHANNEL_RESULT_ERROR);
		}
	}

	public abstract void callbackChannelResult() throws Exception;

	/**
	 * 以成功结果回调
	 * 
	 * @param data
	 */
	public void complete(byte[] data) {
		doIt(true, null, null, data);
	}

	/**
	 * 记录错误并以失败结果回调
	 * 
	 * @param channelCode
	 * @param channelInfo
	 * @param t
	 */
	public void pushError(String channelCode, String channelInfo, Throwable t) {
		Log.e(ChannelResultProcessor.class.getSimpleName(), "[" + channelCode + "]" + channelInfo, t);
		doIt(false, channelCode, channelInfo, null);
		// Sent after the subclass callback has run; if that callback threw, the listener gets
		// CHANNEL_RESULT_ERROR twice.
		listener.sendAndroidMsg(Constants.CHANNEL_RESULT_ERROR);
	}
}
