/*
 * Starts a WeChat payment from server-prepared order data and returns the outcome to the page. The
 * constructor registers the app id with WeChat and a one-shot receiver for "onWXPayResponse". pay
 * copies seven fields from the JSON into a PayReq and sends it. The receiver maps retCode 0 to
 * "onWebPayResponseSuccess" and any other code to "onWebPayResponsefailure".
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayBridge extends BaseBridge {

	private BaseActivity context;
	IWXAPI api;

	public static final String WXAPI_KEY = "webchat_key";

	public WXPayBridge(BaseActivity mContext) {
		super(mContext);
		context = mContext;
		// 注册到微信
		api = WXAPIFactory.createWXAPI(context,
				ShareUtil.getMetaInfo(context, WXAPI_KEY));
		api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));

		registReceiveWebchatResponse();
	}

	// 发起支付
	public void pay(JSONObject jsonData) {
		Log4j.debug("pay", "data:" + jsonData.toJSONString());

		PayReq request = new PayReq();

		// Each JSON key matches the PayReq field it fills, so "prepayId" goes into prepayId and
		// "sign" into sign.
		request.appId = JsonUtil.getJsonString(jsonData, "appId");
		request.partnerId = JsonUtil.getJsonString(jsonData, "partnerId");
		request.prepayId = JsonUtil.getJsonString(jsonData, "prepayId");
		request.packageValue = JsonUtil.getJsonString(jsonData, "packageValue");
		request.nonceStr = JsonUtil.getString(jsonData, "nonceStr");
		request.timeStamp = JsonUtil.getString(jsonData, "timeStamp");
		request.sign = JsonUtil.getString(jsonData, "sign");

		// Nothing is returned here, because the result comes back later as the broadcast.
		api.sendReq(request);

	}

	// 微信返回支付结果
	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("onWXPayResponse");
		WXPayBroadcast receiver = new WXPayBroadcast();
		context.registerReceiver(receiver, filter,
				context.getPackageName() + ".permission.WECHAT_RESULT", null);
	}

	// 每次支付新建一个桥，各自的接收者只回调一次结果
	private class WXPayBroadcast extends BroadcastReceiver {

		/**
		 * One-shot guard, and the receiver unregisters itself on its first call.
		 */
		private boolean answered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (answered) {
				return;
			}
			answered = true;
			WXPayBridge.this.context.unregisterReceiver(this);

			// A missing retCode extra becomes -1, which takes the failure branch.
			int resultCode = intent.getIntExtra("retCode", -1);
			String retMsg = intent.getStringExtra("retMsg");

			if (resultCode == 0) {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponseSuccess", resultCode,
						retMsg);

			} else {
				EventManager.callBack(WXPayBridge.this.context,
						"onWebPayResponsefailure", resultCode,
						retMsg);
			}

		}

	}

}
