/*
 * Reads and writes the device APN table through the telephony carriers content provider. Each
 * instance keeps one ContentValues buffer: query and setValue fill it from the first row of a
 * cursor, getApn, getProxy and getPort read from it via Tools.ruleStr, and insert and update write
 * it back. addCmwapApn inserts a "cmwap" row, reads it back to learn its _id and stores that as
 * apn_id on the preferred-APN URI. isCmwapInApn scans all rows for one whose name and apn are both
 * "cmwap" and makes it preferred the same way. getCurrentNetType classifies the active connection
 * by its type and mobile subtype.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

/**
 * @ClassName: ConnApn
 * @Description:建立Apn连接
 */
public class ConnApn {

	static final String TAG_CMWAP = "cmwap";
	static final String URI_APN_ALL = "content://telephony/carriers";

	static final String URI_APN_PREFERAPN = "content://telephony/carriers/preferapn";

	/**
	 * insert must run before query, because query replaces values with the stored row, and that
	 * row is where the new _id comes from.
	 */
	public static void addCmwapApn(Activity activity) {
		ConnApn conn = new ConnApn(activity);
		conn.values.put("name", TAG_CMWAP);
		conn.values.put("apn", TAG_CMWAP);
		conn.values.put("proxy", "10.0.0.172");
		conn.values.put("port", "80");
		conn.values.put("user", "");
		conn.values.put("password", "");
		conn.values.put("mcc", "460");
		conn.values.put("mnc", "00");
		conn.values.put("numeric", "");
		Uri uri = conn.insert();

		conn.query(uri);
		String ID = conn.getValue("_id");

		Log4j.debug("new id: " + ID);

		conn.setCurrentApn(ID);
	}

	/**
	 * The preferred APN is read only when the network is up, WiFi is not the network in use and the
	 * type is not "4g"; otherwise the returned object has empty values and getApn() gives what
	 * ruleStr makes of null.
	 */
	public static ConnApn getCurrentApn(Activity activity) {
		ConnApn conn = new ConnApn(activity);
		if (ConnNetwork.isNetworkEnable(activity)) {
			if (!ConnNetwork.isNetworkWifi(activity)) {
				if (!"4g".equals(getCurrentNetType(activity))) {

					conn.query(Uri.parse(URI_APN_PREFERAPN));
				}
			}
		}
		return conn;
	}

	/**
	 * 当前网络类型是否为CMWAP接入
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isCmwap(Activity activity) {
		// Compares case-insensitively with whatever getCurrentApn read, so on WiFi or a "4g"
		// connection the comparison is against ruleStr's result for a missing apn.
		return getCurrentApn(activity).getApn().equalsIgnoreCase(TAG_CMWAP);
	}

	/**
	 * APN表中是否有CMWAP的条目
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isCmwapInApn(Activity activity) {
		// Besides answering, this makes the matching row the preferred APN whenever one is found.
		ConnApn conn = new ConnApn(activity);
		String id = conn.getApnCmwapId();
		if (!Tools.isStrEmpty(id)) {
			conn.setCurrentApn(id);
			return true;
		}
		return false;
	}

	/**
	 * Returns "wifi", "2g", "3g", "4g", or "无网络" when nothing is active. Other connection types
	 * (neither WiFi nor mobile) return "".
	 */
	public static String getCurrentNetType(Activity activity) {
		// Any mobile subtype not listed, including unknown ones, falls to the default and counts
		// as "4g"; e.g. NETWORK_TYPE_LTE gives "4g".
		String stype = "";
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			stype = "无网络";
		} else {
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				stype = "wifi";
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				int type = info.getSubtype();
				switch (type) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GSM:
					stype = "2g";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
					stype = "3g"; // 3g
					break;
				default:
					stype = "4g"; // 4g
					break;
				}
			}
		}
		return stype;
	}

	Activity activity;
	ContentResolver resolver;
	/**
	 * Scratch buffer shared by every private helper; setValue clears it before each fill, so it
	 * only ever holds one row plus anything put afterwards.
	 */
	ContentValues values;

	private ConnApn(Activity activity) {
		this.activity = activity;
		resolver = activity.getContentResolver();
		values = new ContentValues();
	}

	/**
	 * Each iteration overwrites values with the current row, so after a match values holds that
	 * row; without a match the result is "".
	 */
	private String getApnCmwapId() {
		Cursor cursor;
		String Id = "";

		cursor = resolver.query(Uri.parse(URI_APN_ALL), null, null, null, null);
		// When the query returns null, setValue is still called once with null, and the loop ends.
		if (cursor != null)
			cursor.moveToFirst();
		try {
			do {
				setValue(cursor);

				String name = getValue("name");
				String apn = getApn();

				// Both the name and apn columns must equal "cmwap", ignoring case.
				if (name.equalsIgnoreCase(TAG_CMWAP)
						&& apn.equalsIgnoreCase(TAG_CMWAP)) {
					Id = getValue("_id");
					break;
				}
			} while (cursor != null && cursor.moveToNext());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return Id;
	}

	private String getValue(String name) {
		name = values.getAsString(name);
		return Tools.ruleStr(name);
	}

	private Uri insert() {
		return resolver.insert(Uri.parse(URI_APN_ALL), values);
	}

	/**
	 * Only the cursor's first row is used. On an empty result getString throws per column, is
	 * caught in setValue, and each column is stored as "".
	 */
	private void query(Uri uri) {
		if (uri != null) {
			Cursor cursor;

			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			try {
				setValue(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * apn_id is added next to every column values still holds from the last read, and update sends
	 * all of them to the preferred-APN URI.
	 */
	private void setCurrentApn(String ID) {
		if (!Tools.isStrEmpty(ID)) {
			values.put("apn_id", ID);
			update();
		}
	}

	/**
	 * Clearing first keeps columns from an earlier read from leaking into this one; a column that
	 * cannot be read as a string is stored as "".
	 */
	private void setValue(Cursor cursor) {
		values.clear();

		if (cursor != null) {
			String[] columnNames = cursor.getColumnNames();
			String columnName, columnValue;
			for (int i = 0; i < columnNames.length; i++) {
				columnName = columnNames[i];
				int idx = cursor.getColumnIndex(columnName);
				if (idx < 0)
					continue;
				columnValue = "";
				try {
					columnValue = cursor.getString(idx);
				} catch (Exception e) {
				}
				values.put(columnName, columnValue);
			}
		}
	}

	private void update() {
		resolver.update(Uri.parse(URI_APN_PREFERAPN), values, null, null);
	}

	public String getApn() {
		return getValue("apn");
	}

	public String getPort() {
		return getValue("port");
	}

	public String getProxy() {
		return getValue("proxy");
	}

	/**
	 * Leaves the cursor position alone, so the caller must move it to a row before calling.
	 */
	public void printApn(Cursor cursor) {
		String[] columnNames = cursor.getColumnNames();
		String columnName, columnValue;
		int idx;
		for (int i = 0; i < columnNames.length; i++) {
			columnName = columnNames[i];
			Log4j.debug("name: " + columnName);
			idx = cursor.getColumnIndex(columnName);
			Log4j.debug("index: " + idx);
			columnValue = cursor.getString(idx);
			Log4j.debug("value: " + columnValue);
		}

	}

}
