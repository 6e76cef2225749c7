package com.peldelia.emp.client.security;

import com.peldelia.emp.client.debug.Log;

/**
 * 报文通道处理结果
 */
public class ChannelResult {
	/**
	 * On error results this stays false and data is null, while channelCode and channelInfo
	 * describe the failure. On success, code and info are null.
	 */
	private boolean completed = false;

	private String channelCode;

	private String channelInfo;

	private byte[] data;

	/**
	 * @return 通道结果码
	 */
	public String getChannelCode() {
		return channelCode;
	}

	/**
	 * @return 通道结果信息
	 */
	public String getChannelInfo() {
		return channelInfo;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @param charsetName
	 * @return 按指定字符集转换的报文，转换失败时返回空串
	 */
	public String getDataString(String charsetName) {
		// Null data, as on every error result, makes the String constructor throw, so "" is
		// returned. An unknown charset name also gives "".
		String result;
		try {
			result = new String(data, charsetName);
		} catch (Exception e) {
			result = "";
			Log.e("ChannelResult", "报文字符串转换错", e);
		}
		return result;
	}

	/**
	 * @return 是否已经完成
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * 设置通道结果码
	 * 
	 * @param channelCode
	 */
	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	/**
	 * 设置通道结果信息
	 * 
	 * @param channelInfo
	 */
	public void setChannelInfo(String channelInfo) {
		this.channelInfo = channelInfo;
	}

	/**
	 * 设置已经完成
	 * 
	 * @param completed
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		// The array is stored without copying.
		this.data = data;
	}
}
