/*
 * Drives Emp.Ajax from page script against the local server of the BackEndServer rule, then checks
 * both what the server received and what reached the page's callbacks. The AJAX helper writes each
 * outcome under its own context key, so nine requests go out in one script and are awaited one by
 * one in any order. echo turns a successful answer into the server's JSON echo of the params,
 * headers, body and files it got. Failures reach the page as "failure:code:msg".
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Emp.Ajax (NativeAjax) from a page against the back-end stand-in, each request form and failure. */
@RunWith(RobolectricTestRunner.class)
public class AjaxJobsTest {

	/**
	 * The rule serves for one test; its point() script is put ahead of each page script the test
	 * opens.
	 */
	@Rule
	public BackEndServer backEnd = new BackEndServer();

	/** Page script: ajax(key, setup, data) submits a new Emp.Ajax and hands back "ok:<answer>" or "failure:code:msg". */
	static final String AJAX = "function ajax(key, setup, data) { var a = new Emp.Ajax(); setup(a);"
			+ " a.submit(function (d) { empBridge.setContextValue(key, 'ok:' + (typeof d == 'string' ? d : JSON.stringify(d))); },"
			+ " function (code, msg) { empBridge.setContextValue(key, 'failure:' + code + ':' + msg); }, data); }";

	/**
	 * Waits up to 20 s for the key; a failure answer breaks the assertion with the key and answer
	 * in its message, otherwise the text after "ok:" is parsed as JSON.
	 */
	static JSONObject echo(Client client, String key) throws InterruptedException {
		String answer = client.await(key, 20000);
		assertTrue(key + ": " + answer, answer.startsWith("ok:"));
		return JSONObject.parseObject(answer.substring(3));
	}

	@Test
	public void eachRequestFormReachesTheServerAndEachFailureTheOnFailure() throws Exception {
		// Binding port 0 and closing the socket at once yields a port with, most likely, nothing
		// listening, so a request there is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Client client = Client.open(backEnd.point() + AJAX + "Emp.page = new Emp.Page({}); Emp.page.render();");
		FileUtils.writeStringToFile(new File(ResourceManager.getInstallRootPath() + "upload/note.txt"), "a note",
				StandardCharsets.UTF_8);
		// A fixed plain-text answer for the XML request to note.do, checked at aj.xmlText.
		backEnd.write("ajax/order/note.do", "noted");
		// Param and header are passed as JSON strings of name and value, while object data becomes
		// form params, or a body for the .ext action.
		client.js("ajax('aj.form', function (a) { a.setAction('/user/save.do'); a.addParam('{\"name\":\"city\",\"value\":\"昆明\"}');"
				+ " a.addHeader('{\"name\":\"X-Token\",\"value\":\"t42\"}'); });"
				+ "ajax('aj.object', function (a) { a.setAction('/user/save.do'); }, {age: 30, name: 'Li'});"
				+ "ajax('aj.ext', function (a) { a.setAction('/order/create.ext'); }, {item: 'book', qty: 2});"
				+ "ajax('aj.file', function (a) { a.setAction('/user/photo.do'); a.addFile('{\"name\":\"photo\",\"value\":\"file://upload/note.txt\"}'); }, {user: 'u1'});"
				+ "ajax('aj.xml', function (a) { a.setAction('/order/query.do'); a.setPostXml('true'); a.setPostXmlRoot('order'); }, {id: '7号'});"
				+ "ajax('aj.xmlText', function (a) { a.setAction('/order/note.do'); a.setPostXml('true'); }, {id: '8'});"
				+ "ajax('aj.query', function (a) { a.setAction('/search.do?q=a|b'); });"
				+ "ajax('aj.bad', function (a) { a.setAction('/order/create.ext'); }, '{bad json');"
				+ "ajax('aj.refused', function (a) { a.setAction('http://127.0.0.1:" + closed + "/emp/x.do'); }, {a: 1});");

		JSONObject form = echo(client, "aj.form");
		assertEquals("昆明", form.getJSONObject("params").getString("city"));
		// Header names are looked up in lower case in the echo, though the page added "X-Token".
		assertEquals("t42", form.getJSONObject("headers").getString("x-token"));
		assertEquals("Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)", form.getJSONObject("headers").getString("user-agent"));
		JSONObject object = echo(client, "aj.object").getJSONObject("params");
		// A size of 2 shows object data adds only its own two fields as params.
		assertEquals("30/Li/2", object.getString("age") + "/" + object.getString("name") + "/" + object.size());
		assertEquals(2, echo(client, "aj.ext").getJSONObject("body").getIntValue("qty"));
		JSONObject file = echo(client, "aj.file");
		assertEquals("u1", file.getJSONObject("params").getString("user"));
		assertEquals("a note", file.getJSONArray("files").getJSONObject(0).getString("content"));
		// The id, non-ASCII character included, comes back to the page under the root name set by
		// setPostXmlRoot.
		assertEquals("{\"order\":{\"id\":\"7号\"}}", client.await("aj.xml", 20000).substring(3));
		assertEquals("ok:noted", client.await("aj.xmlText", 20000)); // an answer that is no XML
		// The "|" in the action's query string reaches the server unescaped as param q.
		assertEquals("a|b", echo(client, "aj.query").getJSONObject("params").getString("q"));
		// Malformed JSON data ends in code 500 with a "server error" message, not a client-side
		// exception.
		assertTrue(client.await("aj.bad", 20000), client.await("aj.bad", 20000).startsWith("failure:500:server error"));
		// A refused connection is reported to the page with the same code and message as a
		// timeout.
		assertEquals("failure:403:The request timed out", client.await("aj.refused", 20000));

		// a server slower than the timeout the page set
		client.js("ajax('aj.slow', function (a) { a.setAction('/report.do'); a.setTimeout('1'); }, {delay: 3000});");
		// The server delays its answer past the page's timeout, and onFailure sees the same 403 as
		// the refused request.
		assertEquals("failure:403:The request timed out", client.await("aj.slow", 20000));
		// Sets a timeout on a fresh Emp.Ajax after the slow request; nothing is asserted about it.
		client.js("new Emp.Ajax().setTimeout('15');");
	}
}
