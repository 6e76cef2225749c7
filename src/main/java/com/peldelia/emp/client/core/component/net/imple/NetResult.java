package com.peldelia.emp.client.core.component.net.imple;

import java.io.UnsupportedEncodingException;

/**
 * Carries the HTTP status code and raw body bytes of one response, with helpers that decode the
 * body as text.
 */
public class NetResult {
	private int code;
	private byte[] bytes;
	public NetResult(int code, byte[] bytes) {
		super();
		this.code = code;
		this.bytes = bytes;
	}
	public byte[] getBytes() {
		return bytes;
	}
	public int getCode() {
		return code;
	}
	public String getStringData() {
		String strData=null;
		try {
			strData = new String(bytes,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strData;
	}
	public String getStringDataBycharset(String charset) {
		String strData=null;
		// An unknown charset name is caught and yields null; bytes must be non-null, or the String
		// constructor throws.
		try {
			strData = new String(bytes,charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strData;
	}
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
	public void setCode(int code) {
		this.code = code;
	}

}
