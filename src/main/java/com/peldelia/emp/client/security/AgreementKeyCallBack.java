/*
 * Handles the server's reply to key agreement. It checks the HTTP status, parses the JSON body,
 * and decrypts the session key with the client's RSA private key. It then stores the algorithm,
 * key and zip and crypto flags in the static state of both Channel and ChannelConfig, which
 * Channel.post and ChannelCallBack read later. Every failure path reports through
 * processor.pushError and also sends HANDLE_MESSAGE_ERROR to this listener; success ends with
 * processor.complete(null), which carries no data.
 */
package com.peldelia.emp.client.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.RSA;

/**
 * 处理密钥协商响应的回调
 */
public class AgreementKeyCallBack implements NetCallBack {
	private ChannelResultProcessor processor;
	private ProgressListener listener;
	private RSA rsa;

	public AgreementKeyCallBack(RSA rsa, ChannelResultProcessor processor, ProgressListener listener) {
		this.rsa = rsa;
		this.processor = processor;
		this.listener = listener;
	}

	@Override
	public void callBack(NetResult netResult) {
		if (netResult == null) {
			// pushError also sends CHANNEL_RESULT_ERROR through the processor's own listener, so
			// an error produces two separate messages.
			processor.pushError("", "通讯异常，返回空值", null);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
			return;
		}
		int code = netResult.getCode();
		if (200 != code) {
			processor.pushError("", "通讯异常：" + code, null);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
			return;
		}

		try {
			String response = new String(netResult.getBytes(), "utf8");
			JSONObject result = JSONObject.parseObject(response);
			boolean success = JsonUtil.getBoolean(result, "success");
			// errCode and errMsg are joined with no separator; anything thrown inside this try
			// block ends in the catch below.
			if (!success) {
				ChannelException.raise(ChannelException.Error.SERVER_ERROR, null, result.getString("errCode")
						+ result.getString("errMsg"));
			}
			Channel.setAlgorithm(JsonUtil.getString(result, "algorithm"));
			Channel.setCrypto(JsonUtil.getBoolean(result, "isCrypto"));

			String encryptKey = JsonUtil.getString(result, "cryptoKey");
			// An empty key is stored as given; only a non-empty key goes through RSA decryption as
			// UTF-8 text.
			if (Tools.isStrEmpty(encryptKey)) {
				Channel.setCryptoKey("");
			} else {
				encryptKey = rsa.decryptByPrivateKey(encryptKey, "utf8");
			}
			Channel.setCryptoKey(encryptKey);

			Channel.setZip(JsonUtil.getBoolean(result, "isZip"));

			ChannelConfig.setUseChannel(JsonUtil.getBoolean(result, "isUseChannel"));

			// done is set only after the algorithm, flags and key have been stored.
			Channel.setDone(true);
			// secured ajax (SecurityMananger) reads the channel from ChannelConfig
			ChannelConfig.setAlgorithm(Channel.getAlgorithm());
			ChannelConfig.setCrypto(Channel.isCrypto());
			ChannelConfig.setCryptoKey(Channel.getCryptoKey());
			ChannelConfig.setZip(Channel.isZip());
			ChannelConfig.setDone(true);
			processor.complete(null);
		} catch (Exception e) {
			processor.pushError("", "接收协商处理异常", e);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
		}

	}

}
