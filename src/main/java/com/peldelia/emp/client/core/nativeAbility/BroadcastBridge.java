/*
 * Sends an in-app broadcast on the fixed ACTION. The JS-supplied type and args become string
 * extras, and the call returns a success result right away.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 发送应用内消息广播，App和BaseActivity收到后以1onMsgReceive [type,args]交给页面
 */
public class BroadcastBridge extends BaseBridge {

    /**
     * Receivers must register for this exact action string to get the messages.
     */
    public static final String ACTION = "com.peldelia.mobile.msg.broadcast";

    public BroadcastBridge(BaseActivity context) {
        super(context);
    }

    /**
     * 发送广播 {type, args}
     */
    public String sendBroadcast(JSONObject params) {
        Intent intent = new Intent(ACTION);
        // A missing key gives a null extra. A nested object or array under args arrives as its
        // JSON text, because getString converts the value to a string.
        intent.putExtra("type", params.getString("type"));
        intent.putExtra("args", params.getString("args"));
        context.sendBroadcast(intent);
        // Success means only that the broadcast was sent. It says nothing about whether any
        // receiver got it.
        return ResultUtil.getSuccessResult().toString();
    }
}
