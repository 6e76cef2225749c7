/*
 * Sends a freshly generated RSA public key, as modulus and exponent, in an InitHttpCrypto request
 * and hands the server's answer to AgreementKeyCallBack together with the same RSA object. The
 * anonymous ChannelResultProcessor reports success to the listener only once the result says it is
 * completed. Any exception raised while the request is being built or started is logged and sent
 * to the listener as an error message.
 */
package com.peldelia.emp.client.application.init;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.security.AgreementKeyCallBack;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.crypto.RSA;

/**
 * 安全通道协商<br/>
 * Sends a fresh RSA public key to APP/mobile/shake; AgreementKeyCallBack reads the negotiated
 * channel into Channel. Success reports 1110 (fetch the update list), failure 9999.
 */
public class ChannelAgreement implements Runnable {

	private ProgressListener listener;

	public ChannelAgreement(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Log.d("ChannelAgreement", "开始创建安全通道......");
		try {
			// A new key pair is made on every run, and this same instance is given to
			// AgreementKeyCallBack below.
			RSA rsa = new RSA();
			rsa.generateKeys();
			JSONObject keyData = new JSONObject();
			keyData.put("publicKeyMod", rsa.getPubModulus());
			keyData.put("publicKeyExp", rsa.getPubExponent());
			JSONObject jsonData = new JSONObject();
			jsonData.put("funcId", "InitHttpCrypto");
			jsonData.put("data", keyData);

			String url = ConfigManager.getClientConfig().getAppUrl() + "/mobile/shake";
			HttpTask task = new HttpTask(listener.getContext(), url);
			// The whole request goes out as one form parameter named data, which holds the JSON on
			// a single line.
			task.addParam("data", JsonUtil.toOneLineString(jsonData));
			task.request(new AgreementKeyCallBack(rsa, new ChannelResultProcessor(listener) {
				@Override
				public void callbackChannelResult() throws Exception {
					// Nothing is sent from here when the result is not completed.
					if (result.isCompleted()) {
						Log.d("ChannelAgreement", "创建安全通道完成......");
						listener.sendAndroidMsg(Constants.INIT_MESSAGE_CHANNEL_COMPLETED);
					}
				}
			}, listener));
		} catch (Exception e) {
			// This covers key generation, JSON building and starting the request.
			Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
		}
	}
}
