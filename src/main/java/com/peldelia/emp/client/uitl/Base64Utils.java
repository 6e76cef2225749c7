package com.peldelia.emp.client.uitl;

import android.util.Base64;

import com.peldelia.emp.client.debug.Log;

import java.io.UnsupportedEncodingException;

/**
 * <p>Title: Base64Utils</p>
 * <p>Description: Base64Utils</p>
 */
public class Base64Utils {
    
	/**
	 * 类名称
	 */
    private static final String CLASS_NAME = Base64Utils.class.getName();
	
	/**
	 * 解码Base64字符串为字节
	 * 
	 * @param base64String
	 *            base64字符串
	 * @return 字节数组
	 */
	public static byte[] decodeToBytes (String base64String) {
		// Null or empty input returns null rather than an empty array.
		byte[] ret = null;
		if (!Tools.isStrEmpty(base64String)) {
			ret = Base64.decode(base64String, Base64.DEFAULT);
		}
		return ret;
	}

	/**
     * 解码Base64数组为字节
     *
     * @param base64Bytes
     *            base64数组
     * @return 字节数组
     */
	public static byte[] decodeToBytes (byte[] base64Bytes) {
		byte[] ret = null;
		if (base64Bytes != null) {
			ret = Base64.decode(base64Bytes, Base64.DEFAULT);
		}
		return ret;
	}

	/**
	 * Base64编码
	 * 
	 * @param str
	 *            原始字符串
	 * @return Base64编码后可打印字符串
	 */
	public static String encode (String str) {
		// Null and empty strings come back unchanged, not encoded.
		String encode = str;
		// 采用UTF-8转换
		if (!Tools.isStrEmpty(str)) {
			try {
				// DEFAULT flags insert line breaks into long output, so the result may contain
				// newlines.
				encode = encode(str.getBytes("utf8"));
			} 
			catch (UnsupportedEncodingException e) {
				Log.e(CLASS_NAME, "Base64\u7f16\u7801\u9519", e);
				encode = null;
			}
		}
		return encode;

	}

	/**
	 * Base64编码字节数组
	 * 
	 * @param bytes
	 *            原始字节数组
	 * @return Base64编码后可打印字节数组
	 */
	public static String encode (byte[] bytes) {
		// A null array gives "" here, unlike decodeToBytes which gives null.
		String ret = "";
		if (bytes != null) {
			ret = Base64.encodeToString(bytes, Base64.DEFAULT);         
		}
		return ret;
	}

	/**
	 * Base64编码字符串
	 * 
	 * @param str
	 *            原始字符串
	 * @return 编码后的字节数组，UTF-8
	 */
	public static byte[] encodeToBytes (String str) {
		byte[] bytes = null;
		if (!Tools.isStrEmpty(str)) {
			// 采用UTF-8转换
			try {
				// Null or empty strings and encoding failures both return null.
				bytes = encodeToBytes(str.getBytes("utf8"));
			} 
			catch (UnsupportedEncodingException e) {
				Log.e(CLASS_NAME, "Base64\u7f16\u7801\u9519", e);
			}
		}
		return bytes;
	}

	/**
	 * Base64编码字节数组
	 * 
	 * @param bytes
	 *            原始字节数组
	 * @return 编码后的字节数组
	 */
	public static byte[] encodeToBytes (byte[] bytes) {
		byte[] ret = null;
		if (bytes != null) {
			ret = Base64.encode(bytes, Base64.DEFAULT);
		}
		return ret;
	}

}
