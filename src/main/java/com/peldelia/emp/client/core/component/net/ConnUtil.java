/*
 * Static helpers for URLs and HTTP responses. getBaseUrl cuts a URL back to its directory, the
 * getParam methods and getParamsFromQuery pull name=value pairs from a query string, getHttpHead
 * logs every header with its elements and parameters, and xmlCorrect escapes stray ampersands in
 * XML text. The getParam overload that takes a list checks the list first and only then falls back
 * to the URL's own query.
 */
package com.peldelia.emp.client.core.component.net;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnUtil {

	public static String getBaseUrl(URL url) {
		String rst = null;
		if (url == null)
			return rst;

		String tmp = url.toString();
		if (tmp.startsWith("file:///")) {
			rst = tmp.substring(0, tmp.lastIndexOf('/') + 1);
		} else {
			String port = "";
			int iport = url.getPort();
			if (iport != -1) {
				port = ":" + iport;
			}

			String path = url.getPath();
			int i = path.lastIndexOf("/");
			path = path.substring(0, i + 1);

			rst = String.format("%s://%s%s%s", url.getProtocol(),
					url.getHost(), port, path);
		}
		return rst;
	}

	public static void getHttpHead(HttpResponse response) {
		Log4j.debug("*** HTTP HEAD BEGIN ***");

		Header[] heads = response.getAllHeaders();
		Header head;

		Log4j.debug(heads.toString());
		for (int i = 0; i < heads.length; i++) {
			head = heads[i];
			Log4j.debug("header name: " + head.getName());
			HeaderElement[] eles = heads[i].getElements();
			for (int j = 0; j < eles.length; j++) {
				Log4j.debug("element name: " + eles[j].getName());
				NameValuePair[] nvps = eles[j].getParameters();
				for (int k = 0; k < nvps.length; k++) {
					Log4j.debug(nvps[k].getName() + "=" + nvps[k].getValue());
				}
			}
			Log4j.debug("---");
		}

		Log4j.debug("*** HTTP HEAD END ***");
	}

	/**
	 * get parameters in a full URL or query string
	 *
	 * @param url
	 * @param name
	 * @return
	 */
	public static String getParam(URL url, String name) {
		// The name is matched ignoring case and surrounding spaces, the first match wins, and the
		// value comes back undecoded; parts without "=" are skipped. Query "a=1&B=2" with name "b"
		// gives "2".
		String query;
		String part[];

		String rst = "";

		if (Tools.isStrEmpty(name))
			return rst;

		query = url.getQuery();
		if (!Tools.isStrEmpty(query)) {
			part = query.split("&");
			for (int i = 0; i < part.length; i++) {
				int idx = part[i].indexOf('=');
				if (idx >= 0) {
					if (part[i].substring(0, idx).trim()
							.equalsIgnoreCase(name)) {
						rst = part[i].substring(idx + 1);
						break;
					}
				}
			}
		}

		return rst;
	}

	/**
	 * get parameters in a full URL or query string
	 *
	 * @param url
	 *            not null
	 * @param params
	 *            parsed by parse(URI)
	 * @param name
	 * @return
	 */
	public static String getParam(URL url, List<NameValuePair> params,
			String name) {
		String rst = "";

		if (Tools.isStrEmpty(name))
			return rst;

		// The list is searched first, case-insensitively but untrimmed, so an entry there wins
		// over the same name in the URL query.
		for (int i = 0; i < params.size(); i++) {
			NameValuePair nvp = params.get(i);
			if (nvp.getName().equalsIgnoreCase(name)) {
				return nvp.getValue();
			}
		}

		rst = getParam(url, name);

		return rst;
	}

	/**
	 * get parameters in query string
	 *
	 * @param query
	 * @return
	 */
	public static List<NameValuePair> getParamsFromQuery(String query) {
		// Names and values are kept exactly as written, without decoding: "a=1&flag&b=" gives a=1
		// and b="", and "flag" is dropped.
		List<NameValuePair> rst = new ArrayList<>();

		if (!Tools.isStrEmpty(query)) {
			String part[] = query.split("&");
			for (int i = 0; i < part.length; i++) {
				int idx = part[i].indexOf('=');
				if (idx >= 0) {
					rst.add(new BasicNameValuePair(part[i].substring(0, idx),
							part[i].substring(idx + 1)));
				}
			}
		}

		return rst;
	}

	/**
	 * 检查并修正 XML 中违例的 &
	 */
	public static String xmlCorrect(String xml) {
		// Each "&" is checked against the known entity prefixes. A known one is skipped by moving
		// end past it, and an unknown one is replaced with "&amp;". "a&b&lt;c" gives
		// "a&amp;b&lt;c". "&#" lets any numeric reference through.
		String keys[] = "&#,&lt;,&gt;,&amp;,&apos;,&quot;,&nbsp;".split(",");

		int begin, end, pos;
		boolean done;
		String part, rst = "";

		pos = end = 0;
		done = false;
		for (;;) {
			begin = xml.indexOf('&', end);
			// The text from pos, the point just after the last replacement, is copied unchanged,
			// so recognised entities pass through as they are.
			if (begin < 0) { // no any '&'
				part = xml.substring(pos); // 剩下的部分
				rst += part;
				break;
			}

			for (int i = 0; i < keys.length; i++) {
				if (xml.startsWith(keys[i], begin)) {
					end = begin + keys[i].length();
					break;
				}
			}

			// end only moves past begin when an entity matched, so end <= begin means this "&" is
			// unrecognised.
			if (end <= begin) { // any '&' but unknown, so we correct it
				rst += xml.substring(pos, begin) + "&amp;";
				pos = end = begin + 1;
				done = true;
			}
		}

		if (done)
			Log4j.debug("correct xml by \"&\"");

		return rst;
	}

}
