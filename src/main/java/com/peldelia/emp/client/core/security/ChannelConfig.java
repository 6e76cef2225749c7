/*
 * Holds the negotiated secure-channel settings as process-wide static state.
 * SecurityMananger.createSecurityChannel writes these fields during the server handshake, and its
 * encode and decode overloads without flags read them for every message. Because the fields are
 * static and unsynchronized, all callers see one shared setting. Until reset or a handshake runs,
 * algorithm and cryptoKey are null.
 */
package com.peldelia.emp.client.core.security;

public class ChannelConfig {
	private static String algorithm;
	private static String cryptoKey;
	private static boolean crypto = false;
	private static boolean zip = false;
	private static boolean done = false;
	private static boolean useChannel = false;

	public static String getAlgorithm() {
		return ChannelConfig.algorithm;
	}

	public static String getCryptoKey() {
		return ChannelConfig.cryptoKey;
	}

	public static boolean isCrypto() {
		return ChannelConfig.crypto;
	}

	public static boolean isDone() {
		return ChannelConfig.done;
	}

	public static boolean isUseChannel() {
		return ChannelConfig.useChannel;
	}

	public static boolean isZip() {
		return ChannelConfig.zip;
	}

	/**
	 * Clears the crypto, zip and done settings and sets the strings to empty text, but leaves
	 * useChannel as it was.
	 */
	public static void reset() {
		ChannelConfig.crypto = false;
		ChannelConfig.cryptoKey = "";
		ChannelConfig.algorithm = "";
		ChannelConfig.zip = false;
		ChannelConfig.done = false;
	}

	public static void setAlgorithm(String algorithm) {
		ChannelConfig.algorithm = algorithm;
	}

	public static void setCrypto(boolean crypto) {
		ChannelConfig.crypto = crypto;
	}

	public static void setCryptoKey(String cryptoKey) {
		ChannelConfig.cryptoKey = cryptoKey;
	}

	/**
	 * The handshake sets this to true only after every other setting has been stored.
	 */
	public static void setDone(boolean done) {
		ChannelConfig.done = done;
	}

	public static void setUseChannel(boolean useChannel) {
		ChannelConfig.useChannel = useChannel;
	}

	public static void setZip(boolean zip) {
		ChannelConfig.zip = zip;
	}
}
