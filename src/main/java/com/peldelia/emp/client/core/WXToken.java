package com.peldelia.emp.client.core;

/**
 * WeChat's OAuth access-token answer, filled by Gson; errcode is present only when the request
 * failed.
 */
public class WXToken {
	private String access_token;
	private String openid;
	/**
	 * This is an Object, so Gson accepts any JSON type here. A number arrives as a Double.
	 */
	private Object errcode;
	private int expires_in;
	private String refresh_token;
	private String scope;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public Object getErrcode() {
		return errcode;
	}

}
