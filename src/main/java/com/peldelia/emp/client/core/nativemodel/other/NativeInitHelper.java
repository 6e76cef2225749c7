package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.Map;

/**
 * Brings NativeInit's results from its worker threads to the page on the UI thread. A message
 * holds a Map with "function" (the event, called as modelId + function), "params" ("[]", "" or
 * "true"/"false") and, optionally, "data" (a JSON array text). A "true"/"false" result is passed
 * as a boolean followed by the data; other params are passed as they are.
 */
public class NativeInitHelper extends Handler {

	private NativeInit nativeInit;

	public NativeInitHelper(NativeInit nativeInit) {
		// Bound to the main looper, so handleMessage always runs on the UI thread, whichever
		// worker thread posts the message.
		super(Looper.getMainLooper());
		this.nativeInit = nativeInit;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		Map<String, Object> result = (Map<String, Object>) msg.obj;
		String function = (String) result.get("function");
		String params = (String) result.get("params");
		String data = (String) result.get("data");

		String args = params;
		// Only the exact texts "true" and "false" are turned into a boolean; "[]", "" and any
		// other params reach the callback unchanged, and their data is not passed.
		if ("true".equals(params) || "false".equals(params)) {
			if (data == null) {
				args = EventManager.getArgs(Boolean.valueOf(params));
			} else {
				args = EventManager.getArgs(Boolean.valueOf(params), JSON.parse(data));
			}
		}
		EventManager.callBack(nativeInit.getContext(), nativeInit.getModelId() + function, args);
	}
}
