/*
 * Turns JSON strings from the page into page actions. createPage parses the string and hands the
 * object to the activity's createPageOnStart. goTo parses a navigation request and resolves its
 * "url" through ResourceManager into an HTML file path. Parsing runs outside the try block, so a
 * malformed string throws from parseObject before the activity is reached.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

/**
 * 页面加载服务，如页面跳转等
 * 
 */
public class PageBridge extends BaseBridge {
	public PageBridge(BaseActivity mContext) {
		super(mContext);
	}

	public void createPage(String json) {

		DebugLog.timestamp("start excute java code");
		Log4j.debug("下传的字符串：" + json);
		// 产生json对象
		JSONObject jsonObj = JSONObject.parseObject(json);

		DebugLog.timestamp("end jsonstr to obj code");

		try {
			// A JSONException raised while the activity builds the page is rethrown as an
			// unchecked RuntimeException, so the failure reaches the caller instead of being
			// logged and dropped.
			context.createPageOnStart(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	public void goTo(String json) {

		JSONObject jsonObj = JSONObject.parseObject(json);

		String url = jsonObj.getString("url");
		String params = jsonObj.getString("params");
		boolean isDistroySelf = JsonUtil.getBoolean(jsonObj, "isDistroySelf"); // 是否销毁自己
		String animation = JsonUtil.getString(jsonObj, "animation");

		// The url is first mapped from a source-relative path to a resource path, then converted
		// to the HTML file name.
		url = ResourceManager.convertHtmlFileName(ResourceManager
				.getResourcePathFromSrc(url));

		if (Tools.isStrEmpty(params)) {
		}

		if (Tools.isStrEmpty(animation)) {
		}
	}
}
