/*
 * Creates a new script engine on each call. Only the Rhino type is supported, and any other type
 * number throws.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.manager.AppManager;

/**
 * 脚本引擎工厂，每次调用返回一个新引擎。类型2为Rhino引擎；JNI引擎(core.JavascriptEngine)所需的本地库不存在，不在此创建。
 */
public class JavascriptEngineFactory {

	public static final int RHINO = 2;

	public static IJavascriptEngine getInstance(int type) {
		if (type == RHINO) {
			return new RhinoJavascriptEngine(AppManager.getApp());
		}
		// Any type other than RHINO (2) fails fast with IllegalArgumentException instead of
		// returning null.
		throw new IllegalArgumentException("no javascript engine of type " + type);
	}
}
