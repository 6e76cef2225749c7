/*
 * Declares the calls an HTTP client offers: set the URL, method, headers and cookie string, call
 * send, then read the redirect location, buffered body or matching cookies.
 */
package com.peldelia.emp.client.http;

import java.io.ByteArrayOutputStream;

public interface IHttpClient {

	public void send(String data, String encoding);

	public void addHead(String key, String value);

	public ByteArrayOutputStream getOutputStream() ;

	public void setRequestURL(String requestURL);

	public String getLocation() ;

	public boolean isReDirect() ;

	public void send(String data);

	public void setCookie(String cookie);

	public String fetchCookie();

	public void setMethod(String method);

}
