/*
 * Holds string values under string keys in a HashMap; get returns the stored value's text, or null
 * when the key is absent.
 */
package com.peldelia.emp.client.context;

import java.util.HashMap;

public class Context {
	HashMap context = null;

	public Context() {
		context = new HashMap();
	}

	public String get(String key) {
		Object object = context.get(key);
		return object != null ? object.toString() : null;
	}

	public void remove(String key) {
		context.remove(key);
	}

	public void set(String key, String data) {
		context.put(key, data);
	}
}
