/*
 * Negotiates a secure channel with the server and transforms message text according to its
 * settings. The handshake sends a fresh RSA public key and receives the algorithm, flags and a
 * symmetric key, which it stores in ChannelConfig. Outgoing text is zipped, then encrypted, then
 * Base64-encoded; incoming text goes through the reverse steps. Each step applies only when its
 * flag is set, and nothing changes when useChannel is off.
 */
package com.peldelia.emp.client.core.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.security.ChannelException;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.RSA;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import java.io.UnsupportedEncodingException;

public class SecurityMananger {
	/**
	 * Returns false on any exception, including a server reply whose "success" is false, and
	 * ChannelConfig may then hold a partial set of values. Otherwise it returns true.
	 */
	public static boolean createSecurityChannel() {
		boolean flg = true;
		Log.d("ChannelAgreement", "开始创建安全通道......");
		try {
			RSA rsa = new RSA();
			rsa.generateKeys();
			String modulus = rsa.getPubModulus();
			String pubExponent = rsa.getPubExponent();
			JSONObject jsonData = new JSONObject();
			jsonData.put("funcId", "InitHttpCrypto");
			JSONObject resultData = new JSONObject();
			resultData.put("publicKeyMod", modulus);
			resultData.put("publicKeyExp", pubExponent);
			jsonData.put("data", resultData);
			// The request goes to the configured app URL plus "/mobile/shake", as a form field
			// data=<one-line JSON> with funcId "InitHttpCrypto" and the public key's modulus and
			// exponent.
			String appUrl = ConfigManager.getClientConfig().getAppUrl() + "/mobile/shake";
			Log.d("kdv", "安全通道握手地址:" + appUrl);
			IHttpClient client = HttpClientFactory.getHttpClient();
			client.setRequestURL(appUrl);
			client.send("data=" + JsonUtil.toOneLineString(jsonData));
			try {
				String netData = new String(client.getOutputStream().toByteArray(), "utf8");
				Log.d("SecurityMananger", "recived data:" + netData);
				JSONObject recived = JSONObject.parseObject(netData);
				if (!JsonUtil.getBoolean(recived, "success")) {
					ChannelException.raise(ChannelException.Error.SERVER_ERROR, null,
							recived.getString("errCode") + recived.getString("errMsg"));
				}
				ChannelConfig.setAlgorithm(JsonUtil.getString(recived, "algorithm"));
				ChannelConfig.setCrypto(JsonUtil.getBoolean(recived, "isCrypto"));
				// the symmetric key arrives encrypted with our RSA public key
				String key = JsonUtil.getString(recived, "cryptoKey");
				if (Tools.isStrEmpty(key)) {
					ChannelConfig.setCryptoKey("");
				} else {
					key = rsa.decryptByPrivateKey(key, "utf8");
				}
				ChannelConfig.setCryptoKey(key);
				ChannelConfig.setZip(JsonUtil.getBoolean(recived, "isZip"));

				ChannelConfig.setUseChannel(JsonUtil.getBoolean(recived, "isUseChannel"));
				Log.d("SecurityMananger", "是否使用安全通道:" + ChannelConfig.isUseChannel());
				// This is set last, so done is true only when the whole reply was read without an
				// exception.
				ChannelConfig.setDone(true);
			} catch (Exception e) {
				Log.e("ChannelAgreement", "安全通道协商处理错误", e);
				return false;
			}
		} catch (Exception e) {
			Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			return false;
		}
		Log.d("ChannelAgreement", "创建安全通道完成......");
		return flg;
	}

