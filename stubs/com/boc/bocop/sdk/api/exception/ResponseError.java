// Stand-in for the BOC open-platform SDK: an error answer of the platform (message code, return message).
package com.boc.bocop.sdk.api.exception;

public class ResponseError extends Error {

    private static final long serialVersionUID = 1L;

    private final String msgcde;
    private final String rtnmsg;

    public ResponseError(String msgcde, String rtnmsg) {
        super(msgcde + " " + rtnmsg);
        this.msgcde = msgcde;
        this.rtnmsg = rtnmsg;
    }

    public String getMsgcde() {
        return msgcde;
    }

    public String getRtnmsg() {
        return rtnmsg;
    }
}
