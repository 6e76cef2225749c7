package com.peldelia.emp.client.uitl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.peldelia.emp.client.core.component.net.ConnNetwork;

/**
 * 网络状态工具类
 */
public class NetUtil {

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkEnable(Context context) {
		if (context instanceof Activity) {
			// An Activity goes through ConnNetwork.
			return ConnNetwork.isNetworkEnable((Activity) context);
		}
		// Same test as ConnNetwork for a context that is not an Activity.
		ConnectivityManager service = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists; whether it is connected is not tested.
		return service.getActiveNetworkInfo() != null;
	}
}