	public static String decode(String data) {
		return decode(data, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(),
				ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
	}

	public static String decode(String data, boolean useChannel, boolean zip, boolean crypto, String algorithm,
			String cryptoKey) {
		// Without the channel, the text is returned unchanged.
		if (useChannel) {
			byte[] byteData = null;
			try {
				// zipped or encrypted data travels as Base64 text, as encode gives it
				byteData = (zip || crypto) ? Base64Utils.decodeToBytes(data) : data.getBytes("UTF8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			data = decode(byteData, useChannel, zip, crypto, algorithm, cryptoKey);
		}

		return data;
	}

	public static String decode(byte[] bytes) {
		return decode(bytes, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(),
				ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
	}

	/**
	 * Work runs in the reverse order of encode: decrypt first, then unzip. For example, with AES
	 * and both flags set, the bytes are AES-decrypted, unzipped and read as UTF-8. Unlike encode,
	 * an unknown algorithm or a failed decryption is logged and yields "" instead of throwing.
	 */
	public static String decode(byte[] bytes, boolean useChannel, boolean zip, boolean crypto, String algorithm,
			String cryptoKey) {
		if (useChannel) {
			if (crypto) {
				SymmetricEncryption se = null;
				// The algorithm name is matched without regard to case, so "aes" and "AES" both
				// select AES256.
				if ("AES".equalsIgnoreCase(algorithm)) {
					se = new AES256();
				} else if ("DES".equalsIgnoreCase(algorithm)) {
					se = new DES();
				} else {
					Log.d("decode", "处理服务器响应异常：不支持加密算法：" + algorithm);
					return "";
				}
				byte[] retData = se.decryptByteToByte(bytes, cryptoKey);
				if (retData == null) {
					Log.d("decode", "处理服务器响应异常：解密失败：" + algorithm);
					return "";
				} else {
					Log.d("decode", "解密报文成功");
					bytes = retData;
				}
			}

			if (zip) {
				bytes = Compress.unzipByteToByte(bytes);
			}

			try {
				return new String(bytes, "UTF8");
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return "";
		}

		// With the channel off, the bytes are read directly as UTF-8.
		try {
			return new String(bytes, "UTF8");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Uses the settings stored by the last handshake. The returned text is logged, but the key is
	 * not.
	 */
	public static String encode(String data) {
		Log.d("encode", "encode message:" + data);
		data = encode(data, ChannelConfig.isUseChannel(), ChannelConfig.isZip(), ChannelConfig.isCrypto(),
				ChannelConfig.getAlgorithm(), ChannelConfig.getCryptoKey());
		Log.d("encode", "encoded msg:" + data);
		return data;
	}

	public static String encode(String data, boolean useChannel, boolean zip, boolean crypto, String algorithm,
			String cryptoKey) {
		if (!useChannel) {
			Log.d("encode", "服务端未启用加密通道");
			return data;
		}
		// The steps run in a fixed order: UTF-8 bytes, then zip, then encrypt. Reversing zip and
		// encrypt would break decode, which decrypts before it unzips.
		byte[] bytes = null;
		Log.d("encode", "encode algorithm:" + algorithm);
		Log.d("encode", "encode key:***");
		try {
			bytes = data.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		SymmetricEncryption se = null;
		if (zip) {
			Log.d("encode", "数据压缩");
			bytes = Compress.zipBytesToBytes(bytes);
		}
		if (crypto) {
			if ("AES".equalsIgnoreCase(algorithm)) {
				Log.d("encode", "AES256 加密");
				se = new AES256();
			} else if ("DES".equalsIgnoreCase(algorithm)) {
				Log.d("encode", "DES 加密");
				se = new DES();
			} else {
				// Unlike decode, an unsupported algorithm throws here, so a message is never sent
				// unprotected when crypto is on.
				throw new RuntimeException("不支持加密算法：" + algorithm);
			}
			byte[] retData = se.encryptByteToByte(bytes, cryptoKey);
			Log.d("encode", "数据加密");
			if (retData == null) {
				throw new RuntimeException("加密发生异常：" + algorithm);
			}

			bytes = retData;
		}

		// When neither zip nor crypto is on, the text goes out as plain UTF-8 rather than Base64.
		// This matches decode(String), which Base64-decodes only when one of the flags is set.
		if ((!zip) && (!crypto)) {
			Log.d("encode", "数据未进行安全处理");
			try {
				return new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Base64Utils.encode(bytes);
	}

	/**
	 * ChannelConfig.reset leaves useChannel unchanged, so the encode and decode methods keep using
	 * the channel with empty settings until a new handshake.
	 */
	public static void reset() {
		ChannelConfig.reset();
		Log.d("init", "安全通道配置清除");
	}
}
