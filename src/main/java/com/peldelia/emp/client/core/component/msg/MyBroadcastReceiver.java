/*
 * On any broadcast it is registered for, the receiver makes sure the client config is loaded and a
 * notify token is stored, then starts PushService.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Log4j;

public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 收到广播后确保通知令牌已设置(没有设备号时留空)，然后启动推送服务

		if (ConfigManager.getClientConfig() == null) {
			ConfigManager.init();
		}
		ClientConfig config = ConfigManager.getClientConfig();
		String notifyToken = config.getNotifyToken();
		if (notifyToken == null || "".equals(notifyToken)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// MsgUtil.getTokenId falls back to the Android secure ID, while this uses the
			// telephony device id, so the stored token depends on which of the two paths runs
			// first.
			notifyToken = tm.getDeviceId();
			config.setNotifyToken(notifyToken);
			ConfigManager.saveClientConfig(config);
		}
		Intent service = new Intent(context, PushService.class);
		context.startService(service);
		// 启动PushService这个类
		Log4j.debug("msginfo", "开机启动PushService");

	}
}
