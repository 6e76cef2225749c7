/*
 * Parses and caches the client XML configuration, plus one AppConfig per app id, through
 * ConfigUtil. init reads the client file, reloads every app config and then refreshes
 * GlobalManager from the new client config; saveClientConfig writes the file and repeats init. App
 * configs come first from the templates bundled in assets and then from each installed app folder,
 * so an installed config replaces a template with the same id. ResourceManager.init must run
 * before this class is first used, because the client config path is fixed when the class loads,
 * and AppManager must hold the App before loadAppsConfig.
 */
package com.peldelia.emp.client.manager;

import android.content.res.AssetManager;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局配置管理类 负责初始化后解析系统配置
 * 
 * 
 */
public class ConfigManager {
	public final static String APP_CONFIG_FILE_NAME = "config/appConfig.xml";

	final static String ROOT = "config";

	private static ClientConfig clientConfig = null;

	// 按应用解析appconfig
	private static HashMap<String, AppConfig> appConfigs = new HashMap<String, AppConfig>();

	private static String clientConfigFile = ResourceManager.getConfigDir()
			+ "clientConfig.xml";

	/**
	 * 根据应用ID获取应用配置信息
	 * 
	 * @param appId
	 * @return
	 */
	public static AppConfig getAppConfig(String appId) {

		// A cache miss parses only the installed app's config file, never the asset template.
		AppConfig appConfig = appConfigs.get(appId);
		if (appConfig == null) {
			appConfig = (AppConfig) ConfigUtil.parse(getAppConfigFile(appId),
					AppConfig.class);
			appConfigs.put(appId, appConfig);
		}
		return appConfig;
	}

	private static String getAppConfigFile(String appId) {
		return ResourceManager.getInstAppDir() + appId + File.separator
				+ APP_CONFIG_FILE_NAME;
	}

	public static HashMap<String, AppConfig> getAppConfigs() {
		return appConfigs;
	}

	public static ClientConfig getClientConfig() {
		if (clientConfig == null) {
			Log.d(ConfigManager.class.getSimpleName(), "应用未初始化");
		}
		return clientConfig;
	}

	/**
	 * 系统初始化
	 */
	public static void init() {
		clientConfig = (ClientConfig) ConfigUtil.parse(clientConfigFile, ClientConfig.class);
		loadAppsConfig();
		GlobalManager.init();
	}

	// 新加载应用配置
	public static void loadAppsConfig() {
		ArrayList<String> appDirs = FileUtil.getSubDirs(ResourceManager
				.getInstAppDir());

		// When getSubDirs yields null nothing is loaded, templates included.
		if (appDirs != null) {
			AssetManager am = AppManager.getApp().getAssets();
			try {
				String[] templateApps = am.list("systemTemplate" + "/apps");

				for (int i = 0; i < templateApps.length; i++) {
					AppConfig appConfig = (AppConfig) ConfigUtil
							.parse(ResourceManager
									.convertToAssetPath("systemTemplate"
											+ "/apps" + "/" + templateApps[i] + "/"
											+ APP_CONFIG_FILE_NAME), AppConfig.class);
					appConfigs.put(appConfig.getAppId(), appConfig);
				}

			} catch (IOException e) {
				// If the asset listing fails, the templates are skipped but installed apps still
				// load.
				e.printStackTrace();
			}

			for (int index = 0; index < appDirs.size(); index++) {
				try {
					AppConfig appConfig = (AppConfig) ConfigUtil.parse(
							appDirs.get(index) + File.separator
									+ APP_CONFIG_FILE_NAME, AppConfig.class);
					appConfigs.put(appConfig.getAppId(), appConfig);
				} catch (Throwable t) {
					Log.e("configManager", "加载应用失败" + APP_CONFIG_FILE_NAME);
				}

			}
		}

	}

	// 更新某个应用的信息
	public static AppConfig reloadAppConfig(String appId) {

		appConfigs.remove(appId);

		return getAppConfig(appId);
	}

	// 删除某个应用的信息
	public static void removeAppConfig(String appId) {

		appConfigs.remove(appId);
	}

	/**
	 * 保存应用配置信息
	 * 
	 * @param config
	 */
	public static void saveAppConfig(AppConfig config) {
		// The cached entry is left as it is; reloadAppConfig re-reads the saved file.
		ConfigUtil.saveXml(getAppConfigFile(config.getAppId()), config, ROOT);
	}

	/**
	 * 保存系统配置
	 * 
	 * @param config
	 */
	public static void saveClientConfig(ClientConfig config) {
		// init re-parses the saved file, re-adds every app config over the existing map without
		// removing any, and resets GlobalManager.
		ConfigUtil.saveXml(clientConfigFile, config, ROOT);
		// 刷新全局变量
		init();
	}

	public String getOrientation() {
		return clientConfig.getOrientation();
	}

}
