/*
 * Talks to a debug server whose host comes from the client config. The URL is fixed when the
 * shared instance is first built by getInstance. debug posts a JSON command with NEWSTACK forced
 * to false, URL-encoded, over a plain URLConnection. It then reads the whole reply, strips line
 * breaks and parses it as JSON. getBreakPoint sends a RESUME command through the app's HTTP client
 * and returns the raw reply text. Before that, it requires the reply to parse and to hold a
 * BREAKPOINTS entry, or it throws.
 */
package com.peldelia.emp.client.uitl.debug;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugManager {

	String debugUrl = null;
	static DebugManager instance;

	public DebugManager() {
		debugUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/jsdebug.debug";
	}

	/**
	 * Creates the instance on first call; later calls reuse it and the URL it built.
	 */
	public static DebugManager getInstance() {
		if (instance == null) {
			instance = new DebugManager();
		}
		return instance;
	}

	public JSONObject debug(String cmd) throws Exception {
		JSONObject obj = new JSONObject();
		try {
			// If cmd is not valid JSON, the error is printed and an empty object without NEWSTACK
			// is sent instead.
			obj = new JSONObject(cmd);
			obj.put("NEWSTACK", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		URL myURL = new URL(debugUrl);
		URLConnection myURLConnection = myURL.openConnection();
		myURLConnection.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(myURLConnection.getOutputStream(), "8859_1");
		out.write(URLEncoder.encode(obj.toString()));
		out.flush();
		out.close();
		InputStream in = myURLConnection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String result = "";
		String line = null;
		while ((line = reader.readLine()) != null) {
			result += line + "\r\n";
		}
		// Every CR and LF is removed, including those inside the reply's own text, not just the
		// separators added above.
		result = result.replaceAll("\r|\n", "");
		System.out.println(result);
		JSONObject json = new JSONObject();
		try {
			// An unparsable reply gives an empty object, whereas connection and stream errors
			// propagate to the caller.
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	String breakpointsStr = "";
	int currentLine = 0;
	Set lineList = new HashSet();

	public String getBreakPoint() throws IOException, JSONException {
		IHttpClient httpClient = HttpClientFactory.getHttpClient(); // 发送HTTP请求
		httpClient.setRequestURL(debugUrl);
		httpClient.send("{\"COMMAND\":\"RESUME\"}");
		byte[] data = httpClient.getOutputStream().toByteArray();
		String str = new String(data, Constants.ECNTYPE);
		JSONObject obj = new JSONObject(str);
		// org.json's get throws when the key is absent, so a reply without BREAKPOINTS fails here.
		obj.get("BREAKPOINTS");
		JSONObject breakpoints = new JSONObject(obj.get("BREAKPOINTS").toString());
		return str;
	}

	Set dLineList = new HashSet();

}
