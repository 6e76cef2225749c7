/*
 * Opens pages that build the secure channel with Emp.Init and then send an Emp.Ajax through it,
 * against the BackEndServer rule's server. Each test reads ChannelConfig after the handshake and
 * the server's echo of the request, whose "wire" field appears when the channel is used. The first
 * test also expires the server session; the second runs the handshake under three server offers
 * and then against a closed port.
 */
package com.peldelia.emp.client.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The secure channel made from a page, then a secured ajax through it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SecureChannelJobsTest {

	/**
	 * Each test gets its own server; its secure fields set what the handshake offers.
	 */
	@Rule
	public BackEndServer backEnd = new BackEndServer();

	/**
	 * Each call sends the same two params to one action and writes "ok:" plus the answer, or the
	 * failure, under the key given.
	 */
	static final String AJAX = "function ajax(key) { var a = new Emp.Ajax(); a.setAction('/trade/query.mobile');"
			+ " a.submit(function (data) { empBridge.setContextValue(key, 'ok:' + data); },"
			+ " function (code, msg) { empBridge.setContextValue(key, 'failure:' + code + ':' + msg); },"
			+ " {account: '6225', name: '张三'}); }";

	@Test
	public void aSecuredAjaxGoesEncryptedAndZippedThroughTheChannel() throws Exception {
		// The secured ajax starts only from onSuccess, so it always goes out after the channel is
		// made.
		Client client = Client.open(backEnd.point() + AJAX
				+ "var init = new Emp.Init({onSuccess: function () { empBridge.setContextValue('sc.channel', 'made'); ajax('sc.answer'); },"
				+ " onFailure: function () { empBridge.setContextValue('sc.channel', 'failed'); }});"
				+ "init.createSecurityChannel(); Emp.page = new Emp.Page({}); Emp.page.render();");
		assertEquals("made", client.await("sc.channel", 10000));
		assertTrue(ChannelConfig.isUseChannel() && ChannelConfig.isCrypto() && ChannelConfig.isZip());
		// The default offer gives a 32-character key.
		assertEquals(32, ChannelConfig.getCryptoKey().length());

		String answer = client.await("sc.answer", 10000);
		assertTrue(answer, answer.startsWith("ok:"));
		// The server echoes the params it decoded, so they match what the page sent.
		JSONObject echo = JSONObject.parseObject(answer.substring(3));
		assertEquals("6225", echo.getJSONObject("params").getString("account"));
		assertEquals("张三", echo.getJSONObject("params").getString("name"));
		// on the wire the request was one Base64 field, its plain text nowhere in it
		assertFalse(echo.getString("wire").contains("account"));

		// the server's session runs out: the next secured request is answered CHANNELTIMEOUT, which fails the ajax
		backEnd.server.secure.sessionMillis = 0;
		client.js("ajax('sc.late');");
		// After the session runs out, onFailure is called with an empty code and no message,
		// giving "failure::undefined".
		assertEquals("failure::undefined", client.await("sc.late", 10000));
	}

	@Test
	public void theChannelIsWhatTheServerOffersAndARefusedHandshakeFails() throws Exception {
		// shake makes a fresh channel on each call, so each offer below replaces the previous
		// channel settings.
		Client client = Client.open(backEnd.point() + AJAX + "Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "function shake(key) { new Emp.Init({onSuccess: function () { ajax(key); },"
				+ " onFailure: function () { empBridge.setContextValue(key, 'no channel'); }}).createSecurityChannel(); }");
		// DES without zip, zip without crypto, and no channel at all (the secured ajax then goes plain)
		String[][] offers = {{"DES", "true", "false", "true"}, {"AES", "false", "true", "true"}, {"AES", "true", "true", "false"}};
		for (String[] offer : offers) {
			backEnd.server.secure.algorithm = offer[0];
			backEnd.server.secure.crypto = Boolean.parseBoolean(offer[1]);
			backEnd.server.secure.zip = Boolean.parseBoolean(offer[2]);
			backEnd.server.secure.useChannel = Boolean.parseBoolean(offer[3]);
			// The key is built from the whole offer, so each round awaits its own answer, such as
			// "sc.answerDEStruefalsetrue".
			String key = "sc.answer" + offer[0] + offer[1] + offer[2] + offer[3];
			client.js("shake('" + key + "');");
			String answer = client.await(key, 10000);
			assertTrue(key + ": " + answer, answer.startsWith("ok:"));
			JSONObject echo = JSONObject.parseObject(answer.substring(3));
			assertEquals("6225", echo.getJSONObject("params").getString("account"));
			// The wire field is in the echo only when the server offered the channel.
			assertEquals(offer[3].equals("true"), echo.containsKey("wire"));
			// Key length follows the offer: DES gives 8, AES with crypto 32, AES without crypto 0;
			// for {"AES","false","true","true"} that is 0.
			assertEquals(offer[0].equals("DES") ? 8 : offer[1].equals("true") ? 32 : 0, ChannelConfig.getCryptoKey().length());
		}
		// A just-freed port, which most likely refuses the connection.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Pointing the app server port at it makes the handshake fail, so onFailure writes "no
		// channel".
		client.js("empBridge.saveClientConfig('{\"appServerPort\":\"" + closed + "\"}'); shake('sc.refused');");
		assertEquals("no channel", client.await("sc.refused", 10000));
	}
}
