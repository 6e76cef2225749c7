/*
 * Turns the cookies an Apache HttpClient CookieStore holds for one host into a
 * "name=value;name=value" string and copies them into the WebView CookieManager. An instance
 * gathers matching cookies into a TreeMap, so the output is sorted by name, and a later cookie
 * with the same name replaces an earlier one. syncToWebview derives a Path attribute from the
 * first segment of the URL path and a scheme-plus-host domain. It then sets each pair separately
 * and flushes with CookieSyncManager. getContentCharSet1 reads the charset parameter of a
 * response's Content-Type.
 */
package com.peldelia.emp.client.core.component.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ConnCookie {

	/**
	 * A cookie counts only when its domain equals host exactly, ignoring case; a cookie stored for
	 * ".h" does not match host "h".
	 */
	public static String cookieToString(String host, CookieStore cookieStore) {
		ConnCookie cookie = new ConnCookie();
		cookie.getDataFromCookieStore(host, cookieStore);
		return cookie.toString();
	}

	public static String cookieToString(URL url, CookieStore cookieStore) {
		return cookieToString(url.getHost(), cookieStore);
	}

	/**
	 * 获取HTTP相应中的字符集信息
	 * 
	 * @param httpEntity
	 * @return
	 */
	public static String getContentCharSet1(final HttpEntity httpEntity) {
		// Falls back to UTF-8 when there is no entity, no Content-Type or no charset parameter;
		// "text/html; charset=GBK" gives "GBK".
		String charset = "UTF-8";

		if (httpEntity != null) {
			final Header header = httpEntity.getContentType();
			if (header != null) {
				NameValuePair nameValuePair;
				HeaderElement[] headerElements = header.getElements();
				if (headerElements.length > 0) {
					nameValuePair = headerElements[0]
							.getParameterByName("charset");
					if (nameValuePair != null) {
						charset = nameValuePair.getValue();
					}
				}
			}
		}
		return charset;
	}

	public static void printCookieStore(CookieStore cookieStore) {
		List<Cookie> cookies = cookieStore.getCookies();

		for (int i = 0; i < cookies.size(); i++) {
			Log4j.debug("domain " + cookies.get(i).getDomain());
			Log4j.debug("path " + cookies.get(i).getPath());
			Log4j.debug("value " + cookies.get(i).getValue());
			Log4j.debug("name " + cookies.get(i).getName());
			Log4j.debug("port " + cookies.get(i).getPorts());
			Log4j.debug("comment " + cookies.get(i).getComment());
			Log4j.debug("commenturl" + cookies.get(i).getCommentURL());
			Log4j.debug("all " + cookies.get(i).toString());
		}
	}

	/**
	 * 同步本接口的cookie到webview上 <br>
	 *
	 * @param context
	 * @param cookieStore
	 * @param url
	 *            <big><bold>url样例：http://host:80/emp-platform/</bold></big>
	 */
	public static void syncToWebview(Context context,
			CookieStore cookieStore, String url) {
		// A malformed url leaves path "", so no Path attribute is added, and the second parse
		// below fails too.
		URL parsedUrl = null;
		String path = "";
		try {
			parsedUrl = new URL(url);
			path = parsedUrl.getPath();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// url样例：http://host:80/emp-platform/
		// path样例：/emp-platform/，得到emp-platform
		if (!Tools.isStrEmpty(path)) {
			// Keeps only the first path segment: "/emp-platform/" gives "emp-platform", "/a/b/c"
			// gives "a", and "/" gives "".
			int i = path.indexOf("/");
			if (i != -1) {
				path = path.substring(1);
				int end = path.indexOf("/");
				if (end >= 0) {
					path = path.substring(0, end);
				}
			} else {
				path = "";
			}
		}

		if (cookieStore != null) {
			printCookieStore(cookieStore);
			int tmp;
			String urlInfo;
			String domain;
			String cookie = "";

			try {
				urlInfo = new URL(url).getHost();
				tmp = url.indexOf("//");
				if (tmp >= 0)
					domain = url.substring(0, tmp) + "//" + urlInfo;
				else
					domain = urlInfo;

				cookie = cookieToString(urlInfo, cookieStore);

			} catch (MalformedURLException e) {
				Log4j.debug(e);
				// The cookie string stays "" on this path, so the check below skips writing
				// anything.
				urlInfo = domain = url;
			}

			if (!cookie.equals("")) {
				// createInstance must run before CookieSyncManager.getInstance() is used for sync
				// below.
				CookieSyncManager.createInstance(context);

				CookieManager cookieManager = CookieManager.getInstance();

				String attributes = "";
				if (!Tools.isStrEmpty(path)) {
					// Only the single Path attribute is appended, to each name=value pair: setCookie
					// takes one cookie per call.
					attributes = ";Path=/" + path;
				}

				for (String pair : cookie.split(";")) {
					cookieManager.setCookie(domain, pair + attributes);
				}

				Log4j.debug("set cookie(" + domain + "): " + cookie + attributes);

				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Accumulates across calls to getDataFromCookieStore and is never cleared, so each instance
	 * should serve one host.
	 */
	Map<String, String> map = new TreeMap<>();

	public void getDataFromCookieStore(String domain, CookieStore cookieStore) {

		List<Cookie> cookies = cookieStore.getCookies();

		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);

			if (cookie.getDomain().equalsIgnoreCase(domain)) {
				map.put(cookie.getName(), cookie.getValue());
			}
		}
	}

	@Override
	public String toString() {
		String cookie = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (cookie.length() > 0)
				cookie += ";";
			cookie += entry.getKey() + "=" + entry.getValue();
		}
		return cookie;
	}

}
