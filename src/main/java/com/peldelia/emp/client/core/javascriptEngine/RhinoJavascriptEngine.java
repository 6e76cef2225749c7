/*
 * Runs page scripts in Rhino through one JsContext per engine, built from the app's assets. Both
 * evaluate methods catch RuntimeException and hand it to reportError, so a script error never
 * reaches the caller. That method logs the error and, in debug mode, calls the page's
 * Utils.showErrorMsg through this same engine. After dispose sets its flag, evaluate does nothing.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.JsContext;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

import org.mozilla.javascript.RhinoException;

/**
 * Rhino引擎：每个引擎一个JsContext作用域
 */
public class RhinoJavascriptEngine implements IJavascriptEngine {

	private final JsContext jsContext;
	/**
	 * Set only by dispose and never cleared, so a disposed engine stays silent for good.
	 */
	private boolean disposed = false;

	public RhinoJavascriptEngine(App app) {
		jsContext = new JsContext(app.getAssets(), app);
	}

	@Override
	public void evaluate(InputStream source) {
		if (disposed) {
			return;
		}
		try {
			jsContext.evaluate(source);
		} catch (RuntimeException e) {
			reportError(e);
		}
	}

	@Override
	public void evaluate(String source) {
		if (disposed) {
			return;
		}
		try {
			jsContext.evaluateJsStr(source);
		} catch (RuntimeException e) {
			reportError(e);
		}
	}

	/**
	 * 脚本错误写日志；调试模式下交给页面的Utils.showErrorMsg，同JNI引擎的writeLog
	 */
	private void reportError(RuntimeException e) {
		// Unwraps one level so the RhinoException inside a wrapping exception is logged and
		// reported. String.valueOf keeps a null message as the text "null".
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		Log.e("javascript", String.valueOf(cause.getMessage()));
		// Outside debug mode, or for a non-Rhino error, only the log line is written.
		if (!GlobalManager.isDebugMode || !(cause instanceof RhinoException)) {
			return;
		}
		RhinoException error = (RhinoException) cause;
		JSONObject info = new JSONObject();
		info.put("msg", error.details());
		info.put("line", String.valueOf(error.lineNumber()));
		info.put("isJsDebug", ConfigManager.getClientConfig().getJsDebugEnable());
		info.put("action", "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/jsError");
		info.put("src", error.sourceName());
		info.put("currAppId", AppManager.getCurrentAppId());
		info.put("url", GlobalManager.currUrl);
		// The info object goes in as a JSON literal, which is a valid JS object argument.
		// toJSONString escapes any quotes in msg and src.
		evaluate("Utils.showErrorMsg(" + info.toJSONString() + ");");
	}

	@Override
	public void bind(BaseActivity activity) {
		jsContext.define("empBridge", new EmpBridge(activity));
	}

	/**
	 * 页面销毁后不再执行脚本；EmpBridge仍由页面释放
	 */
	@Override
	public void dispose() {
		// Only evaluation stops. bind and the JsContext are not affected.
		disposed = true;
	}
}
