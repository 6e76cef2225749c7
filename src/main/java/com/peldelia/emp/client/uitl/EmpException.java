/*
 * Unchecked exception that carries a string error code alongside the message and an optional
 * cause.
 */
package com.peldelia.emp.client.uitl;

/**
 * 客户端运行时异常，带错误码
 */
public class EmpException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errCode;

	public EmpException(String errCode, String msg) {
		super(msg);
		this.errCode = errCode;
	}

	public EmpException(String errCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}
}
