/*
 * Thin wrapper over WifiManager for switching WiFi on or off and reading its state; getStateMsg
 * turns the numeric state into a message by array index.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class ConnWifi {

	/**
	 * The order must match the WifiManager state codes 0 to 4, because getStateMsg uses the state
	 * itself as the index.
	 */
	private static final String msg[] = { "WiFi关闭过程中...", // WIFI_STATE_DISABLING =0
			"WiFi已经关闭", // WIFI_STATE_DISABLED =1
			"WiFi启动过程中...", // WIFI_STATE_ENABLING =2
			"WiFi已经启动", // WIFI_STATE_ENABLED =3
			"WiFi未知状态", // WIFI_STATE_UNKNOWN =4
	};

	WifiManager wifiManager;

	/**
	 * 初始化 wifi管理对象
	 * 
	 * @param activity
	 */

	public ConnWifi(Activity activity) {
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 关闭WIFI
	 * */

	public boolean close() {

		// Returns whatever setWifiEnabled reports; the radio may still be changing state
		// afterwards.
		return wifiManager.setWifiEnabled(false);

	}

	/**
	 * 获得当前WIFI状态
	 * */

	public int getState() {
		return wifiManager.getWifiState();
	}

	/**
	 * 获得当前WIFI状态提示
	 * */

	public String getStateMsg() {
		// Indexes msg with the raw state, so WIFI_STATE_ENABLED (3) gives the "started" message.
		return msg[getState()];
	}

	/* 看wifi是否可用 */

	public boolean isEnabled() {

		return wifiManager.isWifiEnabled();

	}

	/**
	 * 打开WIFI
	 * */

	public boolean open() {
		return wifiManager.setWifiEnabled(true);
	}

}
