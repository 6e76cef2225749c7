/*
 * Sends application requests over HTTP, with optional compression and symmetric encryption of the
 * parameters. It also holds the outcome of key agreement as static state: algorithm, key, and the
 * zip, crypto and done flags. AgreementKeyCallBack fills this state. post reads zip and crypto as
 * defaults and uses the algorithm and key to encrypt, while ChannelCallBack reads the algorithm
 * and key to decrypt the reply. Both flags start false, so until agreement stores values, requests
 * that take the defaults go out plain.
 */
package com.peldelia.emp.client.security;

import android.content.Context;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import org.apache.http.NameValuePair;

/**
 * 加密解密调用
 */
public class Channel {

	private static boolean crypto = false;
	private static boolean zip = false;
	private static boolean done = false;

	private static String cryptoKey;
	private static String algorithm;

	public static void appPost(String reqUrl, PostParams pp, Context context, ChannelResultProcessor processor)
			throws Throwable {
		reqUrl = ConfigManager.getClientConfig().getAppUrl() + reqUrl;
		post(reqUrl, pp, null, null, context, processor);
	}

	/**
	 * Non-null isZip or isCrypto override the negotiated flags for this request only.
	 */
	public static void appPost(String reqUrl, PostParams pp, Constants.BOOLEAN isZip, Constants.BOOLEAN isCrypto,
			Context context, ChannelResultProcessor processor) throws Throwable {
		reqUrl = ConfigManager.getClientConfig().getAppUrl() + reqUrl;
		post(reqUrl, pp, isZip, isCrypto, context, processor);
	}

	public static void appPostunSafely(String reqUrl, PostParams pp, Context context, ChannelResultProcessor processor)
			throws Throwable {
		// Bypasses post: parameters go out unchanged, and the callback decodes nothing, whatever
		// agreement settled; pp must be non-null here.
		reqUrl = ConfigManager.getClientConfig().getAppUrl() + reqUrl;
		boolean isSafe = false;
		boolean isZip = false;
		HttpTask http = new HttpTask(context, reqUrl);
		http.setParams(pp.getParams());
		http.request(new ChannelCallBack(processor, isZip, isSafe));
	}

	public static String getAlgorithm() {
		return algorithm;
	}

	public static String getCryptoKey() {
		return cryptoKey;
	}

	public static boolean isCrypto() {
		return crypto;
	}

	public static boolean isDone() {
		return done;
	}

	public static boolean isZip() {
		return zip;
	}

	/**
	 * post 请求方式
	 * 
	 * @param reqUrl
	 * @param postParam
	 * @param isZip
	 *            是否压缩，为null时使用协商结果
	 * @param isCrypto
	 *            是否加密，为null时使用协商结果
	 * @param context
	 * @param processor
	 * @throws Throwable
	 */
	public static void post(String reqUrl, PostParams postParam, Constants.BOOLEAN isZip,
			Constants.BOOLEAN isCrypto, Context context, ChannelResultProcessor processor) throws Throwable {

		// A null postParam leaves this empty params object and both flags false, so an empty
		// request is sent and the reply is read as plain bytes.
		PostParams pp = PostParams.create();
		boolean queryZip = false;
		boolean useCrypto = false;

		if (postParam != null) {
			if (isZip == null) {
				queryZip = Channel.zip;
			} else {
				queryZip = isZip.value();
			}
			if (isCrypto == null) {
				useCrypto = Channel.crypto; 
			} else {
				useCrypto = isCrypto.value();
			}
			if (queryZip || useCrypto) {
				for (int i = 0; i < postParam.getParams().size(); i++) {
					NameValuePair np = postParam.getParams().get(i);
					String name = np.getName();
					String value = np.getValue();
					// Empty values pass through without zip, encryption or Base64.
					if (Tools.isStrEmpty(value)) {
						pp.addParams(name, value);
						continue;
					}
					// Example with zip and AES both on: "data"="abc" becomes UTF-8 bytes, is
					// zipped, is encrypted with cryptoKey and is Base64 encoded, while "id"="7" is
					// only zipped and Base64 encoded. With zip off and crypto on, "id" goes out
					// unchanged.
					byte[] data = value.getBytes("UTF8");
					if (queryZip) {
						data = Compress.zipBytesToBytes(data);
					}
					// 只有data参数加密，其他参数仅在压缩时做Base64编码
					if (np.getName().equals("data")) {
						SymmetricEncryption encryption;
						if (useCrypto) {
							// Any algorithm other than AES or DES, including null before
							// agreement, throws before a request is sent.
							if ("AES".equalsIgnoreCase(algorithm)) {
								encryption = new AES256();
							} else if ("DES".equalsIgnoreCase(algorithm)) {
								encryption = new DES();
							} else {
								throw new RuntimeException("不支持加密算法：" + algorithm);
							}
							data = encryption.encryptByteToByte(data, cryptoKey);
							if (data == null) {
								throw new RuntimeException("加密发送异常：" + algorithm);
							}
						}
					} else {
						if (!queryZip) {
							pp.addParams(name, value);
							continue;
						}
					}
					pp.addParams(name, Base64Utils.encode(data));
				}
			} else {
				// With neither zip nor crypto in effect, the caller's params object is sent as it
				// is.
				pp = postParam;
			}
		}

		HttpTask http = new HttpTask(context, reqUrl);
		http.setParams(pp.getParams());
		// The flags used here travel with the callback, so the reply is decoded the way this
		// request was encoded even if Channel's defaults change meanwhile.
		http.request(new ChannelCallBack(processor, queryZip, useCrypto));
	}

	public static void setAlgorithm(String algorithm) {
		Channel.algorithm = algorithm;
	}

	public static void setCrypto(boolean crypto) {
		Channel.crypto = crypto;
	}

	public static void setCryptoKey(String cryptoKey) {
		Channel.cryptoKey = cryptoKey;
	}

	public static void setDone(boolean done) {
		Channel.done = done;
	}

	public static void setZip(boolean zip) {
		Channel.zip = zip;
	}
}
