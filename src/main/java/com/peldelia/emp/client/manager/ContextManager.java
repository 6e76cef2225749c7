/*
 * Keeps one Context per app id, created on the first request and kept for the life of the process,
 * plus a client-wide Context that stays null until init is called on an instance.
 */
package com.peldelia.emp.client.manager;

import com.peldelia.emp.client.manager.context.Context;

import java.util.HashMap;

/**
 * 客户端上下文管理类
 * 
 * 
 */
public class ContextManager {
	private static HashMap<String, Context> appContexts = new HashMap<String, Context>();
	private static Context clientContext = null;

	/**
	 * 根据应用ID获取对应应用的上下文，如果没有，新建
	 * 
	 * @param appId
	 * @return
	 */
	public static Context getAppContext(String appId) {
		Context context = appContexts.get(appId);
		if (context == null) {
			context = new Context();
			appContexts.put(appId, context);
		}
		return context;
	}

	public static Context getClientContext() {
		return clientContext;
	}

	public void init() {
		clientContext = new Context();
	}

}
