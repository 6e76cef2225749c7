// Stand-in for afinal's FinalHttp (net.tsz.afinal), which is not served: a small downloader that
// fetches a URL into a file with HttpURLConnection on a background thread (resuming a partial file
// with a Range request) and reports start, progress, success and failure to the AjaxCallBack on the
// Android main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT = 10 * 1000;
    /** Least time between two onLoading calls, in ms. */
    private static final long PROGRESS_RATE = 1000;

    /**
     * Downloads url into the file target. With isResume and a non-empty target, asks only for the
     * bytes after the ones already there and appends them when the server answers 206; otherwise
     * the file is written from the start. onLoading(total, current) counts the bytes already
     * there. After handler.stop() no further callback is made.
     */
    public HttpHandler<File> download(final String url, AjaxParams params, final String target,
            final boolean isResume, final AjaxCallBack<File> callBack) {
        // params is ignored here; afinal adds its entries to the url as a query string.
        final HttpHandler<File> handler = new HttpHandler<File>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                final File file = new File(target);
                try {
                    long done = isResume && file.isFile() ? file.length() : 0;
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        if (done > 0) {
                            conn.setRequestProperty("Range", "bytes=" + done + "-");
                        }
                        final int code = conn.getResponseCode();
                        if (code >= 300) {
                            final String msg = conn.getResponseMessage();
                            post(handler, new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailure(new IOException(code + " " + msg), code, msg);
                                }
                            });
                            return;
                        }
                        if (code != HttpURLConnection.HTTP_PARTIAL) {
                            done = 0;
                        }
                        long length = conn.getContentLengthLong();
                        final long total = length < 0 ? -1 : done + length;
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file, done > 0);
                        try {
                            byte[] buf = new byte[8192];
                            long last = 0;
                            int n;
                            while (!handler.isStop() && (n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                long now = System.currentTimeMillis();
                                if (now - last >= PROGRESS_RATE) {
                                    last = now;
                                    loading(handler, callBack, total, done);
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                        if (handler.isStop()) {
                            return;
                        }
                        loading(handler, callBack, total, done);
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(file);
                            }
                        });
                    } finally {
                        conn.disconnect();
                    }
                } catch (final IOException e) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                }
            }
        }).start();
        return handler;
    }

    private static void loading(HttpHandler<File> handler, final AjaxCallBack<File> callBack,
            final long count, final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private static void post(final HttpHandler<File> handler, final Runnable callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isStop()) {
                    callback.run();
                }
            }
        });
    }
}
