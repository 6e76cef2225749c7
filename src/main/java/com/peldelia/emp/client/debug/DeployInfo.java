/*
 * Keeps each app's installed files in step with the debug server. UpdateAllFile sends every app's
 * last synced time and downloads all files changed since then. waitingUpdateFile makes one
 * blocking request for the next batch of changes. Both pass each path to Downloader.updateFile and
 * ask the UI handler to refresh when the menu page is on top. After a batch, the server's
 * lastUpdateTime is stored in that app's config, and the next full sync sends it.
 */
package com.peldelia.emp.client.debug;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class DeployInfo {

    /**
     * 获取最后一次的更新文件
     */
    public static void UpdateAllFile() throws Throwable {
	// A null map means no request is made at all.
	HashMap<String, AppConfig> appConfigs = ConfigManager.getAppConfigs();
	if (appConfigs != null) {
	    JSONArray array = new JSONArray();
	    for (Map.Entry<String, AppConfig> entry : appConfigs.entrySet()) {
		AppConfig appConfig = entry.getValue();
		JSONObject appParam = new JSONObject();
		appParam.put("appId", appConfig.getAppId());
		appParam.put("lastUpdateTime", appConfig.getDebugTime());
		array.add(appParam);
	    }
	    JSONObject param = new JSONObject();
	    param.put("funcId", "getUpdateFileList");
	    param.put("postData", array);
	    Log.d("DebugServices", "开始获取全部更新文件列表....");
	    JSONObject result = httpSend(param);
	    Log.d("DebugServices", "获取全部更新文件列表...." + result);
	    JSONArray updateFileList = result.getJSONArray("updateFiles");
	    if (updateFileList != null && updateFileList.size() != 0) {
		for (int i = 0; i < updateFileList.size(); i++) {
		    JSONObject file = updateFileList.getJSONObject(i);
		    String appId = file.getString("appId");

		    JSONArray filesPath = file.getJSONArray("updateFilesPath");
		    if (filesPath == null || filesPath.size() == 0) {
			continue;
		    }
		    for (int j = 0; j < filesPath.size(); j++) {
			String filePath = filesPath.getString(j);
			Downloader.updateFile(appId, filePath);
		    }

		    //更新配置文件修改时间 
		    String lastUpdateTime = file.getString("lastUpdateTime");
		    updateConfigTime(appId, lastUpdateTime);

		}
		// Runs once after all apps have been handled, and only when the server reported at least
		// one app.
		try {//当前在菜单页
		    String currentPage = AppManager.getApp().getTop()
			    .getPageUrl();// 获得当前所在页面的url
		    if (currentPage.contains("/portal/src/_emp__menu.js")) {
			Handler mHandler = AppManager.getHandel();
			// Message 1 asks for a refresh. A null app, page or handler throws here and is only
			// logged, so a missing UI never fails the sync.
			mHandler.sendEmptyMessage(1);
		    }
		} catch (Exception e) {
		    Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
		}

	    }
	}
    }

    /**
     * 发送http请求
     */
    private static JSONObject httpSend(JSONObject param) throws Exception {
	HttpClient client = new HttpClient();
	client.setRequestURL(DebugServices.getDebugServerUrl());
	// The JSON is sent as one form field named data, the same form Downloader uses.
	String data = "data=" + JsonUtil.toOneLineString(param);
	Log.d("DebugServices", DebugServices.getDebugServerUrl() + "?" + data);
	client.send(data, "UTF8");
	if (client.getOutputStream() == null) {
	    return null;
	}
	JSONObject retValue = JSONObject.parseObject(client.getOutputStream()
		.toString("UTF8"));
	// A reply whose status is not "success" throws, and DebugServices handles that as a failed
	// round and retries after a pause.
	if (!"success".equalsIgnoreCase(JsonUtil.getJsonString(retValue,
		"status"))) {
	    throw new RuntimeException("调试服务器处理错误");
	} else {
	    return retValue;
	}
    }

    /**
     * 更新文件记录时间戳
     * 
     * @param appId
     * @param lastUpdateTime
     */
    private static void updateConfigTime(String appId, String lastUpdateTime) {
	AppConfig config = ConfigManager.getAppConfig(appId);
	if (config == null) {
	    // When no config for this app is held, it is reloaded before the time is set.
	    config = ConfigManager.reloadAppConfig(appId);
	}
	config.setDebugTime(lastUpdateTime);
	ConfigManager.saveAppConfig(config);
    }

    /**
     * 等待更新文件，阻塞线程直到文件更新
     */
    public static void waitingUpdateFile() throws Exception {

	JSONObject param = new JSONObject();
	param.put("funcId", "getModifyFileList");
	Log.d("DebugServices", "等待文件更新......");
	JSONObject retValue = httpSend(param);
	Log.d("DebugServices", "开始文件更新......");
	// The reply names a single app, so each wait handles the changes of one app only.
	String appId = retValue.getString("appId");
	JSONArray filesPath = retValue.getJSONArray("modifyFilesPath");
	// An empty batch returns before the refresh and leaves the stored time unchanged.
	if (filesPath == null || filesPath.size() == 0) {
	    return;
	}
	for (int i = 0; i < filesPath.size(); i++) {
	    String filePath = filesPath.getString(i);
	    Downloader.updateFile(appId, filePath);
	}

	// 如果当前在菜单页，发送一个刷新消息给处理器
	try {
	    String currentPage = AppManager.getApp().getTop().getPageUrl();// 获得当前所在页面的url
	    if (currentPage.contains("/portal/src/_emp__menu.js")) {
		Handler mHandler = AppManager.getHandel();
		mHandler.sendEmptyMessage(1);
	    }
	} catch (Exception e) {
	    Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
	}

	// 记录最后一次更新时间
	updateConfigTime(appId, retValue.getString("lastUpdateTime"));

    }

}
