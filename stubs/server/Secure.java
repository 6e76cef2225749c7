// Stand-in for the client's back-end server: the secure channel. /mobile/shake takes the client's RSA
// public key (modulus and exponent in hex), makes a symmetric key for the session (32 characters for AES,
// 8 for DES), returns it RSA-encrypted in hex and sets the session cookie. Later requests of that session
// are decoded (Base64, decrypt, gunzip) and their answers encoded (gzip, encrypt, raw bytes) as the
// session agreed; a request with no live session is answered CHANNELTIMEOUT.
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

public class Secure {

	public static final String COOKIE = "EMPSESSIONID";
	public static final String TIMEOUT = "CHANNELTIMEOUT";
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** What the server offers at the next handshake. */
	public volatile String algorithm = "AES";
	public volatile boolean crypto = true;
	public volatile boolean zip = true;
	public volatile boolean useChannel = true;
	/** A session lives this long after its last request. */
	public volatile long sessionMillis = 30 * 60 * 1000L;

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();

	public static class Session {
		public final String algorithm;
		public final String key;
		public final boolean crypto;
		public final boolean zip;
		public final boolean useChannel;
		long used = System.currentTimeMillis();

		Session(String algorithm, String key, boolean crypto, boolean zip, boolean useChannel) {
			this.algorithm = algorithm;
			this.key = key;
			this.crypto = crypto;
			this.zip = zip;
			this.useChannel = useChannel;
		}
	}

	interface Answer {
		String apply(String text) throws Exception;
	}

	/** POST /mobile/shake: data={"funcId":"InitHttpCrypto","data":{"publicKeyMod","publicKeyExp"}} */
	String shake(BackEnd.Request req) throws Exception {
		JSONObject in = req.json();
		JSONObject answer = new JSONObject();
		JSONObject keyData = in.getJSONObject("data");
		if (!"InitHttpCrypto".equals(in.getString("funcId")) || keyData == null
				|| keyData.getString("publicKeyMod") == null || keyData.getString("publicKeyExp") == null) {
			answer.put("success", false);
			answer.put("errCode", "SHAKE01");
			answer.put("errMsg", "no public key");
			return answer.toJSONString();
		}
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(keyData.getString("publicKeyMod"), 16), new BigInteger(keyData.getString("publicKeyExp"), 16)));
		StringBuilder key = new StringBuilder();
		for (int i = "DES".equalsIgnoreCase(algorithm) ? 8 : 32; i > 0; i--) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		String id = new BigInteger(64, random).toString(16);
		Session session = new Session(algorithm, key.toString(), crypto, zip, useChannel);
		sessions.put(id, session);
		req.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + req.base().replaceFirst("http://[^/]*", ""));
		answer.put("success", true);
		answer.put("algorithm", session.algorithm);
		answer.put("isCrypto", session.crypto);
		answer.put("cryptoKey", session.crypto ? hex(rsa.doFinal(key.toString().getBytes(StandardCharsets.UTF_8))) : "");
		answer.put("isZip", session.zip);
		answer.put("isUseChannel", session.useChannel);
		return answer.toJSONString();
	}

	/**
	 * A request that may come through the channel. Plain data (JSON) of a service is answered plainly; an
	 * action (".mobile") needs a live session, and is decoded and answered encoded when the session uses
	 * the channel (fn then gets the decoded text, else null).
	 */
	byte[] channel(BackEnd.Request req, boolean action, Answer fn) throws Exception {
		String data = req.params.get("data");
		boolean plain = data == null || data.startsWith("{") || data.startsWith("[");
		if (!action && plain) {
			return BackEnd.utf8(fn.apply(data));
		}
		Session session = session(req);
		if (session == null) {
			return BackEnd.utf8(TIMEOUT);
		}
		if (action && !session.useChannel) {
			return BackEnd.utf8(fn.apply(null));
		}
		return encode(session, fn.apply(decode(session, data == null ? "" : data)));
	}

	/** The live session named by the request's cookie, or null. */
	public Session session(BackEnd.Request req) {
		String cookies = req.header("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies.split(";")) {
			String[] kv = cookie.trim().split("=", 2);
			if (kv.length == 2 && COOKIE.equals(kv[0])) {
				Session session = sessions.get(kv[1].replace("\"", ""));
				if (session != null && System.currentTimeMillis() - session.used > sessionMillis) {
					sessions.remove(kv[1]);
					session = null;
				}
				if (session != null) {
					session.used = System.currentTimeMillis();
					return session;
				}
			}
		}
		return null;
	}

	/** Base64 text from the client: decrypt, then gunzip, as the session agreed. */
	public static String decode(Session s, String data) throws Exception {
		if (!s.crypto && !s.zip) {
			return data;
		}
		byte[] bytes = Base64.getMimeDecoder().decode(data);
		if (s.crypto) {
			bytes = cipher(s, Cipher.DECRYPT_MODE).doFinal(bytes);
		}
		if (s.zip) {
			bytes = BackEnd.read(new GZIPInputStream(new ByteArrayInputStream(bytes)));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** An answer for the client: gzip, then encrypt; raw bytes on the wire. */
	public static byte[] encode(Session s, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (s.zip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(bytes);
			gzip.close();
			bytes = out.toByteArray();
		}
		if (s.crypto) {
			bytes = cipher(s, Cipher.ENCRYPT_MODE).doFinal(bytes);
		}
		return bytes;
	}

	private static Cipher cipher(Session s, int mode) throws Exception {
		boolean des = "DES".equalsIgnoreCase(s.algorithm);
		Cipher cipher = Cipher.getInstance(des ? "DES/ECB/PKCS5Padding" : "AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(s.key.getBytes(StandardCharsets.UTF_8), des ? "DES" : "AES"));
		return cipher;
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
