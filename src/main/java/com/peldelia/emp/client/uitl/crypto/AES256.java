/*
 * Encrypts and decrypts byte arrays with AES in ECB mode, using the default-charset bytes of the
 * key string as the raw key. Each call builds its own key and cipher, and any exception is logged
 * and returned as null instead of being thrown.
 */
package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * aes 加密算法 
 *
 */
public class AES256 extends SymmetricEncryption{
	/**
	 * AES accepts only 16, 24 or 32 key bytes, so a key string of any other byte length makes init
	 * throw and the method return null.
	 */
	public static final String KEY_ALGORITHM = "AES";

	public static final String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
	
	private static final String CLASS_NAME=AES256.class.getName();
	/* (non-Javadoc)
	 * @see com.peldelia.emp.client.uitl.crypto.SymmetricEncryption#decryptByteToByte(byte[], java.lang.String)
	 */
	@Override
	public byte[] decryptByteToByte(byte[] _encryptByte, String _sSecretKey) {
		byte[] result = null;
		try {
			// 密钥还原
			SecretKeySpec key = new SecretKeySpec(_sSecretKey.getBytes(), KEY_ALGORITHM);
			// 实例化
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			// 初始化
			cipher.init(Cipher.DECRYPT_MODE, key);

			result = cipher.doFinal(_encryptByte);

		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.peldelia.emp.client.uitl.crypto.SymmetricEncryption#encryptByteToByte(byte[], java.lang.String)
	 */
	@Override
	public byte[] encryptByteToByte(byte[] _plainByte, String _sSecretKey) {

		byte[] result =null;
		try {
			// 密钥还原
			SecretKeySpec key = new SecretKeySpec(_sSecretKey.getBytes(), KEY_ALGORITHM);
			// 实例化
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			// 初始化
			cipher.init(Cipher.ENCRYPT_MODE, key); 
			// Padding rounds the output up to whole 16-byte blocks: 20 bytes in give 32 out, and
			// 16 bytes in give 32.
			result =  cipher.doFinal(_plainByte);

		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		} 
		return result;
	}

}
