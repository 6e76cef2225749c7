// Stand-in for the BOC open-platform SDK: a failure the platform reports with a status code and message.
package com.boc.bocop.sdk.api.exception;

public class BOCOPException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String statusCode;
    private final String statusMsg;

    public BOCOPException(String statusCode, String statusMsg) {
        super(statusCode + " " + statusMsg);
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }
}
