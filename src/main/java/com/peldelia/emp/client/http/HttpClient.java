/*
 * Sends one HTTP GET or POST with Apache HttpClient and keeps the outcome in fields for later
 * reads. Callers set the URL, method, cookie string and headers, then call send. send attaches the
 * cookie store CookieStoreManager returns for the URL and merges the caller's cookie string into
 * it. It then executes the request and either records a Location header as a redirect or buffers
 * the whole body. fetchCookie reads the store obtained for the same URL to rebuild a name=value
 * string. Exceptions inside send are printed, not thrown, so callers check isSuccess, isReDirect
 * and getOutputStream afterwards.
 */
package com.peldelia.emp.client.http;

import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2965Spec;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClient implements IHttpClient {

	/**
	 * 请求地址
	 */
	private String requestURL = null;
	/**
	 * 请求头信息
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Response body stream, held only during send and closed and cleared in its finally block.
	 */
	private InputStream in = null;
	/**
	 * Buffered response body; a redirecting response does not create it, because send returns
	 * before this point.
	 */
	private ByteArrayOutputStream outPutStream = null;

	private String location = null;
	/**
	 * Set to true when the response carries a Location header.
	 */
	private boolean isReDirect = false;
	/**
	 * Holds -9999 until a response arrives, then the numeric HTTP status.
	 */
	private int status = -9999;
	/**
	 * Any value other than get, ignoring case, sends a POST.
	 */
	private String method = "post";

	/**
	 * Runs one request with the default settings and prints either the redirect target or the body
	 * decoded as UTF-8, then the cookies that match the URL.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {
		IHttpClient client = new HttpClient();
		client.setRequestURL("http://www.baidu.com");
		client.send(null);
		if (client.isReDirect()) {
			System.out.println(client.getLocation());
		} else {
			System.out.println(client.getOutputStream().toString("utf-8"));
		}
		System.out.println(client.fetchCookie());
	}

	public HttpClient() {

	}

	/**
	 * Turns the semicolon-separated cookie string into cookies bound to the request host with path
	 * /. For example a=1;b=2 with host h yields cookies a=1 and b=2 for domain h. Pieces without
	 * exactly one = are dropped, so x=y=z and token= are both skipped.
	 */
	private void addCookies(CookieStore cookieStore) {
		if (!Tools.isStrEmpty(requestURL) && !Tools.isStrEmpty(cookie)) {
			try {
				URL url = new URL(requestURL);
				String domain = url.getHost();

				String[] keyValues = cookie.split(";");
				for (int i = 0; i < keyValues.length; i++) {
					String[] keyValue = keyValues[i].split("=");
					if (keyValue.length == 2) {
						BasicClientCookie cookie = new BasicClientCookie(
								keyValue[0], keyValue[1]);
						cookie.setDomain(domain);
						cookie.setPath("/");
						cookieStore.addCookie(cookie);
					}
				}
			} catch (Exception e) {
				// A malformed URL stops all cookies from being added; nothing reaches send.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Raw cookie string from setCookie, merged into the store on each send.
	 */
	private String cookie;

	@Override
	public void addHead(String key, String value) {
		headers.put(key, value);
	}

	/**
	 * Copies every stored header onto the request; since headers is a map, each name carries one
	 * value.
	 */
	private void addHead(HttpRequestBase httpRequestBase) {
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			httpRequestBase.addHeader(key, headers.get(key));
		}
	}

	@Override
	public String fetchCookie() {
		String cookieStr = null;
		if (Tools.isStrEmpty(requestURL)) {
			return null;
		}
		try {
			URI uri = new URI(requestURL);
			String domain = uri.getHost();
			String protocol = uri.getScheme();

			boolean secure = protocol.equalsIgnoreCase("https") ? true : false;
			int port = uri.getPort();
			if (port < 0) {
				if (protocol.equalsIgnoreCase("http")) {
					port = 80;
				} else if (protocol.equalsIgnoreCase("https")) {
					port = 443;
					secure = true;
				} else {
					port = 0;
				}
			}

			CookieOrigin origin = new CookieOrigin(domain, port, uri.getPath(),
					secure);
			CookieStore cookieStore = CookieStoreManager
					.getCookieStore(requestURL);
			List<Cookie> cookies = cookieStore.getCookies();
			StringBuffer sb = new StringBuffer();
			CookieSpec spec = new RFC2965Spec();
			for (Cookie cookie : cookies) {
				if (spec.match(cookie, origin)) {
					if (sb.length() > 0) {
						sb.append(";");
					}

					// Matching cookies are joined with ";" as name=value pairs.
					sb.append(cookie.getName()).append("=").append(cookie.getValue());
				}
			}

			cookieStr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cookieStr;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return outPutStream;
	}

	/**
	 * Before any response exists, response is null, so the exception is printed and -9999 is
	 * returned.
	 */
	public int getStatusCode() {
		int statusCode = -9999;
		try {
			statusCode = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	@Override
	public boolean isReDirect() {

		return isReDirect;
	}

	/**
	 * True only for status 200; a redirect status or the -9999 default gives false.
	 */
	public boolean isSuccess() {
		boolean isSuccess = false;
		try {
			if (HttpStatus.SC_OK == status) {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, String encoding) {
		// An empty encoding means UTF8, which is used both in the Content-type header and to
		// encode the POST body.
		String charset = null;
		if (Tools.isStrEmpty(encoding)) {
			charset = "UTF8";
		} else {
			charset = encoding;
		}
		HttpPost httpPost = null;
		HttpGet httpGet = null;
		try {
			org.apache.http.client.HttpClient client = null;
			// URLs starting with https use the client from HttpUtil; all others get a new
			// DefaultHttpClient on each call.
			if (requestURL.startsWith("https")) {
				client = HttpUtil.getHttpClient();
			} else {
				client = new DefaultHttpClient();
			}

			HttpContext localContext = new BasicHttpContext();
			CookieStore cookieStore = CookieStoreManager
					.getCookieStore(requestURL);

			addCookies(cookieStore);

			// Through this context, cookies that the response sets are added to the same store.
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// The header is stored in headers, so it persists on this instance and is also sent
			// with GET requests.
			addHead("Content-type", "application/x-www-form-urlencoded; charset="
					+ charset);

			// GET appends data after "?" unencoded.
			if ("get".equalsIgnoreCase(method)) {
				// A base URL u with data a=1 becomes u?a=1; empty data leaves the URL unchanged.
				String url = requestURL + (Tools.isStrEmpty(data) ? "" : "?"
						+ data);
				if (Log.isDebug()) {
					Log.d("HttpClient", "[get]:" + url);
				}
				httpGet = new HttpGet(url);
				addHead(httpGet);
				response = client.execute(httpGet, localContext);
			} else {
				httpPost = new HttpPost(requestURL);
				if (Log.isDebug()) {
					Log.d("HttpClient", "[post]:" + requestURL);
				}
				if (Log.isDebug()) {
					Log.d("HttpClient", "[post]:" + data);
				}
				addHead(httpPost);
				httpPost.setEntity(new StringEntity(data, charset));
				response = client.execute(httpPost, localContext);
			}
			status = response.getStatusLine().getStatusCode();
			// A Location header ends send early as a redirect, leaving the body unread and
			// outPutStream as it was.
			Header locationObj = response.getFirstHeader("location");
			if (locationObj != null) {
				location = locationObj.getValue();
				if (location != null) {
					isReDirect = true;
					return;
				}
			}
			in = response.getEntity().getContent();
			outPutStream = new ByteArrayOutputStream();
			int c = in.read();
			while (c != -1) {
				outPutStream.write(c);
				c = in.read();

			}
			if (Log.isDebug()) {
				Log.d("HttpClient", "send complated.");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Closing the stream and aborting whichever request was built releases the connection,
			// even after an error or the early redirect return.
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (httpGet != null) {
				httpGet.abort();
			}
			if (httpPost != null) {
				httpPost.abort();
			}
		}

	}

	/**
	 * Last response received; getStatusCode reads its status line.
	 */
	private HttpResponse response;

	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public void setRequestURL(String url) {
		this.requestURL = url;
	}

}
