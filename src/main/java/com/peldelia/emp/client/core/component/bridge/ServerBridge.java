/*
 * Sends device-management requests (bind, unbind, blacklist check) to the server's
 * "/mobile/device" endpoint and reports the outcome to the page through EventManager. Each public
 * method reads "backId" and builds a JSON payload with the device IMEI. generateParams wraps that
 * payload with an operation name, and pulish posts it as a single "data" form field. The
 * asynchronous reply goes to dealResult, which turns it into a boolean callback keyed by backId.
 * If an exception is thrown while the request is being started, a string result is reported at
 * once instead.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerBridge extends BaseBridge {

	/**
	 * The activity is kept here for the IMEI lookup, the HTTP task and every EventManager
	 * callback.
	 */
	private BaseActivity context;

	public ServerBridge(BaseActivity mContext) {
		super(mContext);
		context = mContext;
	}

	/**
	 * 回调统一处理
	 * 
	 * @param result
	 * @param backId
	 * @param successTs
	 * @param failTs
	 */
	private void dealResult(NetResult result, final String backId,
			String successTs, String failTs) {
		// A null result means no response reached the client, and the page is told false.
		if (result == null) {
			Log.e("deviceinfo", "与Server通信失败");
			EventManager.callBack(context, backId, false, "");
		} else {
			boolean isTrue = false;

			// Only an HTTP 200 whose body parses to {"success":true,"data":"1"} counts as true.
			// For example, {"success":true,"data":"0"} or a 500 status both end with isTrue false.
			// The success and fail texts only choose which message is logged.
			if (result.getCode() == 200) {
				String data = result.getStringData();
				boolean success = false;
				// 后台返回值的data，表明，是否绑定成功
				String svrRetData = "";
				// A body that is not valid JSON leaves success false, so it falls through to the
				// failure path.
				try {
					JSONObject jo = JSONObject.parseObject(data);
					// {"success":false,/json,"data":null,"message":"","errorType":""}
					success = JsonUtil.getBoolean(jo, "success");
					svrRetData = JsonUtil.getString(jo, "data");
				} catch (Exception e) {
					Log.e("deviceinfo", failTs);
				}

				if (success) {
					if ("1".equals(svrRetData)) {
						Log4j.debug("deviceinfo", successTs);
						isTrue = true;
					} else {
						Log4j.debug("deviceinfo", failTs);
					}
				} else {
					Log4j.debug("deviceinfo", failTs);
				}

			} else {
				Log4j.debug("deviceinfo", failTs);
			}
			// Each non-null result produces exactly one callback, carrying the boolean outcome.
			EventManager.callBack(context, backId, isTrue, "");
		}
	}

	/**
	 * 封装成Form参数
	 * 
	 * @param operation
	 *            ：操作的类型
	 * @param param
	 *            :具体数据
	 * @return
	 */
	private String generateParams(String operation, JSONObject param) {
		// Produces a string such as {"operation":"isInBlacklist","param":{"imei":"<imei>"}}.
		JSONObject sendObject = new JSONObject();
		sendObject.put("operation", operation);
		sendObject.put("param", param);
		return sendObject.toString();
	}

	/**
	 * 发布
	 * 
	 * @param data
	 * @param context
	 * @param back
	 * @throws Throwable
	 */
	private void pulish(String data, Context context, NetCallBack back)
			throws Throwable {
		// The reply is delivered to back, and all three operations share this one endpoint.
		HttpTask task = new HttpTask(context,
				ResourceManager.getRemoteSrc("/mobile/device"));
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("data", data));
		task.setParams(nameValuePair);
		task.request(back);
	}

	/**
	 * 绑定设备
	 * 
	 * @param json
	 *            含backId和userId
	 */
	public void bindDevice(JSONObject json) {
		// backId is captured as final so the anonymous callback can route the later result to the
		// right page listener.
		final String backId = json.getString("backId");

		NetCallBack backOne = new NetCallBack() {
			@Override
			public void callBack(final NetResult result) {
				dealResult(result, backId, "绑定成功", "绑定失败");
			}
		};

		JSONObject jd = new JSONObject();
		jd.put("imei", Mobile.getImei(context));
		// The page's "userId" is sent to the server under the lowercase key "userid".
		jd.put("userid", json.getString("userId"));

		try {
			pulish(generateParams("bindDevice", jd), context, backOne);
		} catch (Throwable e) {
			Log.e("deviceinfo", "绑定出现异常，" + e.getMessage());
			EventManager.callBack(context, backId, "false");
			e.printStackTrace();
		}
	}

	/**
	 * 判断设备是否在黑名单
	 * 
	 * @param json
	 *            含backId
	 */
	public void checkInBlacklist(JSONObject json) {
		final String backId = json.getString("backId");

		NetCallBack backOne = new NetCallBack() {
			@Override
			public void callBack(final NetResult result) {
				// For this check, true means the server answered data "1", which is logged as the
				// device being in the blacklist.
				dealResult(result, backId, "设备在黑名单中", "设备不在黑名单");
			}
		};

		JSONObject jd = new JSONObject();
		jd.put("imei", Mobile.getImei(context));

		try {
			pulish(generateParams("isInBlacklist", jd), context, backOne);
		} catch (Throwable e) {
			Log.e("deviceinfo", "判断黑名单出现异常，" + e.getMessage());
			// Unlike bind and unbind, a failure to start the request here reports "error", so the
			// page can tell it apart from a definite answer.
			EventManager.callBack(context, backId, "error");
			e.printStackTrace();
		}
	}

	/**
	 * 解绑设备
	 * 
	 * @param json
	 *            含backId和userId
	 */
	public void unbindDevice(JSONObject json) {
		// Same flow as bindDevice, sent with the "unbindDevice" operation.
		final String backId = json.getString("backId");

		NetCallBack backOne = new NetCallBack() {
			@Override
			public void callBack(final NetResult result) {
				dealResult(result, backId, "解绑成功", "解绑失败");
			}
		};

		JSONObject jd = new JSONObject();
		jd.put("imei", Mobile.getImei(context));
		jd.put("userid", json.getString("userId"));

		try {
			pulish(generateParams("unbindDevice", jd), context, backOne);
		} catch (Throwable e) {
			Log.e("deviceinfo", "解绑出现异常，" + e.getMessage());
			EventManager.callBack(context, backId, "false");
			e.printStackTrace();
		}
	}

}
