package com.peldelia.emp.client.manager;

import android.util.DisplayMetrics;

import com.peldelia.emp.client.core.Constants;

/**
 * 全局变量上下文类，管理一些全局变量
 * 
 * 
 */
public class GlobalManager {

	public static String app_Url = null;

	/**
	 * The base design size is 360x640 dp.
	 */
	public static float baseDpX = 360;
	public static float baseDpY = 640;
	// 当前dp -> px的转换比，前端使用的单位是dp
	public static float dpProportion = 0;
	public static boolean isConnectJSDebugServer = false;
	// 调试模式
	public static boolean isDebugMode = false;

	public static boolean isInBackground = false;
	public static boolean isJSDebugEnable = false;
	public static int logLevel = 7;
	public static float spProportion = 0;
	public static String currUrl = null;

	/**
	 * 获取当前分辨率对应的文件夹名称drawable-xxx
	 * 
	 * @return
	 */
	public static String getDpiMode() {
		// Only high, medium and low densities are mapped. Any other density returns null, and
		// callers would then build a path containing "null".
		switch (Constants.DPI_CODE) {
		case DisplayMetrics.DENSITY_HIGH:
			return "drawable-hdpi";
		case DisplayMetrics.DENSITY_MEDIUM:
			return "drawable-mhdpi";
		case DisplayMetrics.DENSITY_LOW:
			return "drawable-lhdpi";
		}
		return null;
	}

	public static void init() {

		// Any failure, including a null client config or a non-numeric log level, is printed and
		// the previous values are kept.
		// the app url is made again from the (re)loaded client config
		app_Url = null;
		try {
			GlobalManager.isDebugMode = "true".equals(ConfigManager
					.getClientConfig().getDebugMode());

			isJSDebugEnable = "true".equals(ConfigManager.getClientConfig()
					.getJsDebugEnable());
			GlobalManager.logLevel = Integer.parseInt(ConfigManager
					.getClientConfig().getLogLevel());

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
