// Stand-in for the BOC open-platform SDK: there is no platform here, so nobody signs in: authorize answers
// onCancel on the main thread, and there is never an authorization to delete. It calls no server.
package com.boc.bocop.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.boc.bocop.sdk.api.event.ResponseListener;

public class BOCOPPayApi {

    private static final String TAG = "BOCOPPayApi";

    private static BOCOPPayApi instance;

    private String appKey;
    private String ip;
    private int port;
    private String regUrl;

    private BOCOPPayApi() {
    }

    public static synchronized BOCOPPayApi getInstance(Context context, String appKey, String appSecret) {
        if (instance == null) {
            instance = new BOCOPPayApi();
        }
        instance.appKey = appKey;
        return instance;
    }

    public void initURLIPPort(Context context, String ip, int port, boolean hasRegUrl, String regUrl) {
        this.ip = ip;
        this.port = port;
        this.regUrl = hasRegUrl ? regUrl : null;
    }

    public void authorize(Context context, final ResponseListener listener) {
        Log.w(TAG, "authorize " + appKey + " at " + ip + ":" + port
                + (regUrl != null ? " (register " + regUrl + ")" : "") + ": the platform is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public void delOAuthorize(Context context) {
        Log.w(TAG, "delOAuthorize " + appKey + ": not signed in, nothing to delete");
    }
}
