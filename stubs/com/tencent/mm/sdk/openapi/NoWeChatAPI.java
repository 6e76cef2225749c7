// Stand-in for the WeChat open SDK: there is no WeChat here, so registerApp fails and every request is
// answered at once, through the broadcasts the app's result activities would send, with a not-done code:
// a pay request on "onWXPayResponse", a share request on "onWebchatResponse", a sign-in request on
// "onWXOAuthResponse" (retCode, retMsg, and for sign-in an empty code). Nothing is paid, shared or signed in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

class NoWeChatAPI implements IWXAPI {

    private static final String TAG = "WXAPI";

    // WeChat's general error code; WXPayBridge reports 0 as paid and any other code as failed to the page.
    static final int ERR_COMM = -1;
    static final String NOT_AVAILABLE = "微信不可用";

    private final Context context;
    private final String appId;

    NoWeChatAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String id) {
        Log.w(TAG, "registerApp " + id + ": WeChat is not available");
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Log.w(TAG, "sendReq " + req.getClass().getName() + " for " + appId + ": WeChat is not available");
        Intent intent;
        if (req instanceof PayReq) {
            intent = new Intent("onWXPayResponse");
        } else if (req instanceof SendAuth.Req) {
            intent = new Intent("onWXOAuthResponse");
            intent.putExtra("code", "");
        } else {
            intent = new Intent("onWebchatResponse");
        }
        intent.putExtra("retCode", ERR_COMM);
        intent.putExtra("retMsg", NOT_AVAILABLE);
        // Sent before sendReq returns, so receivers must already be registered; the SDK answers
        // later, through the app's result activity.
        context.sendBroadcast(intent);
        return false;
    }
}
