// Stand-in for the Alipay SDK: there is no Alipay here, so every order is answered at once as not paid
// (resultStatus 4000, never 9000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    static final String NOT_PAID = "resultStatus={4000};memo={支付宝不可用，订单未支付};result={}";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.w(TAG, activity.getClass().getSimpleName() + " pay " + orderInfo + ": Alipay is not available");
        return NOT_PAID;
    }
}
