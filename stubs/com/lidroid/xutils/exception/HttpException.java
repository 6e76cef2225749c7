// Stand-in for xUtils' HttpException (com.lidroid.xutils.exception), which is not served: the
// failure that HttpUtils hands to RequestCallBack.onFailure (a non-2xx status or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
