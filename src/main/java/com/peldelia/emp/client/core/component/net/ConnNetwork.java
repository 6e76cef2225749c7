package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @ClassName: ConnNetwork
 * @Description: 网络连接状态判断
 */
public class ConnNetwork {
	/** 连接管理服务 */
	ConnectivityManager service;

	/**
	 * 初始化网络连接管理服务
	 *
	 * @param activity
	 */
	public ConnNetwork(Activity activity) {
		service = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 網絡是否連接
	 *
	 * @param activity
	 * @return
	 */
	public static boolean isNetworkEnable(Activity activity) {
		ConnNetwork conn = new ConnNetwork(activity);
		// Any active network counts as connected, even one that is not yet usable.
		return (conn.service.getActiveNetworkInfo() != null);
	}

	/**
	 * @param activity
	 * @return <code>true</code>表示手机网络生效，<code>false</code>表示没开启或者网络不可达
	 */
	public static boolean isNetworkMobile(Activity activity) {
		// WiFi is switched off, or on but not the active network, while some network is active.
		boolean rst = false;

		if (isNetworkEnable(activity)) { // 网络可达
			ConnWifi wifi = new ConnWifi(activity);
			if (!wifi.isEnabled() || !isActiveWifi(activity)) {
				rst = true;
			}
		}

		return rst;
	}

	/**
	 * @param activity
	 * @return <code>true</code>表示无线网络生效，<code>false</code>表示没开启或者网络不可达
	 */
	public static boolean isNetworkWifi(Activity activity) {
		boolean rst = false;

		if (isNetworkEnable(activity)) { // 网络可达
			ConnWifi wifi = new ConnWifi(activity);
			if (wifi.isEnabled() && isActiveWifi(activity)) {
				rst = true;
			}
		}

		return rst;
	}

	/**
	 * 当前生效的网络是否为无线网络
	 */
	private static boolean isActiveWifi(Activity activity) {
		NetworkInfo info = new ConnNetwork(activity).service.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

}
