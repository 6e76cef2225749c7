/*
 * Keeps an MQTT connection to the message server and turns arriving messages into app broadcasts
 * and status-bar notifications. init reads host, port and token from the msgInfo preferences and
 * builds a client whose callback is CallBack. connect runs on its own thread and moves started
 * through 0, 1 and 2. A scheduler, a lost connection and a regained network each call connect when
 * needed. For each message, the stored MsgConfig of its type and the page on top decide whether a
 * notification is shown.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

	public final static String MSGTAG = "msginfo";
	/**
	 * Each notification increments this and uses the new value as its notification id and badge
	 * count, so successive notifications get distinct ids.
	 */
	public static int UNREAD_MSG_NUMBER = 0;
	public static String MQTT_CLIENT_ID = "ABCDEF12345678";
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";

	private NotificationManager mNotifMan;

	private ScheduledExecutorService scheduler;

	private MqttClient client = null;
	private MqttConnectOptions conOptions = null;
	// 记录当前服务的状态：0 未连接，1 正在连接，2 已连接
	private int started = 0;

	private Context context = this;
	private String mqttHost = "";
	private String mqttPort = "";
	private String tokenId = "";
	/**
	 * Serves both as the scheduler period and as the wait before retrying init or, in the handler,
	 * a connection.
	 */
	private final int RECONNECT_BETWEEN_TIME = 1 * 60 * 1000; // 1分钟
	private Handler handler = null;
	/**
	 * onCreate sets this to 1 and inits. The first onStart only raises it to 2, and every later
	 * start re-reads the preferences and reconnects.
	 */
	private int serviceStartCount = 0;
	private String appName = null;

	/**
	 * onStart does not read the intent action, so this behaves like any plain start of the
	 * service.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_STOP);
		ctx.stopService(i);
	}

	/**
	 * Installed on each new client by init. A lost connection goes straight to connect, which
	 * returns at once because the attempt runs on a new thread.
	 */
	private class CallBack implements MqttCallback {

		private Context context = null;

		public CallBack(Context context) {
			this.context = context;
		}

		/**
		 * A null process list counts as background; otherwise this is true only for a process
		 * named like the package with foreground importance.
		 */
		private boolean isAppOnForeground() {
			// activity在前台且不锁屏
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = getApplicationContext().getPackageName();
			List<ActivityManager.RunningAppProcessInfo> appProcesses = am
					.getRunningAppProcesses();
			if (appProcesses == null)
				return false;
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
				if ((appProcess.processName.equals(packageName))
						&& (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
					return true;
				}
			}

			return false;
		}

		@Override
		public void connectionLost(Throwable cause) {
			Log.d(MSGTAG, "Connection lost....");
			// 连接丢失后，一般在这里面进行重连
			connect();
		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message)
				throws Exception {
			try {
				Log.d(MSGTAG, "收到消息：" + message.toString());
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
						.parseObject(message.toString());
				String type = jo.getString("emp-type");

				String empBody = JsonUtil.getJsonString(jo, "emp");
				// Every parsed message is broadcast with its type and emp body before any
				// notification decision, so listeners get it even when nothing is shown.
				Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
				intent.putExtra("type", type);
				intent.putExtra("args", empBody);
				sendBroadcast(intent);

				// The payload must be JSON with emp-type, emp and an aps object holding alert; any
				// exception drops the message after its stack trace is printed.
				String alertBody = com.alibaba.fastjson.JSONObject
						.parseObject(jo.get("aps").toString()).getString(
								"alert");
				DBAdapter adapter = new DBAdapter(PushService.this.context);
				adapter.open();
				MsgConfig msgConfig = adapter.getOneConfig(type);
				adapter.close();
				// Without a stored config for this type, the message is still notified with a null
				// url, so the notification has no tap action.
				if (msgConfig == null) {
					Log.e(MSGTAG, "未初始化消息处理配置");
					showNotification(alertBody, type, "", null, null);
					return;
				}
				Log.d(MSGTAG, "根据消息类型查到的数据配置信息："
						+ msgConfig.toString());

				App app = ((App) PushService.this.getApplication());
				// With no page on top, a non-empty alert is notified with the config url, so
				// tapping it opens MessageActivity.
				if (app.getTop() == null) {
					if (alertBody != null && !"".equals(alertBody)) {
						showNotification(alertBody, type, "",
								msgConfig.getUrl(), msgConfig.getAppId());
					}
					return;
				}
				String topUrl = app.getTop().getPageUrl();
				// appPath joins the installed app directory, app id, separator, src and the
				// converted url, so it can be compared with the url of the page on top.
				String appPath = ResourceManager.getInstAppDir()
						+ msgConfig.getAppId()
						+ File.separator
						+ "src"
						+ ResourceManager.convertHtmlFileName(msgConfig
								.getUrl());

				// Rules in order, each needing a non-empty alert to notify. Type 3 notifies
				// whenever the app is not in the foreground, and type 0 is then silent. Other
				// types notify when the top page is not appPath. On a matching page, type 2 is
				// silent and the rest notify. For example, type 2 with another page on top
				// notifies, and type 1 on its own page notifies too.
				if ("3".equals(msgConfig.getNotifyType()) && !isAppOnForeground()) {
					if (alertBody != null && !"".equals(alertBody)) {
						showNotification(alertBody, type, "",
								msgConfig.getUrl(), msgConfig.getAppId());
					}
					return;
				}

				if ("0".equals(msgConfig.getNotifyType())) {
					return;
				} else if (!topUrl.equals(appPath)) {
					if ((alertBody != null && !"".equals(alertBody))) {
						showNotification(alertBody, type, "",
								msgConfig.getUrl(), msgConfig.getAppId());
					}
					return;
				} else if ("2".equals(msgConfig.getNotifyType())) {
					return;
				} else if (alertBody != null && !"".equals(alertBody)) {
					showNotification(alertBody, type, "", msgConfig.getUrl(),
							msgConfig.getAppId());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
		}

		/**
		 * Both branches use the body field of body as ticker and text. Without a url, the title is
		 * the package label and there is no tap action. With a url, the title is the app config
		 * name and tapping opens MessageActivity with msgType and url.
		 */
		private void showNotification(String body, String type,
				String reachTime, String url, String appId) throws JSONException {
			if (appName == null) {
				appName = getApplicationName();
			}
			if (url == null) {
				String infoBody = com.alibaba.fastjson.JSONObject.parseObject(
						body).getString("body");
				Notification n = new Notification();
				n.defaults = Notification.DEFAULT_LIGHTS;
				n.icon = getApplicationInfo().icon;
				n.when = System.currentTimeMillis();
				n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.tickerText = infoBody;
				n.iconLevel = 100;
				n.setLatestEventInfo(getApplicationContext(), appName,
						infoBody, null);
				UNREAD_MSG_NUMBER = ++UNREAD_MSG_NUMBER;
				mNotifMan.notify(UNREAD_MSG_NUMBER, n);
				BadgeUtil.setBadgeCount(context,
						UNREAD_MSG_NUMBER);
			} else {
				AppConfig ac;
				try {
					ac = ConfigManager.getAppConfig(appId);
				} catch (Exception o) {
					ClientInitManager.init(context);
					ConfigManager.init();
					ac = ConfigManager.getAppConfig(appId);
				}
				String infoBody = com.alibaba.fastjson.JSONObject.parseObject(
						body).getString("body");
				Notification n = new Notification();
				n.defaults = Notification.DEFAULT_LIGHTS;
				n.icon = getApplicationInfo().icon;
				n.when = System.currentTimeMillis();
				n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.tickerText = infoBody;
				n.iconLevel = 100;
				Intent view = new Intent(getApplicationContext(),
						MessageActivity.class);
				view.putExtra("msgType", type);
				view.putExtra("url", url);
				// A unique action makes each PendingIntent distinct, so with request code 0 a
				// later notification does not reuse the extras of an earlier one.
				view.setAction(System.currentTimeMillis() + "");
				PendingIntent pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, view, 0);
				n.setLatestEventInfo(getApplicationContext(), ac.getAppName(),
						infoBody, pendingIntent);
				UNREAD_MSG_NUMBER = ++UNREAD_MSG_NUMBER;
				mNotifMan.notify(UNREAD_MSG_NUMBER, n);
				BadgeUtil.setBadgeCount(context,
						UNREAD_MSG_NUMBER);
			}
		}
	}

	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	// 停止推送服务
	private synchronized void stop() {
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (MqttException ex) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case 1:
					Log.d(MSGTAG, "mqtt链接失败！");
					Log.d(MSGTAG, "连接mqtt 暂停 60 s ");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(RECONNECT_BETWEEN_TIME);
							} catch (InterruptedException e) {
							}
							if (!client.isConnected()) {
								connect();
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};
		serviceStartCount++;
		init();
		// The first run of the scheduler comes without delay, so it makes the first connection
		// attempt from the idle state.
		startReconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		scheduler.shutdown();
		stop();
		unregisterReceiver(mConnectivityChanged);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		Log.d(MSGTAG, "mqtt 启动！" + serviceStartCount);
		if (serviceStartCount == 1) {
			serviceStartCount++;
		} else {
			init();
			reconnectIfNecessary();
		}
	}

	// 读取连接信息并创建mqtt客户端

	private void init() {
		SharedPreferences msgInfo = context.getSharedPreferences("msgInfo",
				Context.MODE_PRIVATE);
		mqttHost = msgInfo.getString("mqttHost", "");
		mqttPort = msgInfo.getString("mqttPort", "");
		tokenId = msgInfo.getString("tokenId", "");
		try {
			Log.d(MSGTAG, "初始化连接信息...");
			String brokerUrl = "tcp://" + mqttHost + ":" + mqttPort;
			Log.d(MSGTAG, "mqtt 地址：" + brokerUrl);
			Log.d(MSGTAG, "mqtt 令牌：" + tokenId);
			// A previous client is disconnected and the state reset to 0, so a re-init starts from
			// a fresh client with the current preferences.
			if (client != null) {
				stop();
				started = 0;
			}
			// The token is both the MQTT client id and the topic that connect subscribes to.
			client = new MqttClient(brokerUrl, tokenId, null);
			CallBack callback = new CallBack(context);
			client.setCallback(callback);
			conOptions = new MqttConnectOptions();
			conOptions.setConnectionTimeout(10); // 秒
			conOptions.setKeepAliveInterval(30); // 秒
			// A non-clean session asks the broker to keep the subscription and queued messages for
			// this client id across reconnects.
			conOptions.setCleanSession(false);
		} catch (Exception e) {
			Log.d(MSGTAG, "初始化mqtt出错！");
			// On failure, init is retried on a new thread after one minute, and again after each
			// further failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(RECONNECT_BETWEEN_TIME);
					} catch (InterruptedException o) {
					}
					init();
				}
			}).start();

		}
		registerReceiver(mConnectivityChanged, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// 尝试重新连接
	private void reconnectIfNecessary() {
		if ((started == 0 || started == 1)
				&& client != null && !client.isConnected()) {
			Log.d(MSGTAG, "重新连接mqtt....");
			connect();
		}
	}

	// 检查是否连接，如果断开，重启连接线程
	private void startReconnect() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				Log.d(MSGTAG, "检查mqtt连接状态：" + (client != null && client.isConnected()) + ",started"
						+ started);
				// Runs every minute from the start. It connects when idle and disconnected, or
				// starts another attempt whenever the state is still 1 at the check.
				if (client != null && ((started == 0 && !client.isConnected()) || (started == 1))) {
					connect();
				}

			}
		}, 0 /* initialDelay */, RECONNECT_BETWEEN_TIME /* period */,
				TimeUnit.MILLISECONDS);
	}

	private void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The state is 1 for the whole attempt, 2 once subscribed, and 0 after an MQTT
					// failure, which also posts message 1 to the handler.
					started = 1;
					if (client.isConnected()) {
						client.disconnect();
					}
					Log.d(MSGTAG, "开始连接mqtt...");
					client.connect(conOptions);

					client.subscribe(tokenId, 2);
					started = 2;
					Log.d(MSGTAG, "mqtt连接成功！");
				} catch (MqttSecurityException e) {
					started = 0;
					handler.sendEmptyMessage(1);
				} catch (MqttException e) {
					started = 0;
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	// 网络状态变化时判断网络是否连接

	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasConnectivity = false;
			NetworkInfo info = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null && info.isConnected()) {
				hasConnectivity = true;
			}
			Log.d(MSGTAG, "网络连接=" + hasConnectivity);
			// A regained network reconnects only from state 0. Losing the network sets state 0 and
			// disconnects, so the next regain or scheduler tick connects again.
			if (hasConnectivity && started == 0
					&& client != null) {
				reconnectIfNecessary();
			} else if (!hasConnectivity && client != null) {
				try {
					started = 0;
					client.disconnect();
				} catch (MqttException e) {
				}
			}
		}
	};
}
