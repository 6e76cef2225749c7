/*
 * Abstract base for one outgoing request: it holds the target url, a parameter list, an optional
 * base address, XML-posting settings, extra headers and files, and leaves execute() to subclasses,
 * which return the response bytes and can fill bytesData and statusCode. getFullUrl turns the
 * stored url into an absolute address, resolving it against httpUrl when needed. Each constructor
 * sets only part of the state. The Context one leaves params null, so setParams must run before
 * addParam or showParams. The url/params one leaves context and userAgent null.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.uitl.Log4j;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;

public abstract class Conn {

	/**
	 * Base address for relative urls; while it stays empty, getFullUrl resolves with a null base,
	 * so only absolute urls succeed.
	 */
	protected String httpUrl = "";
	protected List<NameValuePair> params;
	protected boolean postXml = false;
	protected String rootElement = "xml";
	public byte[] bytesData;
	protected Context context;
	protected JSONArray files;
	protected JSONArray heads = new JSONArray();
	public int statusCode;
	protected String url;
	protected String userAgent; // 浏览器UA
	protected String xmlPrefix = "";

	public Conn(Context context) {
		this.context = context;
		userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; HTC_DesireS_S510e Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1"; // 默认UA
	}

	public Conn(String url, List<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	/**
	 * Appends to whatever list was handed in through the constructor or setParams; throws
	 * NullPointerException while params is still null.
	 */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public abstract byte[] execute();

	public Context getContext() {
		return context;
	}

	/**
	 * Returns null here, so callers must cope with a null store unless a subclass overrides this.
	 */
	public CookieStore getCookieStore() {
		// default empty
		return null;
	}

	public String getFullUrl() {
		String url = "";

		Log4j.debug("request URL: " + this.url);

		try {
			if (this.url.startsWith("file:") || URLUtil.isHttpUrl(this.url)
					|| URLUtil.isHttpsUrl(this.url))
				url = this.url;
			else {
			    URL httpURL = null;
			    // With no base, new URL(null, spec) needs an absolute spec, so a relative url
			    // throws here and the method returns "".
			    if (!this.httpUrl.equals("")) {
			        httpURL = new URL(this.httpUrl);
			    }
				String ori_str = URLDecoder.decode(this.url);
				url = new URL(httpURL, ori_str).toString();
			}
		} catch (Exception e) {
			Log4j.debug(e);
		}

		return url;
	}

	public String getOriUrl() {
		return url;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	/**
	 * Replaces heads outright, so passing null leaves heads null rather than the empty default.
	 */
	public void setPostXml(boolean postXml, String rootElement,
			JSONArray heads, String xmlPrefix) {
		this.postXml = postXml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected void showParams() {
		Log4j.debug("url: " + url);

		for (int i = 0; i < params.size(); i++) {
			NameValuePair nvp = params.get(i);
			Log4j.debug(nvp.getName() + ": " + nvp.getValue());
		}
	}

}
