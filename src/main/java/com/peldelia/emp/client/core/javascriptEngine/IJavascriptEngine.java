/*
 * Defines a page script engine. evaluate runs script from a stream or a string, bind exposes a
 * page's EmpBridge to scripts, and dispose ends the engine's use.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.InputStream;

/**
 * 页面脚本引擎：执行脚本，并把页面的EmpBridge绑定为JS全局对象empBridge
 */
public interface IJavascriptEngine {

	void evaluate(InputStream source);

	void evaluate(String source);

	void bind(BaseActivity activity);

	void dispose();
}
