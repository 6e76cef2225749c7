/*
 * Checks SecurityMananger's encode and decode against the JDK's gzip, cipher and Base64, then a
 * Channel.post end to end against a local Server. The static helpers play the other side: cipher
 * with ECB and PKCS5 padding, gzip, gunzip and a MIME Base64 decoder. The first test covers each
 * flag combination and an unknown algorithm; the second sends a form through Channel for AES with
 * zip and DES without, decoding what the server received and answering in kind.
 */
package com.peldelia.emp.client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.net.imple.NetRequestFormsTest.Server;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.uitl.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel coding (gzip, AES/DES, Base64) checked against the JDK's own on the other side, with the test's keys. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCodingTest {

	/**
	 * The AES key's 32 ASCII characters make a 32-byte key; the DES key is exactly 8 bytes.
	 */
	static final String AES_KEY = "0123456789abcdef0123456789abcdef", DES_KEY = "k8bytes!";
	/**
	 * The non-ASCII value checks that text goes through as UTF-8.
	 */
	static final String TEXT = "{\"funcId\":\"getUpdateAppList\",\"name\":\"渠道\"}";

	static byte[] cipher(int mode, String alg, String key, byte[] b) throws Exception {
		// ECB with PKCS5 padding is the form the JDK must match for SecurityMananger's output.
		Cipher c = Cipher.getInstance(alg + "/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(), alg));
		return c.doFinal(b);
	}

	static byte[] gzip(byte[] b) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the GZIP stream writes its trailer; reading out before the close would give an
		// incomplete stream.
		try (GZIPOutputStream z = new GZIPOutputStream(out)) {
			z.write(b);
		}
		return out.toByteArray();
	}

	static byte[] gunzip(byte[] b) throws Exception {
		return new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
	}

	static byte[] unbase64(String s) {
		// The MIME decoder skips line breaks that a Base64 encoder may insert.
		return Base64.getMimeDecoder().decode(s);
	}

	@Test
	public void securityManangerEncodesAndDecodesPerChannelSetting() throws Exception {
		byte[] text = TEXT.getBytes(StandardCharsets.UTF_8);
		for (String[] alg : new String[][] { { "AES", AES_KEY }, { "DES", DES_KEY } }) {
			// With all three flags on, the output is Base64 of the cipher of the gzip, which the
			// next line unwinds in reverse order.
			String sent = SecurityMananger.encode(TEXT, true, true, true, alg[0], alg[1]);
			assertEquals(TEXT, new String(gunzip(cipher(Cipher.DECRYPT_MODE, alg[0], alg[1], unbase64(sent))), "UTF-8"));
			assertEquals(TEXT, SecurityMananger.decode(sent, true, true, true, alg[0], alg[1]));
			// The reply is raw cipher bytes, not Base64, as decode's byte[] form takes it.
			byte[] reply = cipher(Cipher.ENCRYPT_MODE, alg[0], alg[1], gzip(text));
			assertEquals(TEXT, SecurityMananger.decode(reply, true, true, true, alg[0], alg[1]));
			// With zip off and crypto on, decoding bytes that were never encrypted gives "" rather
			// than an exception.
			assertEquals("", SecurityMananger.decode(text, true, false, true, alg[0], alg[1]));
		}
		// Crypto off with zip on gives Base64 of the gzip alone.
		assertEquals(TEXT, new String(gunzip(unbase64(SecurityMananger.encode(TEXT, true, true, false, null, null))), "UTF-8"));
		assertEquals(TEXT, SecurityMananger.decode(gzip(text), true, true, false, null, null));
		// With the first flag off, text passes through unchanged whatever the other settings.
		assertEquals(TEXT, SecurityMananger.encode(TEXT, false, true, true, "AES", AES_KEY));
		assertEquals(TEXT, SecurityMananger.encode(TEXT, true, false, false, null, null));
		assertEquals(TEXT, SecurityMananger.decode(text, false, true, true, "AES", AES_KEY));
		// An unknown algorithm makes decode return "", while encode below throws an exception
		// naming it.
		assertEquals("", SecurityMananger.decode(text, true, false, true, "RC4", AES_KEY));
		try {
			SecurityMananger.encode(TEXT, true, false, true, "RC4", AES_KEY);
			throw new AssertionError("unknown algorithm accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("RC4"));
		}
	}

	@Test
	public void channelPostSendsDataEncryptedAndZippedAndDecodesTheReply() throws Throwable {
		Map<String, String> got = new HashMap<>();
		String[] alg = new String[3]; // algorithm, key, zip
		// The handler decodes the form body into got and answers with {"success":true}, encrypted
		// with the round's settings and gzipped first when zip is on.
		Server server = new Server(in -> {
			try {
				for (String pair : new String(in, StandardCharsets.US_ASCII).split("&")) {
					String[] kv = pair.split("=", 2);
					got.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
				}
				byte[] reply = "{\"success\":true}".getBytes();
				return cipher(Cipher.ENCRYPT_MODE, alg[0], alg[1], alg[2] != null ? gzip(reply) : reply);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		try {
			for (String[] a : new String[][] { { "AES", AES_KEY, "zip" }, { "DES", DES_KEY, null } }) {
				// Copied in place because the lambda holds this array; a new array would leave the
				// handler on the old settings.
				System.arraycopy(a, 0, alg, 0, 3);
				// Channel's settings are static and set before each post.
				Channel.setAlgorithm(a[0]);
				Channel.setCryptoKey(a[1]);
				Channel.setCrypto(true);
				Channel.setZip(a[2] != null);
				ChannelResult result = post(server.base + "/mobile/appList");
				assertTrue(result.isCompleted());
				assertEquals("{\"success\":true}", result.getDataString("UTF-8"));
				// Only the data param is encrypted, and it is zipped first when zip is on.
				byte[] data = cipher(Cipher.DECRYPT_MODE, a[0], a[1], unbase64(got.get("data")));
				assertEquals(TEXT, new String(a[2] != null ? gunzip(data) : data, "UTF-8"));
				// With zip on, tag is gzipped and Base64-encoded but not encrypted; without zip it
				// arrives as plain "v".
				assertEquals("v", a[2] != null ? new String(gunzip(unbase64(got.get("tag")))) : got.get("tag"));
				// An empty param still arrives, as an empty value.
				assertEquals("", got.get("empty"));
			}
			// Runs with the DES settings left from the last round.
			assertFalse(post(server.base + "/fail").isCompleted());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			server.stop();
		}
	}

	/**
	 * Posts three form params through Channel and blocks until the processor's callback runs, then
	 * returns the result it holds.
	 */
	private static ChannelResult post(String url) throws Throwable {
		PostParams pp = PostParams.create();
		pp.addParams("data", TEXT);
		pp.addParams("tag", "v");
		pp.addParams("empty", "");
		boolean[] done = new boolean[1];
		ChannelResultProcessor processor = new ChannelResultProcessor(new ProgressListener()) {
			@Override
			public void callbackChannelResult() {
				done[0] = true;
			}
		};
		Channel.post(url, pp, null, null, RuntimeEnvironment.getApplication(), processor);
		// Waits until callbackChannelResult has set the flag; reading processor.result earlier
		// could find no result yet.
		Server.idleUntil(() -> done[0]);
		return processor.result;
	}
}
