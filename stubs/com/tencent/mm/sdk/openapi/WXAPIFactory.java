// Stand-in for the WeChat open SDK: hands out the app's IWXAPI (here the stand-in with no WeChat behind it).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChatAPI(context, appId);
    }
}
