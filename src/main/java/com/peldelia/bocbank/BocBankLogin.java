/*
 * Bridges a login request from the client framework to the bank open-platform SDK: doLogin parses
 * a JSON argument, checks the required keys, sets up the SDK's pay API with host, port and an
 * optional registration URL, then starts authorization. Results come back asynchronously through
 * EventManager.callBack, under a name built from getModelId() plus onSuccess or onFailure.
 * doLogout reads the same app key and secret to get the API instance and drop its stored
 * authorization.
 */
package com.peldelia.bocbank;

import com.alibaba.fastjson.JSONObject;
import com.boc.bocop.sdk.BOCOPPayApi;
import com.boc.bocop.sdk.api.bean.ResponseBean;
import com.boc.bocop.sdk.api.bean.oauth.BOCOPOAuthInfo;
import com.boc.bocop.sdk.api.bean.oauth.RegisterResponse;
import com.boc.bocop.sdk.api.event.ResponseListener;
import com.boc.bocop.sdk.api.exception.BOCOPException;
import com.boc.bocop.sdk.api.exception.ResponseError;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

public class BocBankLogin extends BaseOtherNative {

	private static final long serialVersionUID = 8407914237366456518L;

	/**
	 * Model type handed to the base class in the constructor; the key constants below are the JSON
	 * field names that doLogin and doLogout read.
	 */
	public static String MODEL_ID = "BocBankLogin";

	/* 应用 ID */
	public static String KEY_APP_KEY = "appKey";
	/* 应用密钥 */
	public static String KEY_APP_SECRET = "appSecret";
	/* 开放平台IP */
	public static String KEY_REQUEST_IP = "IP";
	/* 端口号 */
	public static String KEY_REQUEST_PORT = "port";
	/* 注册回调地址 */
	public static String KEY_REGIST_URL = "registURL";

	/**
	 * Kept alongside the context given to the base class, so the SDK calls and every callback use
	 * the same activity.
	 */
	private BaseActivity myContext;

	public BocBankLogin(BaseActivity context) {
		myContext = context;
		super.setContext(context);
		super.setType(MODEL_ID);
	}

	public void doLogin() {
		// An empty object has none of the keys, so this overload always ends in the 001 failure
		// callback without contacting the SDK.
		this.doLogin("{}");
	}

	public void doLogin(String argument) {
		JSONObject object = JSONObject.parseObject(argument);
		String appKey = object.getString(KEY_APP_KEY);
		String appSecret = object.getString(KEY_APP_SECRET);
		String ip = object.getString(KEY_REQUEST_IP);
		// getIntValue yields 0 when the key is absent, so a missing port is passed on as 0 and
		// does not fail the check below.
		int port =object.getIntValue(KEY_REQUEST_PORT);
		String registURL = object.getString(KEY_REGIST_URL);

		// Only appKey, appSecret and IP are required; for example
		// {"appKey":"k","appSecret":"s","IP":""} fails here with code 001 because IP is empty.
		if (appKey == null || appSecret == null || ip == null
				|| appKey.equals("") || appSecret.equals("") || ip.equals("")) {
			EventManager.callBack(myContext, getModelId() + "onFailure", "001",
					"please complete paramaters");
			return;
		}

		BOCOPPayApi mBocopPayApi = BOCOPPayApi.getInstance(myContext, appKey,
				appSecret);
		// A registration URL turns the SDK's register flag on; without one the flag is false and
		// an empty URL is passed.
		if (registURL == null || registURL.equals("")) {
			mBocopPayApi.initURLIPPort(myContext,ip,port,false, "");
		}else{
			mBocopPayApi.initURLIPPort(myContext,ip,port,true, registURL);
		}

		// Results arrive through this listener; onException and onError keep the SDK's own code
		// and message when the object has the specific type, otherwise they send an empty code
		// with a fixed text.
		mBocopPayApi.authorize(myContext, new ResponseListener() {

			@Override
			public void onException(Exception e) {
				if(e instanceof BOCOPException){
					BOCOPException exception = (BOCOPException)e;
					EventManager.callBack(myContext, getModelId()
							+ "onFailure", exception.getStatusCode(), exception.getStatusMsg());
				}else{
					EventManager.callBack(myContext, getModelId()
							+ "onFailure", "", "开放平台登录异常");
				}
			}

			@Override
			public void onError(Error e) {
				if(e instanceof ResponseError){
					ResponseError error = (ResponseError)e;
					EventManager.callBack(myContext, getModelId()
							+ "onFailure", error.getMsgcde(), error.getRtnmsg());
				}else{
					EventManager.callBack(myContext, getModelId()
							+ "onFailure", "", "开放平台登陆出错");
				}
			}

			@Override
			public void onComplete(ResponseBean boc) {
				// Both authorization info and a registration response count as success and are
				// serialized by EventManager.getArgs; any other response type sends no callback at
				// all.
				if (boc instanceof BOCOPOAuthInfo) {
					String args = EventManager
							.getArgs((BOCOPOAuthInfo) boc);
					EventManager.callBack(myContext, getModelId()
							+ "onSuccess", args);

				} else if (boc instanceof RegisterResponse) {
					String args = EventManager
							.getArgs((RegisterResponse) boc);
					EventManager.callBack(myContext, getModelId()
							+ "onSuccess", args);
				}

			}

			@Override
			public void onCancel() {
				// Cancellation by the user is reported as a failure with code 200.
				EventManager.callBack(myContext, getModelId() + "onFailure",
						"200", "用户取消");
			}
		});

	}

	public void doLogout(String argument) {
		JSONObject object = JSONObject.parseObject(argument);
		String appKey = object.getString(KEY_APP_KEY);
		String appSecret = object.getString(KEY_APP_SECRET);

		BOCOPPayApi mBocopPayApi = BOCOPPayApi.getInstance(myContext, appKey,
				appSecret);
		// The instance is looked up with the caller's key and secret; no callback is sent for
		// logout.
		mBocopPayApi.delOAuthorize(myContext);
	}
}
