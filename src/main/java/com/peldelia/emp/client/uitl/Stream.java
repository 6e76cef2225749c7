package com.peldelia.emp.client.uitl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流处理 工具类 提供字符串，二进制，流 之间的转化
 * 
 * 
 */
public class Stream {
	private static int BUFSIZE = 2048; 
	
	/**
	 * 字符串转换 输入流
	 * @param str
	 * @return
	 */
	public static InputStream String2InputStream(String str) {
		return new ByteArrayInputStream(str.getBytes());
	}
    
	/**
	 * 二进制 转换  输入流
	 * @param buf
	 * @return
	 */
	public static InputStream bytes2InputStream(byte[] buf) {
		return new ByteArrayInputStream(buf);
	}
	
	/**
	 * 输入流 转 二进制
	 * @param inStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] inputStream2Bytes(InputStream inStream) throws IOException {
		byte[] buf = new byte[BUFSIZE];
		BufferedInputStream binStream = new BufferedInputStream(inStream, BUFSIZE);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(BUFSIZE);
		try {
			int len;
			// Copies until end of stream, so the whole input is held in memory.
			while ((len = binStream.read(buf)) != -1) {
			    outStream.write(buf, 0, len);
			}
			return outStream.toByteArray();
        } finally {
        	// Both the wrapper and the caller's stream are closed, so the caller must not reuse
        	// inStream afterwards.
        	binStream.close();
			outStream.close();
			if (inStream != null) inStream.close();
        }
	}
	
	public static String inputStream2String(InputStream inStream) {
		// Uses the platform default charset.
		return inputStream2String(inStream, null);
	}

	/**
	 * 输入流 转字符串
	 * @param in
	 * @param charset 为 null 时使用默认字符集
	 * @return
	 */
	public static String inputStream2String(InputStream in, String charset) {
		// Any read or charset failure returns "" rather than null.
		String str = "";
		try {
			byte[] bytes = inputStream2Bytes(in);
			str = charset == null ? new String(bytes) : new String(bytes, charset);
		} catch (Exception e) {
			Log4j.debug(e);
		}
		return str;
	}
}
