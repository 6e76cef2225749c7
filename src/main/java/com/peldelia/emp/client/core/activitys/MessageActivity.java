/*
 * Handles a tap on a push notification. The message type selects a MsgConfig record from the
 * database, and the "url" extra lists candidate pages. If the client is initialized and pages are
 * listed, it either returns to a listed page that is already on top of the application stack or
 * opens the first listed page; otherwise it loads the config and starts StartUpActivity. Each path
 * passes appId, msgType and url from the record as JSON, and each path finishes this activity.
 */
package com.peldelia.emp.client.core.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 推送点击通知跳转到页面
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushService.UNREAD_MSG_NUMBER = 0;
        Intent inte = getIntent();
        String appId = inte.getStringExtra("msgType");
        Log.d("msginfo", "处理的消息类型为:" + appId);
        // 根据消息类型去查询跳转的具体url
        App app = (App) getApplication();
        // The database is opened only for this one lookup by message type and is closed right
        // after.
        DBAdapter adapter = new DBAdapter(this);
        adapter.open();
        MsgConfig mc = adapter.getOneConfig(appId);
        adapter.close();
        String seqUrl = getIntent().getStringExtra("url");
        Log.d("msginfo", "要跳转的url列表为:" + seqUrl);
        String [] seqUrlArr = null;
        if(!Tools.isStrEmpty(seqUrl)){
            // The "url" extra holds candidate pages separated by '|'. When it is empty, seqUrlArr
            // stays null: no page is named, and the client opens at its entry page as on a cold start.
            seqUrlArr = seqUrl.split("\\|");
        }
        // Only an initialized client with at least one listed page is routed straight to a page.
        if (app.isInit() && seqUrlArr != null) {
            String tempUrl = "";
            AppManager.setCurrentAppId(mc.getAppId());
            // With a page already on the stack, the listed pages are checked against it. With
            // none, the else branch switches to the message's app and opens its first listed page.
            if (app.getTop() != null) {
                if(Tools.isStrEmpty(AppManager.getCurrentAppId())){
                    Log.d("msginfo", "设置当前appId为:" + mc.getAppId());
                    AppManager.setCurrentAppId(mc.getAppId());
                    // 进行应用切换
                    AppManager.adapte(mc.getAppId());
                }
                String currUrl = app.getTop().getPageUrl();
                Log.d("msginfo", "栈顶url:" + currUrl);
                boolean same = false;
                for(int i=0; i<seqUrlArr.length;i++){
                    // Each candidate is turned into the absolute path that a page on the stack
                    // carries: the installed app dir, the app id, the separator, "src" and the
                    // converted file name. For "p1|p2" with p2 on top, the second path equals
                    // currUrl, so tempUrl becomes the raw "p2".
                    tempUrl = ResourceManager.getInstAppDir() + mc.getAppId() + File.separator + "src" + ResourceManager.convertHtmlFileName(seqUrlArr[i]);
                    if(tempUrl.equals(currUrl)){
                        same = true;
                        tempUrl = seqUrlArr[i];
                        Log.d("msginfo", "相同url");
                        break;
                    }
                }
                if (!same) {
                    // Cleared so that the path left from the last loop pass is not taken for a
                    // match.
                    tempUrl = "";
                }
                JSONObject obj = new JSONObject();
                if (Tools.isStrEmpty(tempUrl)) {
                	// 栈顶没有对应的页面，那么就跳到要跳转的页面中的第一页
                    tempUrl = ResourceManager.getInstAppDir() + mc.getAppId() + File.separator + "src" + ResourceManager.convertHtmlFileName(seqUrlArr[0]);
                    Log.d("msginfo", "跳到:" + tempUrl);
                    obj.put("appId", mc.getAppId());
                    obj.put("msgType", mc.getMsgType());
                    obj.put("url", mc.getUrl());
                    // No listed page is on top, so the first listed page is opened as a new page
                    // with the message JSON.
                    gotoPage(tempUrl, obj.toString());
                    finish();
                    return;
                }
                // An empty first segment, as in "|a", means the whole url string is the target.
                // goBack takes the url as the page gives it and resolves it itself.
                if(Tools.isStrEmpty(seqUrlArr[0])){
                	Log.d("msginfo", "url:" + seqUrl);
                	tempUrl = seqUrl;
                }
                Log.d("msginfo", "回跳到:" + tempUrl);
                obj.put("appId", mc.getAppId());
                obj.put("msgType", mc.getMsgType());
                obj.put("url", mc.getUrl());
                // A matching page is returned to through goBack with its raw url, not the absolute
                // path.
                goBack(tempUrl, obj.toString(), "", true);
                finish();
            } else {
                // Builds the absolute path of the first listed page the same way the loop does,
                // after which the message's app is made current and adapted.
                String path = ResourceManager.getInstAppDir() + mc.getAppId() + File.separator + "src" + ResourceManager.convertHtmlFileName(seqUrlArr[0]);
                JSONObject obj = new JSONObject();
                Log.d("msginfo", "跳到:" + path);
                obj.put("appId", mc.getAppId());
                obj.put("msgType", mc.getMsgType());
                obj.put("url", mc.getUrl());
                AppManager.setCurrentAppId(mc.getAppId());
                AppManager.adapte(mc.getAppId());
                gotoPage(path, obj.toString());
                finish();
            }
        } else {
        	Log.d("msginfo", "客户端未启动，先初始化配置信息");
        	// On a cold start (or for a message naming no page) only the config is loaded here;
        	// StartUpActivity does the full init and receives the message as an object parameter.
        	ConfigManager.init();
        	Log.d("msginfo", "初始化完成");
			ClientConfig clientConfig = ConfigManager.getClientConfig();
			String entryPageFile = clientConfig.getEntryPage();
			Log.d("msginfo", "将要跳转到的应用首页："+entryPageFile);
			/**
			 * 变成js文件的绝对地址
			 */
			String entryUrl = ResourceManager.getInstAppDir()
					+ clientConfig.getEntryAppId() + "/src"
					+ ResourceManager.convertHtmlFileName(entryPageFile);
			AppManager.setCurrentAppId(clientConfig.getEntryAppId());
			AppManager.adapte(clientConfig.getEntryAppId());
			Log.d("msginfo", "转换成js页面："+entryUrl);
			JSONObject param = new JSONObject();
			// The message JSON is built from the database record, as in the other branches.
			param.put("appId", mc.getAppId());
            param.put("msgType", mc.getMsgType());
            param.put("url", mc.getUrl());
			Intent intent = new Intent();
			intent.putExtra("jsonData", param.toJSONString());
			// The message reaches StartUpActivity as "jsonData" with "paramIsObject" true, which
			// its loadPage reads when it evaluates the entry page.
			intent.putExtra("paramIsObject", true);
			intent.setClass(this, StartUpActivity.class);
			this.startActivity(intent);
            finish();
        }
    }

}
