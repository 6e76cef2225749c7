/*
 * Decodes one response using the zip and crypto flags fixed when its request was sent. It reverses
 * Channel.post's order: decrypt first, then unzip. Transport failures, an unknown algorithm and a
 * null decryption result each end in pushError without complete; otherwise complete receives the
 * decoded bytes.
 */
package com.peldelia.emp.client.security;

import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

/**
 * 处理报文转换回调
 */
public class ChannelCallBack implements NetCallBack {
	private ChannelResultProcessor processor;

	private boolean zip = false;
	private boolean crypto = false;

	public ChannelCallBack(ChannelResultProcessor processor, boolean zip, boolean crypto) {
		this.processor = processor;
		this.zip = zip;
		this.crypto = crypto;
	}

	@Override
	public void callBack(NetResult netResult) {
		if (netResult == null) {
			processor.pushError("", "通讯异常，返回空值", null);
			return;
		}
		int code = netResult.getCode();
		if (200 != code) {
			processor.pushError("", "通讯异常：" + code, null);
			return;
		}

		byte[] data = netResult.getBytes();
		if (crypto) {
			SymmetricEncryption encryption;
			// Algorithm and key are read from Channel at reply time, so a new agreement between
			// request and reply changes the key used here.
			if ("AES".equalsIgnoreCase(Channel.getAlgorithm())) {
				encryption = new AES256();
			} else if ("DES".equalsIgnoreCase(Channel.getAlgorithm())) {
				encryption = new DES();
			} else {
				processor.pushError("", "处理服务器响应异常：不支持加密算法：" + Channel.getAlgorithm(), null);
				return;
			}
			data = encryption.decryptByteToByte(data, Channel.getCryptoKey());
			if (data == null) {
				processor.pushError("", "处理服务器响应异常：解密失败：" + Channel.getAlgorithm(), null);
				return;
			}
		}
		if (zip) {
			data = Compress.unzipByteToByte(data);
		}
		// With neither flag set, the raw response body is passed on unchanged.
		processor.complete(data);
	}
}
