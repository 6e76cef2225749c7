package com.peldelia.emp.client.manager.config;

/**
 * 应用配置参数（config/appConfig.xml），字段名即XML标记名
 */
public class AppConfig {
	// 应用ID
	private String appId = null;
	// 应用名称
	private String appName = null;
	// 应用版本
	private String appVersion = null;
	// 补丁版本
	private String patchVersion = null;
	// 应用升级时间
	private String updateTime = null;
	// 补丁包升级时间
	private String patchUpdateTime = null;
	// 调试服务器最后一次同步文件的时间
	private String debugTime = null;
	// 应用的外观主体
	private String theme = null;
	// 应用图标，应用资源中的相对路径
	private String icon = null;

	/**
	 * @return 返回应用ID
	 */
	public String getAppId() {
		// Every field starts as null, so each getter returns null until its setter has run.
		return appId;
	}

	/**
	 * @return 返回应用名称
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return 返回应用版本
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @return 返回补丁版本
	 */
	public String getPatchVersion() {
		return patchVersion;
	}

	/**
	 * @return 返回应用升级时间
	 */
	public String getUpdateTime() {
		// Times are kept as plain text and never parsed here.
		return updateTime;
	}

	/**
	 * @return 返回补丁包升级时间
	 */
	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}

	/**
	 * @return 返回调试服务器最后一次同步文件的时间
	 */
	public String getDebugTime() {
		return debugTime;
	}

	/**
	 * @return 返回应用的外观主体
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * @return 返回应用图标路径
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * 设置应用ID
	 * 
	 * @param appId
	 */
	public void setAppId(String appId) {
		// Field names match the XML tag names, as the class comment says, so renaming a field
		// breaks that match.
		this.appId = appId;
	}

	/**
	 * 设置应用名称
	 * 
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 设置应用版本
	 * 
	 * @param appVersion
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * 设置补丁版本
	 * 
	 * @param patchVersion
	 */
	public void setPatchVersion(String patchVersion) {
		this.patchVersion = patchVersion;
	}

	/**
	 * 设置应用升级时间
	 * 
	 * @param updateTime
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 设置补丁包升级时间
	 * 
	 * @param patchUpdateTime
	 */
	public void setPatchUpdateTime(String patchUpdateTime) {
		this.patchUpdateTime = patchUpdateTime;
	}

	/**
	 * 设置调试服务器最后一次同步文件的时间
	 * 
	 * @param debugTime
	 */
	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}

	/**
	 * 设置应用的外观主体
	 * 
	 * @param theme
	 */
	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * 设置应用图标路径
	 * 
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
