/*
 * Exposes read-only global data to the page layer. getAllApps serializes every AppConfig held by
 * ConfigManager into a JSON array string. The other three methods wrap a download directory or a
 * resolved resource path in ResultUtil's success envelope and return it as text. The two path
 * methods read a "path" key from the incoming JSON object and pass it to ResourceManager.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileSetings;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 获取全局服务，如apply列表，下载文件目录
 * 
 */
public class GlobalDataBridge extends BaseBridge {
	public GlobalDataBridge(BaseActivity mContext) {
		super(mContext);
	}

	/**
	 * 获取所有的app
	 * 
	 * @return
	 */
	public String getAllApps() {
		// Iteration follows the HashMap's key order, so the order of apps in the array is not
		// defined. An empty map yields "[]".
		HashMap<String, AppConfig> apps = ConfigManager.getAppConfigs();
		Iterator<String> iterator = apps.keySet().iterator();

		JSONArray json = new JSONArray();
		while (iterator.hasNext()) {
			AppConfig app = apps.get(iterator.next());
			json.add(JsonUtil.toJSON(app));
			JsonUtil.toJSON(app);
		}

		return json.toString();
	}

	/**
	 * 下载文件目录
	 * 
	 * @return
	 */
	public String getDownLoadDir() {
		return ResultUtil.getSuccessResult(DownFileSetings.DONW_FILE_DIR)
				.toString();
	}

	/**
	 * 获取路径，用于页面显示文件资源
	 * 
	 * @param json
	 * @return
	 */
	public String getResourcePathFormRes(JSONObject json) {
		// If the "path" key is absent, fastjson's getString gives null, and that null is what
		// ResourceManager receives.
		String path = json.getString("path");
		return ResultUtil
				.getSuccessResult(ResourceManager.getResourcePathFormRes(path))
				.toString();
	}

	/**
	 * 仅用于webview读取文件路径
	 * 
	 * @param json
	 * @return
	 */
	public String getUserDownFilePath(JSONObject json) {
		String path = json.getString("path");
		return ResultUtil.getSuccessResult(
				ResourceManager.getResourcePathFromInstallRoot(path))
				.toString();
	}
}
