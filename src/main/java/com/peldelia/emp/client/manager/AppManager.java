/*
 * Holds process-wide static state for the running client: the App, a Handler, the current app id,
 * and the skin and dpi folder that adapte chose for each app. adapte looks for skin.xml under the
 * client theme, then under the app's own theme, and otherwise settles on "default". In every case
 * it stores the current dpi mode beside the skin. CssManager and ResourceManager read this choice
 * for the current app through getAdapteSkin and getAdapteDpi, so adapte must run for an app before
 * its resources are resolved.
 */
package com.peldelia.emp.client.manager;

import android.os.Handler;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.List;

/**
 * 管理应用及其皮肤适配信息
 * 
 * 
 */
public class AppManager {
	private static Handler handel = null;
	private static String currentAppId = null;
	private static App app = null;
	/**
	 * Keys are appId plus "_DPI" or "_SKIN", e.g. app1_SKIN -> blue; each adapte call overwrites
	 * both and nothing removes them.
	 */
	private static HashMap<String, String> appAdapte = new HashMap<String, String>();


	public static void adapte(String appId) {
		// 依次判断系统皮肤、应用皮肤是否有资源，都没有就使用默认default皮肤
		// 获取系统的皮肤

		String resPath = ResourceManager.getResourceAbsPathFormRes(appId,
				ConfigManager.getClientConfig().getTheme(),
				GlobalManager.getDpiMode(), "/skin.xml");
		// 判断系统皮肤
		if (FileUtil.isFileExist(resPath)) {
			appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
			appAdapte.put(appId + "_SKIN", ConfigManager
					.getClientConfig().getTheme());
			return;
		}

		// 判断应用皮肤
		String themeApp = ConfigManager.getAppConfig(appId).getTheme();
		// Reached only when the client theme has no skin.xml for this app.
		resPath = ResourceManager.getResourceAbsPathFormRes(appId, themeApp,
				GlobalManager.getDpiMode(), "/skin.xml");

		if (FileUtil.isFileExist(resPath)) {
			appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
			appAdapte.put(appId + "_SKIN", themeApp);
			return;
		}
		// 使用默认皮肤
		appAdapte.put(appId + "_DPI", GlobalManager.getDpiMode());
		appAdapte.put(appId + "_SKIN", "default");
	}


	/**
	 * Null until adapte has run for appId.
	 */
	public static String getAdapteDpi(String appId) {
		return appAdapte.get(appId + "_DPI");
	}

	public static String getAdapteSkin(String appId) {
		return appAdapte.get(appId + "_SKIN");
	}

	public static App getApp() {
		return app;
	}

	public static List<App> getAppList() {
		return null;
	}

	public static String getCurrentAppId() {
		return currentAppId;
	}

	public static Handler getHandel() {
		return handel;
	}

	public static void setApp(App app) {
		AppManager.app = app;
	}

	public static void setCurrentAppId(String currentAppId) {
		AppManager.currentAppId = currentAppId;
	}

	public static void setCurrentSkinId(String skinId) {
		if (Tools.isStrEmpty(skinId)) {
			Log.e("app", "皮肤ID不能为空");
			return;
		}
		ClientConfig cc = ConfigManager.getClientConfig();
		cc.setTheme(skinId);
		ConfigManager.saveClientConfig(cc);
		// saveClientConfig has already re-run ConfigManager.init, so adapte sees the new theme and
		// still falls back when that theme has no skin.xml.
		adapte(currentAppId);
	}

	public static void setHandel(Handler handel) {
		AppManager.handel = handel;
	}

}
