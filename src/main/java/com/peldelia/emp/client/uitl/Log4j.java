/*
 * Forwards messages to debug.Log at debug level, under the fixed tag or under the caller's tag. A
 * Throwable is logged as its full stack trace.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

/**
 * 调试日志，交给debug.Log按日志级别记录
 */
public class Log4j {

	private static final String TAG = "Log4j";

	/**
	 * 输出调试信息，异常输出其堆栈
	 * 
	 * @param msg
	 */
	public static void debug(Object msg) {
		if (msg instanceof Throwable) {
			Log.d(TAG, android.util.Log.getStackTraceString((Throwable) msg));
		} else {
			// A null message is logged as "null".
			Log.d(TAG, String.valueOf(msg));
		}
	}

	/**
	 * 输出调试信息
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
