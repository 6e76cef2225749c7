/*
 * Adapts a byte-level cipher, supplied by subclasses through the two abstract methods, to string
 * input and output. Plain-text strings become UTF-8 bytes before encryption and are rebuilt from
 * UTF-8 after decryption, while ciphertext carried as a string is Base64 text, encoded after
 * encryption and decoded before decryption. Each wrapper catches any exception, logs it and
 * returns null instead of throwing.
 */
package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Base64Utils;

public abstract class SymmetricEncryption {

	private static final String CLASS_NAME = SymmetricEncryption.class.getName();

	public abstract byte[] encryptByteToByte(byte[] data, String key);

	public abstract byte[] decryptByteToByte(byte[] data, String key);

	public String encryptByteToString(byte[] data, String key) {
		String result = null;
		try {
			result = Base64Utils.encode(encryptByteToByte(data, key));
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return result;
	}

	public String decryptByteToString(byte[] data, String key) {
		String result = null;
		try {
			byte[] resultByte = decryptByteToByte(data, key);
			// If the subclass returns null, this constructor throws, so the method logs and
			// returns null.
			result = new String(resultByte, "utf8");
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return result;
	}

	public byte[] encryptStringToByte(String data, String key) {
		byte[] result = null;
		try {
			result = encryptByteToByte((data).getBytes("utf8"), key);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return result;
	}

	public String encryptStringToString(String data, String key) {
		String result = null;
		try {
			result = Base64Utils.encode(encryptByteToByte((data).getBytes("utf8"), key));
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return result;
	}

	public byte[] decryptStringToByte(String data, String key) {
		byte[] result = null;
		try {
			// A malformed Base64 string fails here and is logged like a decryption error.
			result = decryptByteToByte(Base64Utils.decodeToBytes(data), key);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return result;
	}

	public String decryptStringToString(String data, String key) {
		String result = null;
		try {
			// The inner call catches its own failures, so a decryption error is logged there and
			// null comes back without reaching this catch.
			result = decryptByteToString(Base64Utils.decodeToBytes(data), key);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return result;
	}

}
