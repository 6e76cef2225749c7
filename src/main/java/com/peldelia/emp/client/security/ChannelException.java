/*
 * Unchecked error for the secure channel, created only through raise. The message is prefixed with
 * the bracketed error name, for example "[SERVER_ERROR]timeout".
 */
package com.peldelia.emp.client.security;

/**
 * 安全通道异常
 */
public class ChannelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum Error {
		/**
		 * 服务端返回失败
		 */
		SERVER_ERROR
	}

	private ChannelException(Error error, Throwable cause, String msg) {
		super("[" + error + "]" + msg, cause);
	}

	/**
	 * Always throws, so it never returns.
	 */
	public static void raise(Error error, Throwable cause, String msg) {
		throw new ChannelException(error, cause, msg);
	}
}
