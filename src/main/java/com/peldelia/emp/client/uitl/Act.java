/*
 * Static helpers that read the context's display metrics, and an exit routine that finishes the
 * given activity and then either hands over to App.loginOutApp or kills the process.
 */
package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.peldelia.emp.client.core.App;

/**
 * Activity及屏幕相关工具类
 */
public class Act {

	/**
	 * 屏幕密度dpi
	 */
	public static int getScreenDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 屏幕高度(px)，除去状态栏
	 */
	public static int getScreenHeightWidthoutTitle(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Once the window is laid out, the top of its visible frame equals the status bar height.
		int statusBarHeight = frame.top;
		// Before the first layout the visible frame is empty, so the system dimension is used.
		if (statusBarHeight == 0) {
			// getIdentifier returns 0 when the dimension is absent; the height then stays 0 and
			// the full screen height is returned.
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(id);
			}
		}
		return getScreenHeight(activity) - statusBarHeight;
	}

	/**
	 * 退出程序：关闭所有Activity并结束进程
	 */
	public static void exit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Context app = context.getApplicationContext();
		// When the application is an App, it handles the shutdown and the process is not killed
		// here.
		if (app instanceof App) {
			((App) app).loginOutApp();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
