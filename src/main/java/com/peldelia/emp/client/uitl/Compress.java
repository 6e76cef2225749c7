/*
 * Compresses strings with GZIP and wraps the bytes as Base64 text, and reverses both steps, using
 * a character set the caller chooses. zip encodes the string, gzips it, then Base64-encodes it;
 * unzip Base64-decodes, gunzips, then decodes with the charset. Every method catches its own
 * failures, logs them and returns null.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <p>Title: Compress</p>
 * <p>Description: Compress</p>
 */
public class Compress {
	
	/**
	 * 类名称
	 */
    private static final String CLASS_NAME = Compress.class.getName();
	
	/**
	 * 根据编码规则解压字符串
	 * 
	 * @param zipStr
	 *            经过压缩的Base64字符串
	 * @param encode
	 *            如何编码规则解压
	 * @return 解压后的字符串
	 */
	public static String unzip (String zipStr, String encode) {
		try {
			// A null from either decoding step makes the String constructor throw, which the catch
			// turns into null.
			byte[] result = unzipByteToByte(Base64Utils.decodeToBytes(zipStr));
			return new String(result, encode);
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "\u89e3\u538b\u9519\u8bef", e);
			return null;
		}
	}

	/**
	 * 解压字节
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] unzipByteToByte (byte[] input) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayInputStream bis = new ByteArrayInputStream(input);
			GZIPInputStream gzipinputstream = new GZIPInputStream(bis);
			// 创建一个tempbuffer，实现每次256个byte
			byte[] tempbuffer = new byte[256];
			int readLength = 0;
			// Reads 256 bytes at a time until the stream reports -1 at the end of the GZIP data.
			while ((readLength = gzipinputstream.read(tempbuffer)) >= 0) {
				// 对temp中的读入stream进行输出时，第二个参数起始位置，第三个参数为长度
				bos.write(tempbuffer, 0, readLength);
			}
			return bos.toByteArray();
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "\u89e3\u538b\u9519\u8bef", e);
			return null;
		}

	}

	/**
	 * 解压字节到字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String unzipByteToString (byte[] bytes, String encode) {
		try {
			byte[] result = unzipByteToByte(bytes);
			return new String(result, encode);
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "\u89e3\u538b\u9519\u8bef", e);
			return null;
		}
	}

	/**
	 * 根据UTF-8解压字符串
	 * 
	 * @param zipStr
	 *            经过压缩的Base64字符串
	 * @return 解压后的字符串
	 */
	public static String unzipToUtf8 (String zipStr) {
		return unzip(zipStr, "utf8");
	}

	/**
	 * 根据编码规则压缩字符串
	 * 
	 * @param str
	 *            原始字符串
	 * @param encode
	 *            编码规则
	 * @return 压缩后的字符串
	 */
	public static String zip (String str, String encode) {
		try {
			// The Base64 step uses Base64.DEFAULT, so the resulting text can contain line breaks.
			return Base64Utils.encode(zipBytesToBytes(str.getBytes(encode)));
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "\u538b\u7f29\u9519\u8bef", e);
			return null;
		}
	}

	/**
	 * 压缩字节数组
	 * 
	 * @param input
	 *            原始字节数组
	 * @return 压缩后的字节数组
	 */
	public static byte[] zipBytesToBytes(byte[] input) {
		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzipouputstream = new GZIPOutputStream(bos);
			gzipouputstream.write(input);
			// Closing before toByteArray is required: it writes the remaining compressed data and
			// the GZIP trailer, without which the bytes cannot be unzipped.
			gzipouputstream.close();
			return bos.toByteArray();
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "\u538b\u7f29\u9519\u8bef", e);
			return null;
		}

	}

	/**
	 * 使用UTF-8编码压缩字符串
	 * 
	 * @param str
	 *            原始字符串
	 * @return 压缩后的字符串
	 */
	public static String zipFromUtf8(String str) {
			// Pairs with unzipToUtf8, which uses the same charset.
			return zip(str, "utf8");
	}

}
