package com.peldelia.emp.client.manager.context;

import java.util.HashMap;

/**
 * 主页面上下文对象
 */
public class Context {

	HashMap context = null;

	public Context() {
		context = new HashMap();
	}

	/**
	 * @param key
	 * @return 键对应值的字符串形式，不存在时返回null
	 */
	public String get(String key) {
		// A key holding a null value reads the same as a missing key. Any stored object is
		// returned through toString.
		Object o = context.get(key);
		return o != null ? o.toString() : null;
	}

	/**
	 * 移除指定键
	 * 
	 * @param key
	 */
	public void remove(String key) {
		context.remove(key);
	}

	/**
	 * 设置指定键的值
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		context.put(key, value);
	}

}
