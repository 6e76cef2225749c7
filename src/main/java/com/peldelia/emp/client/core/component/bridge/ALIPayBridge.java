/*
 * Starts an Alipay payment from a JSON request and reports the outcome back to the page as a named
 * event. pay runs the blocking PayTask call on a new thread, then posts its raw result string to
 * mHandler. The handler parses that string with PayResult on the handler's thread and fires either
 * the success or the failure callback.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.aliapi.PayResult;
import com.peldelia.emp.client.core.component.EventManager;

public class ALIPayBridge extends BaseBridge {
	/**
	 * Set only by the constructor and separate from BaseBridge.context, so setContext does not
	 * change which activity receives the callbacks.
	 */
	private BaseActivity context;
	 private static final int SDK_PAY_FLAG = 1;
	 @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){  
		    public void handleMessage(Message msg) {  
		        switch (msg.what) {  
		        case SDK_PAY_FLAG: {  
		            PayResult payResult = new PayResult((String) msg.obj);  
		            payResult.getResult();

		            String resultStatus = payResult.getResultStatus();  
		            // 判断resultStatus 为“9000”则代表支付成功
		            if (TextUtils.equals(resultStatus, "9000")) {  
		                EventManager.callBack(context, "onALIPayResponseSuccess");  
		            } else {  
		                // 判断resultStatus 为非“9000”则代表可能支付失败  
		                EventManager.callBack(context, "onALIPayResponsefailure");  
		            }  
		            break;  
		        }  
		        default:  
		            break;  
		        }  
		    };  
		};  
	 
	    public ALIPayBridge(BaseActivity context) {
			super(context);
			this.context = context;
		}

		public void pay(JSONObject args){
		    final String payInfo = args.getString("parameter");  

		    Runnable payRunnable = new Runnable() {  

		        @Override  
		        public void run() {  
		            PayTask alipay = new PayTask(context);  
		            String result = alipay.pay(payInfo, true);  

		            Message msg = new Message();  
		            msg.what = SDK_PAY_FLAG;  
		            msg.obj = result;  
		            mHandler.sendMessage(msg);  
		        }  
		    };  

		    // 在后台线程中调用支付，结果通过mHandler回传
		    Thread payThread = new Thread(payRunnable);  
		    payThread.start();  
		}

}
