/*
 * Lets the native engine call back into Java with an action name and two string arguments, and get
 * a string result.
 */
package com.peldelia.emp.client.core.javascriptEngine;

/**
 * JNI引擎回调Java的接口
 */
public interface IJavscriptCallBack {

	String callBack(String action, String args, String args2);
}
