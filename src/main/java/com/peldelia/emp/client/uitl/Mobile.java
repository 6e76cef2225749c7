/*
 * Reads device identifiers from the telephony and Wi-Fi services. A missing service or a
 * SecurityException (for example, no permission) gives "", except for the phone number, which
 * gives null.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 手机设备信息
 */
public class Mobile {

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Turns the nulls the services return into "".
	 */
	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * IMSI号，取不到时返回""
	 */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			// The service can be null on devices without telephony.
			return tm == null ? "" : nullToEmpty(tm.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * IMEI号(设备号)，取不到时返回""
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			return tm == null ? "" : nullToEmpty(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 本机号码，取不到时返回null
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = getTelephonyManager(context);
			// Unlike the other getters, this one passes a null number through.
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * WLAN的MAC地址，取不到时返回""
	 */
	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is fetched from the application context, not the caller's context.
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return "";
			}
			WifiInfo info = wm.getConnectionInfo();
			return info == null ? "" : nullToEmpty(info.getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * ESN号，CDMA手机的设备号，取不到时返回""
	 */
	public static String getEsn(Context context) {
		// As in BaseCapacityBridge.getEsn, the device id is used: on CDMA phones it is the ESN/MEID.
		try {
			TelephonyManager tm = getTelephonyManager(context);
			// This is the same call as getImei, so both return the same value on a given device.
			return tm == null ? "" : nullToEmpty(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}
}
