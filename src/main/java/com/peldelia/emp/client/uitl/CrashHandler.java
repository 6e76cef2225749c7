/*
 * Singleton that installs itself as the process-wide default handler for uncaught exceptions. When
 * triggered, it writes the stack trace to the Android log and to debug.Log, then passes the
 * exception on. The receiver is the handler that was installed before init, or App.loginOutApp
 * when there was none. init must run before any crash reaches uncaughtException, because the
 * latter reads context and app.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.util.Log;

import com.peldelia.emp.client.core.App;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 未捕获异常处理：记录异常后交给系统默认处理
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private UncaughtExceptionHandler defaultHandler;

	private Context context;

	private App app;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 注册为默认的未捕获异常处理器
	 * 
	 * @param context
	 * @param app
	 */
	public void init(Context context, App app) {
		this.context = context;
		this.app = app;
		// Called from App.onCreate before the configuration is loaded, so nothing here may read
		// ConfigManager.
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself keeps a second init call from making the handler delegate to itself,
		// which would recurse without end.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " ("
				+ context.getPackageName() + ")", ex);
		com.peldelia.emp.client.debug.Log.e(TAG, Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			app.loginOutApp();
		}
	}
}
