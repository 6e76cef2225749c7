/*
 * Static helpers for message push that keep the notify token and the highest received sequence id
 * in the client config, and that pull new messages into the local database. serviceGetNewMessage
 * sends a request built from getTokenId and getSeqId. publishSelf posts it, saves the returned
 * maxSeqId and stores the records through insertMsg, so the next pull carries the newer id.
 * startMsgService copies the MQTT host, port and token into the msgInfo preferences that
 * PushService.init reads, then starts the service.
 */
package com.peldelia.emp.client.core.component.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgInfo;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MsgUtil {

	/**
	 * 获取客户端缓存的消息记录的最大编号
	 * 
	 * @return
	 */
	public static String getSeqId() {
		ClientConfig config = ConfigManager.getClientConfig();
		String seqId = config.getSeqId();
		// Callers never get null: until a pull has saved an id, the result is the empty string.
		if (seqId == null) {
			seqId = "";
		}
		Log.d("msginfo", "获取客户端消息maxSeqNo：" + seqId);
		return seqId;
	}

	/**
	 * 获取客户端令牌号，用于注册
	 * 
	 * @return
	 */
	public static String getTokenId(Context context) {
		ClientConfig config = ConfigManager.getClientConfig();
		String notifyToken = config.getNotifyToken();
		// The token is made once: when none is stored, the Android secure ID is read and saved,
		// and later calls return that stored value.
		if (notifyToken == null || "".equals(notifyToken)) {
			notifyToken = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			config.setNotifyToken(notifyToken);
			ConfigManager.saveClientConfig(config);
		}
		return notifyToken;
	}

	/**
	 * 向数据库中插入消息，已存在的消息不重复插入
	 * 
	 * @param msg
	 */
	public static void insertMsg(String msg, Context context)
			throws JSONException {
		DBAdapter adapter = new DBAdapter(context);
		adapter.open();
		// msg must be a JSON array of objects with the keys alert, body, seqId, msgTime and type;
		// a missing key leaves that field null.
		JSONArray array = JSONArray.parseArray(msg);
		for (int i = 0; i < array.size(); i++) {
			MsgInfo m = new MsgInfo();
			JSONObject tmp = array.getJSONObject(i);
			m.setAlertMsg(tmp.getString("alert"));
			m.setMsg(tmp.getString("body"));
			m.setMsgId(tmp.getString("seqId"));
			m.setRcvTime(tmp.getString("msgTime"));
			m.setType(tmp.getString("type"));
			// Each record is tagged with the current device token, which getTokenId creates and
			// saves on first use.
			m.setTokenId(MsgUtil.getTokenId(context));
			// Records that checkExist reports as present are skipped, so a batch that overlaps an
			// earlier pull adds only the new ones.
			if (!adapter.checkExist(m)) {
				adapter.insert(m);
			}
		}
		adapter.close();
	}

	/**
	 * 向注册服务器发送一条消息，并记录返回值
	 * 
	 * @param context
	 * @return 返回消息记录的总条数
	 */
	private static int publishSelf(Context context, JSONObject msg) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair nameValuePair = new BasicNameValuePair("data",
				JsonUtil.toOneLineString(msg));
		params.add(nameValuePair);

		String url = ConfigManager.getClientConfig().getAppUrl()
				+ "/mobile/pushRegister";
		HttpClient client = HttpClientFactory.getHttpClient();
		client.setRequestURL(url);
		// The body sent is the data pair in name=value form, with the one-line JSON of msg as the
		// value.
		client.send(nameValuePair.toString());
		String result = client.getOutputStream().toString();

		if (result != null && !"".equals(result)) {
			try {
				JSONObject ret = JSONObject.parseObject(result);
				// getIntValue gives 0 when total is absent, which is handled like an empty pull.
				// For example, a reply with total 3, a maxSeqId and a three-item record array
				// saves that id, inserts the three records and returns 3.
				int total = ret.getIntValue("total");
				Log.d("msginfo", "Service请求得到 总条数:" + total);
				if (total > 0) {
					String maxSeqNo = ret.getString("maxSeqId");
					Log.d("msginfo", "Service请求得到MaxSeqId:" + maxSeqNo);
					setSeqId(maxSeqNo);
					insertMsg(ret.getString("record"), context);
				} else {
					Log.d("msginfo", "Service获取消息列表结束！！！");
					return 0;
				}
				return total;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("msginfo", "service请求获取列表失败！");
		}
		return 0;
	}

	/**
	 * 向服务器发送一条消息，并且带回调
	 * 
	 * @param msg
	 * @param callBack
	 * @throws Throwable
	 */
	public static void pulish(JSONObject msg, ChannelResultProcessor callBack,
			Context context) throws Throwable {
		// Unlike publishSelf, which blocks and parses the reply itself, this posts the same data
		// parameter to the same path through Channel and leaves the reply to callBack.
		PostParams params = PostParams.create();
		params.addParams("data", JsonUtil.toOneLineString(msg));

		Channel.appPostunSafely("/mobile/pushRegister", params, context,
				callBack);

	}

	/**
	 * 拉取消息，由service调用
	 * 
	 * @param context
	 * @return 返回消息记录的总条数
	 */
	public static int serviceGetNewMessage(Context context) {
		Log.d("msginfo", "Service请求最新消息列表");
		JSONObject msg = new JSONObject();
		try {
			msg.put("funcId", "getNewMessageList");
			msg.put("platform", "2");
			msg.put("tokenId", MsgUtil.getTokenId(context));
			msg.put("seqId", MsgUtil.getSeqId());
			// Any exception or error raised while building or sending is logged and turned into a
			// return of 0.
			return publishSelf(context, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 写入客户端消息的最大值
	 * 
	 * @param seqId
	 *            最大的消息编号
	 */
	public static void setSeqId(String seqId) {
		// Null or empty ids are ignored, so an empty reply never clears the stored value.
		if (seqId == null || "".equals(seqId)) {
			return;
		}
		Log.d("msginfo", "写入客户端消息maxSeqNo：" + seqId);

		ClientConfig config = ConfigManager.getClientConfig();
		config.setSeqId(seqId);
		ConfigManager.saveClientConfig(config);
	}

	public static void startMsgService(Context context) {
		ClientConfig config = ConfigManager.getClientConfig();
		if (config == null) {
			ConfigManager.init();
			config = ConfigManager.getClientConfig();
		}
		// Called for its side effect: it creates and saves the token when missing, so
		// getNotifyToken below is filled.
		MsgUtil.getTokenId(context);
		String mqttServer = config.getMessageServerAddress();
		if (mqttServer != null && !"".equals(mqttServer)) {

			SharedPreferences msgInfo = context.getSharedPreferences("msgInfo",
					Context.MODE_PRIVATE);
			// PushService.init reads these three keys and defaults each one to an empty string.
			msgInfo.edit().putString("mqttHost", config.getMessageServerAddress())
					.commit();
			msgInfo.edit().putString("mqttPort", config.getMessageServerPort())
					.commit();
			msgInfo.edit().putString("tokenId", config.getNotifyToken())
					.commit();

			PushService.actionStart(context.getApplicationContext());
		}
	}

}
