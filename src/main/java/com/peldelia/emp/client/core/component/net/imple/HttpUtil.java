package com.peldelia.emp.client.core.component.net.imple;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 共享的HttpClient(http与https)，多线程共用，不关闭
 */
public class HttpUtil {

	/**
	 * This is built on first use and then kept for the life of the process. It is never closed or
	 * replaced.
	 */
	private static HttpClient httpClient;

	/**
	 * One client for the whole process, over a pooled connection manager so that threads can use
	 * it at once. Redirects are not followed: ConnHttp follows 301/302 itself and http.HttpClient
	 * hands the Location back to its caller. Callers set their own timeouts on its params.
	 */
	public static synchronized HttpClient getHttpClient() {
		// The method is synchronized, so two threads cannot each build a client. Every call gets
		// the same one.
		if (httpClient == null) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			// android-all carries the platform's own SSLSocketFactory, a LayeredSocketFactory: it goes
			// in through the constructor that takes one
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			PoolingClientConnectionManager connManager = new PoolingClientConnectionManager(schemeRegistry);
			// At most 20 connections in total. The per-route limit is also 20, so a single host
			// may use all of them.
			connManager.setMaxTotal(20);
			connManager.setDefaultMaxPerRoute(20);

			HttpParams params = new BasicHttpParams();
			HttpClientParams.setRedirecting(params, false);
			httpClient = new DefaultHttpClient(connManager, params);
		}
		return httpClient;
	}
}
