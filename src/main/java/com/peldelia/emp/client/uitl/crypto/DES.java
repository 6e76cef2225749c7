/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode with PKCS5 padding, keyed by the
 * default-charset bytes of the key string; each call builds its own cipher and logs any exception,
 * returning null.
 */
package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * des 加密算法 
 *
 */
public class DES extends SymmetricEncryption {

	private static final String CLASS_NAME = DES.class.getName();

	@Override
	public byte[] decryptByteToByte(byte[] _encryptByte, String _sSecretKey) {
		byte[] result = null;
		try {
			// 密钥还原
			SecretKeySpec key = new SecretKeySpec(_sSecretKey.getBytes(), "DES");
			// 实例化
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 初始化
			cipher.init(Cipher.DECRYPT_MODE, key);

			// Ciphertext whose length is not a multiple of 8 bytes makes doFinal throw, so null is
			// returned.
			result = cipher.doFinal(_encryptByte);

		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}

		return result;
	}

	@Override
	public byte[] encryptByteToByte(byte[] _plainByte, String _sSecretKey) {

		byte[] result = null;
		try {
			// 密钥还原
			SecretKeySpec key = new SecretKeySpec(_sSecretKey.getBytes(), "DES");
			// 实例化
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// 初始化
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// Output is padded to whole 8-byte blocks: 5 bytes in give 8 out, and 8 bytes give 16.
			result = cipher.doFinal(_plainByte);

		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return result;
	}

}
