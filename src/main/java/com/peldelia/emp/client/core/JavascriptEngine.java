/*
 * JNI bridge to a native script engine: one isolate is fetched when the class loads and shared by
 * every instance, and each instance owns a context created in it. Scripts run through runScript,
 * and calls from script back into Java arrive at callback, which forwards to the registered
 * IJavscriptCallBack. In debug mode writeLog turns a script error into a Utils.showErrorMsg call
 * run in the same context.
 */
package com.peldelia.emp.client.core;

import com.peldelia.emp.client.core.javascriptEngine.IJavscriptCallBack;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;

public class JavascriptEngine {

	/**
	 * Native handle of this instance's context.
	 */
	private long cxt;
	IJavscriptCallBack callBack = null;
	static long isolate = getIsolate();
	private native long create();

	private native void dispose(long cxt);

	private native void enter(long cxt);

	private native void exit(long cxt);

	private native long createasync(long isolate);

	private native long disposeasync(long isolate, long cxt);

	private native String runasync(long isolate, long cxt, String script);

	private native String run(long cxt, String script);

	private static native long getIsolate();

	/**
	 * Always returns a string to the native side: {} when no callback is set, when it returns null
	 * or when it throws; throwables are only logged.
	 */
	public String callback(String action, String args, String args2) {
		try {
			if (callBack != null) {
				String ret = callBack.callBack(action, args, args2);
				if (ret == null) {
					ret = "{}";
				}
				return ret;
			}
		} catch (Throwable e) {
			if (Log.isError())
				Log.e("error", e.getMessage());
		}
		return "{}";

	}

	/**
	 * Escapes double quotes in msg and src so they fit inside the quoted script literal; for
	 * example a "b" becomes a \"b\". Returns an empty string whether or not debug mode is on.
	 */
	public String writeLog(String errorMsg, String errorSrc, String errorLine) {
		if (GlobalManager.isDebugMode) {
			String msg = errorMsg.replaceAll("\"", "\\\\\"");
			String src = errorSrc.replaceAll("\"", "\\\\\"");
			String currAppId = AppManager.getCurrentAppId();
			String url = GlobalManager.currUrl;
			String action = "http://"
					+ ConfigManager.getClientConfig().getDebugServerUrl()
					+ "/jsError";
			String enableStr = ConfigManager.getClientConfig()
					.getJsDebugEnable();
			StringBuilder sb = new StringBuilder();
			sb.append("Utils.showErrorMsg(");
			sb.append("{").append("msg:\"").append(msg).append("\",");
			sb.append("line:\"").append(errorLine).append("\",");
			sb.append("isJsDebug:\"").append(enableStr).append("\",");
			sb.append("action:\"").append(action).append("\",");
			sb.append("src:\"").append(src).append("\",");
			sb.append("currAppId:\"").append(currAppId).append("\",");
			sb.append("url:\"").append(url).append("\"");
			sb.append("}");
			sb.append(");");
			this.runScript(sb.toString());
		}
		return "";
	}

	/**
	 * The callback is cleared first, then the context is freed in the shared isolate.
	 */
	public void dispose() {
		this.callBack = null;
		disposeasync(isolate, cxt);

	}

	public void exit() {
		exit(cxt);
	}

	public JavascriptEngine() {
		cxt = createasync(isolate);
	}

	public IJavscriptCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(IJavscriptCallBack callBack) {
		this.callBack = callBack;
	}

	public String runScript(String script) {
		return runasync(isolate, cxt, script);
	}
}
