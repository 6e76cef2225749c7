/*
 * Collects timing checkpoints in static state. timestamp records each message with the
 * milliseconds since the first call and since the previous one, and println writes them to the
 * debug log in insertion order, then resets everything for a new run. dotest times a WebView load
 * and adds the view to the activity's main layout.
 */
package com.peldelia.emp.client.uitl.debug;

import android.webkit.WebView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.debug.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DebugLog {
	static long start = 0;
	static long current = 0;
	static Map<String, String> msgs = new LinkedHashMap<String, String>();

	public static void dotest(BaseActivity context) {
		WebView h5 = new WebView(context);
		long startTime = System.currentTimeMillis();
		h5.loadUrl("file:///android_asset/www/index.html");
		long endTime = System.currentTimeMillis();
		System.out.println(endTime - startTime);
		context.ll_main.addView(h5);
	}

	public static void timestamp(String message) {
		long now = System.currentTimeMillis();
		if (start == 0) {
			start = now;
		}
		if (current == 0) {
			current = now;
		}
		// The time in the key keeps repeated messages apart unless they fall in the same
		// millisecond. For example, start 1000, previous 1200 and now 1250 give "msg:250  +50".
		msgs.put(message + now, message + ":" + (now - start) + "  +" + (now - current));
		current = now;
	}

	public static void println() {
		for (String key : msgs.keySet()) {
			Log.d("capability", msgs.get(key));
		}
		start = 0;
		current = 0;
		msgs.clear();
	}
}
