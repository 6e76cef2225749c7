/*
 * Runs WeChat OAuth login as a chain of steps driven by a Handler. oauth sends an authorization
 * request, and WeChat answers with an "onWXOAuthResponse" broadcast carrying a code. On success
 * the receiver posts a message that starts getToken, and getToken's success posts one that starts
 * getUserInfo. The code, access token and openid are kept in fields between steps. The shared
 * result object collects the outcome, which is passed to the page through EventManager.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.WXToken;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

@SuppressLint("HandlerLeak")
public class WXOAuthBridge extends BaseBridge {

	private BaseActivity context;
	IWXAPI api;

	WXOAuthBroadcast receiver;

	/**
	 * The receiver sets code, and getToken reads it. getToken then sets token and openid, which
	 * getUserInfo reads.
	 */
	private String code = "";
	private String token = "";
	private String openid = "";

	private WXToken wxToken = null;

	/**
	 * GET_CODE_OK starts getToken and GET_TOKEN_OK starts getUserInfo. GET_TOKEN_FAIL and
	 * GET_USER_FAIL report failure to the page.
	 */
	private static final int GET_CODE_OK = 1;
	private static final int GET_TOKEN_OK = 2;
	private static final int GET_USER_OK = 3;

	private static final int GET_CODE_FAIL = -1;
	private static final int GET_TOKEN_FAIL = -2;
	private static final int GET_USER_FAIL = -3;

	public static final String WXAPI_KEY = "webchat_key";

	public WXOAuthBridge(BaseActivity mContext) {
		super(mContext);
		context = mContext;
		// 注册到微信
		api = WXAPIFactory.createWXAPI(context,
				ShareUtil.getMetaInfo(mContext, WXAPI_KEY));
		// Registers the app id with WeChat so the later authorization request can be sent.
		api.registerApp(ShareUtil.getMetaInfo(mContext, WXAPI_KEY));

		registReceiveWebchatResponse();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the bridge. HTTP
	 * callbacks post here, so each next step starts on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_OK:
				getToken();
				break;
			case GET_TOKEN_OK:
				getUserInfo();
				break;
			case GET_TOKEN_FAIL:
			case GET_USER_FAIL:
				// Both failure codes send status "false" with a fixed message under the
				// "onWebPayResponsefailure" event name.
				result.put("data", "微信登录失败");
				result.put("status", "false");
				EventManager.callBack(WXOAuthBridge.this.context,
						"onWebPayResponsefailure", result);
				break;
			}
		}
	};

	// 向微信发起授权登录
	public void oauth() {
		final SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope asks for access to the user's profile, which getUserInfo
		// needs. state is an opaque value that WeChat sends back with the code.
		req.scope = "snsapi_userinfo";
		req.state = "sampleapp_login_wx";
		api.sendReq(req);
	}

	/**
	 * A single object is shared by every outcome. Each put overwrites only the keys it writes, so
	 * keys from an earlier callback stay in place.
	 */
	private JSONObject result = JSONObject.parseObject("{}");

	// 根据Code获取Token和openid为获取UserInfo做准备
	private void getToken() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000); // 10秒
		String appSecret = ConfigManager.getClientConfig().getWXSecret();
		// Exchanges the code for an access token, using the app id from metadata and the secret
		// from client config.
		String url = String
				.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
						ShareUtil.getMetaInfo(context, WXAPI_KEY), appSecret,
						code);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(GET_TOKEN_FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				wxToken = new WXToken();

				Gson gson = new Gson();
				try {
					// If parsing throws, wxToken keeps the instance built above. A null parse
					// result or a non-null errcode sends GET_TOKEN_FAIL.
					wxToken = gson.fromJson(info.result, WXToken.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (wxToken == null || wxToken.getErrcode() != null) {
					handler.sendEmptyMessage(GET_TOKEN_FAIL);
				} else {
					// token and openid are stored before the message is posted, so getUserInfo
					// sees them.
					token = wxToken.getAccess_token();
					openid = wxToken.getOpenid();
					handler.sendEmptyMessage(GET_TOKEN_OK);
				}
			}
		});
	}

	// 获取用户信息
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000); // 10秒
		String url = String
				.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						token, openid);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(GET_USER_FAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The parsed profile object is put under "data" with status "true" and sent under
				// the "onWebPayResponseSuccess" event name.
				com.alibaba.fastjson.JSONObject json = JSONObject
						.parseObject(info.result);

				result.put("data", json);
				result.put("status", "true");

				EventManager.callBack(WXOAuthBridge.this.context,
						"onWebPayResponseSuccess", result);
			}
		});
	}

	// 微信返回登录授权的Code
	private class WXOAuthBroadcast extends BroadcastReceiver {
		/**
		 * One-shot guard, so only the first broadcast is processed.
		 */
		private boolean answered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (answered) {
				return;
			}
			answered = true;
			int resultCode = intent.getIntExtra("retCode", -1);
			// code is stored before the handler message is posted, so getToken reads the new
			// value.
			WXOAuthBridge.this.code = intent.getStringExtra("code");
			if (resultCode == 0) {
				handler.sendEmptyMessage(GET_CODE_OK);
				WXOAuthBridge.this.context.unregisterReceiver(receiver);
			} else {
				// A non-zero retCode, including -1 when the extra is missing, is reported as a
				// cancellation. It carries status "true" and errorMsg "success" under the failure
				// event name.
				String errorMsg = "用户取消授权";
				result.put("data", errorMsg);
				result.put("errorMsg", "success");
				result.put("status", "true");
				EventManager.callBack(WXOAuthBridge.this.context,
						"onWebPayResponsefailure", result);
				WXOAuthBridge.this.context.unregisterReceiver(receiver);
			}
		}
	}

	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("onWXOAuthResponse");
		receiver = new WXOAuthBroadcast();
		// Uses the same permission restriction as sharing, and the field is kept so the receiver
		// can unregister it.
		context.registerReceiver(receiver, filter,
				context.getPackageName() + ".permission.WECHAT_RESULT", null);
	}

}
