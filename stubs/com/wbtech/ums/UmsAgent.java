// Stand-in for the UMS analytics SDK: reports nothing to any server; it records the app's analytics events
// (init, report policy, each activity's resume and pause with the time it was shown) in the log.
package com.wbtech.ums;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class UmsAgent {

    private static final String TAG = "UmsAgent";

    private static String serverUrl;
    private static SendPolicy policy;
    private static String resumedName;
    private static long resumedAt;

    private UmsAgent() {
    }

    public enum SendPolicy {
        REALTIME
    }

    public static void init(Context context, String url) {
        serverUrl = url;
        Log.i(TAG, "init " + context.getPackageName() + " server " + serverUrl + " (nothing is sent)");
    }

    public static void setDefaultReportPolicy(Context context, SendPolicy sendPolicy) {
        policy = sendPolicy;
        Log.i(TAG, "report policy " + policy);
    }

    public static void onResume(Context context) {
        resumedName = context.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "resume " + resumedName);
    }

    public static void onPause(Context context) {
        String name = context.getClass().getName();
        if (name.equals(resumedName)) {
            Log.i(TAG, "pause " + name + " after " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
        } else {
            Log.i(TAG, "pause " + name);
        }
        resumedName = null;
    }
}
