// Stand-in for xUtils' HttpUtils (com.lidroid.xutils), which is not served: a small HTTP client that
// runs each request with HttpURLConnection on a background thread and delivers the result to the
// RequestCallBack on the Android main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int timeout = 15 * 1000;

    /** Connect and read timeout in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A 2xx response's body (decoded with the charset of its Content-Type, else UTF-8) goes to
     * onSuccess; any other status or an I/O failure goes to onFailure.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestCallBack<String> callBack) {
        final int timeout = this.timeout;
        // Each call starts a thread of its own, unlike xUtils, which runs requests on a shared
        // thread pool. send also returns nothing here, whereas xUtils returns an HttpHandler that
        // the caller can use to cancel the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setRequestMethod(method.name());
                        conn.setConnectTimeout(timeout);
                        conn.setReadTimeout(timeout);
                        int code = conn.getResponseCode();
                        if (code < 200 || code >= 300) {
                            final String msg = conn.getResponseMessage();
                            final HttpException error = new HttpException(code + " " + msg);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailure(error, msg);
                                }
                            });
                            return;
                        }
                        final String body = new String(read(conn.getInputStream()),
                                charset(conn.getContentType()));
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(body));
                            }
                        });
                    } finally {
                        conn.disconnect();
                    }
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
