/*
 * Hands a string to a Handler from a fresh thread. send starts a thread whose run puts the data in
 * a Message bundle under the "msg" key, and recv reads it back on the receiving side.
 */
package com.peldelia.emp.client.uitl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * <p>Title: BundleInfo</p>
 * <p>Description: BundleInfo</p>
 */
public class BundleInfo extends Thread {
	private static String KEY_MSG = "msg";
	private Handler mHandler;
	String mData;

	private BundleInfo(Handler handler, String data) {
		mHandler = handler;
		mData = data;
	}

	/**
	 * 获取消息的字符串数据
	 * @param msg
	 * @return
	 */
	public static String recv(Message msg) {
		Bundle b = msg.getData();
		return b.getString(KEY_MSG);
	}

	/**
	 * 发送消息
	 */
	private void send () {
		Bundle b = new Bundle();
		b.putString(KEY_MSG, mData);
		Message msg = new Message();
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * 发送消息
	 * @param handler
	 * @param data
	 */
	public static void send (Handler handler, String data) {
		BundleInfo info = new BundleInfo(handler, data);
		// Each call starts its own thread, so the order in which messages arrive is not fixed.
		info.start();
	}

	@Override
	public void run () {
		send();
	}

}
