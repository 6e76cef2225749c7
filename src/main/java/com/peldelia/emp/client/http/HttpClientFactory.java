package com.peldelia.emp.client.http;

/**
 * HttpClient工厂
 */
public class HttpClientFactory {

	/**
	 * A new client on every call: status, body and location are kept in the instance.
	 */
	public static HttpClient getHttpClient() {
		// Nothing is cached here; each caller owns its client.
		return new HttpClient();
	}
}
