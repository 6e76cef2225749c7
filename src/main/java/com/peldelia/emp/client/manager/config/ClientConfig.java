/*
 * Holds the client's settings as plain strings. Each field is null until its setter runs, and
 * neither getters nor setters parse or check anything. The one derived value is the application
 * server URL: getAppUrl builds it from the address, port and context name. It keeps the result in
 * the static GlobalManager.app_Url, which then answers every later call on any instance while it
 * is non-empty. So the address must be set before the first getAppUrl call, and later changes to
 * the address, port or context name do not reach the returned URL unless GlobalManager.app_Url is
 * emptied.
 */
package com.peldelia.emp.client.manager.config;

import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 应用客户端配置参数
 */
public class ClientConfig {
	// 客户端版本
	private String clientversion = null;
	// 构建版本
	private String buildversion = null;
	// 应用支持的方向标识
	private String orientation = null;
	// 应用的外观主体
	private String theme = null;
	// ImageManager网络图片缓存器，存储本地的上限
	private String maxImageCache = null;
	// ImageManager网络图片缓存器，存储缓存的最大天数
	private String maxImageCacheTime = null; 
	// 获取和激活Push服务的唯一标识
	private String notifyToken = null;
	// 页面进入时的效果
	private String pageEffectIn = null;
	// 页面离开时的效果
	private String pageEffectOut = null;
	// 应用服务器地址，如：10.10.134.18
	private String appServerAddress = null;
	// 应用服务器端口
	private String appServerPort = null;
	// 应用服务器的上下文域名
	private String appServerName = null;
	// 应用服务器的安全加密端口域
	private String appServerSecurityPort = null;
	// 应用服务器的安全加密算法标识
	private String appServerSecurityMode = null;
	// 消息中心地址
	private String messageServerAddress = null;
	// 消息中心端口
	private String messageServerPort = null;
	// 调试服务器地址
	private String debugServerUrl = null;
	// 后台Java插件调试过程中是否进行交互调试
	private String debugMode = null;
	// 应用首页，如index.html?menu=123ddd&state=dddd
	private String entryPage = null;
	// 应用ID，多个时用英文逗号分隔
	private String entryAppId = null;
	// 应用对应的上述后台ID的图片路径，或逗号后分隔的base64图片数据
	private String entryImage = null;
	// 用户登录后的会话号
	private String seqId = null;
	// 用户登录后分页组件的默认页大小，即每页显示数据条数
	private String pageSize = null;
	// 是否显示手机顶上的状态条, [true|false]
	private String showStatusBar = null;
	// 是否打开页面js脚本调试模式, [true|false]
	private String jsDebugEnable = null;
	// 运行时日志级别, [DEBUG|INFO|WARN|ERROR]
	private String logLevel = null;
	// UMSAgent服务器地址
	private String UMSAgentServerAddress = null;
	// 微信进行授权认证和获取用户信息的密钥
	private String WXSecret = null;

	/**
	 * @return 返回应用服务器地址
	 */
	public String getAppServerAddress() {
		// getAppUrl calls startsWith on this value, so a null address makes the first URL build
		// throw a NullPointerException.
		return appServerAddress;
	}

	/**
	 * @return 返回应用服务器的上下文域名
	 */
	public String getAppServerName() {
		// getAppUrl adds the separating slash itself, so a context name "app" becomes "/app" in
		// the URL.
		return appServerName;
	}

	/**
	 * @return 返回应用服务器端口
	 */
	public String getAppServerPort() {
		// Kept as text; getAppUrl puts a colon before it and uses it verbatim, so no range check
		// on the port happens here.
		return appServerPort;
	}

	/**
	 * @return 应用服务器的安全加密算法标识
	 */
	public String getAppServerSecurityMode() {
		return appServerSecurityMode;
	}

	/**
	 * @return 应用服务器的安全加密端口域
	 */
	public String getAppServerSecurityPort() {
		// Stored only; getAppUrl takes no part of it, and the URL scheme comes from the address
		// text alone.
		return appServerSecurityPort;
	}

	/**
	 * 拼接应用服务器地址，结果缓存在GlobalManager.app_Url中
	 * 
	 * @return 应用服务器地址，后台处理服务请求的目标服务地址
	 */
	public String getAppUrl() {
		// Building happens only while Tools.isStrEmpty reports the cached GlobalManager.app_Url
		// empty; after the first build the stored string is returned as is.
		if (Tools.isStrEmpty(GlobalManager.app_Url)) {
			this.getAppServerSecurityMode();
			String ip = this.getAppServerAddress();
			String context = this.getAppServerName();
			String port = this.getAppServerPort();

			String sIP = "";
			String sPort = "";

			String appUrl = "";
			boolean bFlag = ip.startsWith("http");
			sIP = bFlag ? ip : "http://" + ip;
			// An empty port adds no colon, so the URL relies on the scheme's default port.
			sPort = Tools.isStrEmpty(port) ? "" : (":" + port);

			appUrl = sIP + sPort;
			appUrl = appUrl + (Tools.isStrEmpty(context) ? "" : ("/" + context));

			// Because the field is static, every ClientConfig instance and every later call share
			// this first result.
			GlobalManager.app_Url = appUrl;
		}
		// Channel.appPost appends a request path straight onto this value, so the URL ends with a
		// slash only if the address or context name already does.
		return GlobalManager.app_Url;
	}

	/**
	 * @return 返回构建版本
	 */
	public String getBuildversion() {
		return buildversion;
	}

	/**
	 * @return 返回客户端版本
	 */
	public String getClientversion() {
		return clientversion;
	}

	/**
	 * @return 返回后台Java插件调试过程中是否进行交互调试
	 */
	public String getDebugMode() {
		return debugMode;
	}

	/**
	 * @return 返回调试服务器地址
	 */
	public String getDebugServerUrl() {
		return debugServerUrl;
	}

	/**
	 * @return 应用ID
	 */
	public String getEntryAppId() {
		// Several IDs come back as one comma-separated string; no splitting happens here.
		return entryAppId;
	}

	/**
	 * @return 应用对应的上述后台ID的图片路径，或逗号后分隔的base64图片数据
	 */
	public String getEntryImage() {
		// Returned untouched, so telling a path from comma-prefixed base64 data is left to the
		// caller.
		return entryImage;
	}

	/**
	 * @return 应用首页，如index.html?menu=123ddd&state=dddd
	 */
	public String getEntryPage() {
		return entryPage;
	}

	/**
	 * @return 返回是否打开页面js脚本调试模式
	 */
	public String getJsDebugEnable() {
		return jsDebugEnable;
	}

	/**
	 * @return 返回运行时日志级别
	 */
	public String getLogLevel() {
		// Returned as raw text; nothing here checks it against the four listed levels.
		return logLevel;
	}

	/**
	 * @return 返回ImageManager网络图片缓存器，存储本地的上限
	 */
	public String getMaxImageCache() {
		// A limit kept as a string, so callers parse it and must handle null or non-numeric text.
		return maxImageCache;
	}

	/**
	 * @return 返回ImageManager网络图片缓存器，存储缓存的最大天数
	 */
	public String getMaxImageCacheTime() {
		// Like the cache limit, a day count kept as text and null until set.
		return maxImageCacheTime;
	}

	/**
	 * @return 返回消息中心地址
	 */
	public String getMessageServerAddress() {
		return messageServerAddress;
	}

	/**
	 * @return 返回消息中心端口
	 */
	public String getMessageServerPort() {
		return messageServerPort;
	}

	/**
	 * @return 返回获取和激活Push服务的唯一标识
	 */
	public String getNotifyToken() {
		return notifyToken;
	}

	/**
	 * @return 返回应用支持的方向标识
	 */
	public String getOrientation() {
		return orientation;
	}

	/**
	 * @return 返回页面进入时的效果
	 */
	public String getPageEffectIn() {
		return pageEffectIn;
	}

	/**
	 * @return 返回页面离开时的效果
	 */
	public String getPageEffectOut() {
		return pageEffectOut;
	}

	/**
	 * @return 返回用户登录后分页组件的默认页大小
	 */
	public String getPageSize() {
		// A page size kept as text; callers convert it to a number and must cope with null before
		// it is set.
		return pageSize;
	}

	/**
	 * @return 返回用户登录后的会话号
	 */
	public String getSeqId() {
		return seqId;
	}

	/**
	 * @return 返回是否显示手机顶上的状态条
	 */
	public String getShowStatusBar() {
		// "true" or "false" as text rather than a boolean, and null until set.
		return showStatusBar;
	}

	/**
	 * @return 返回应用的外观主体
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * @return UMSAgent服务器地址
	 */
	public String getUMSAgentServerAddress() {
		return UMSAgentServerAddress;
	}

	/**
	 * @return 微信进行授权认证和获取用户信息的密钥
	 */
	public String getWXSecret() {
		return WXSecret;
	}

	/**
	 * 设置应用服务器地址
	 * 
	 * @param appServerAddress
	 */
	public void setAppServerAddress(String appServerAddress) {
		// Stored without validation; once getAppUrl has cached a URL, a new address here no longer
		// changes what getAppUrl returns.
		this.appServerAddress = appServerAddress;
	}

	/**
	 * 设置应用服务器的上下文域名
	 * 
	 * @param appServerName
	 */
	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}

	/**
	 * 设置应用服务器端口
	 * 
	 * @param appServerPort
	 */
	public void setAppServerPort(String appServerPort) {
		// Same rule as the address: after the URL is cached, a new port has no effect on
		// getAppUrl.
		this.appServerPort = appServerPort;
	}

	/**
	 * 设置应用服务器的安全加密算法标识
	 * 
	 * @param appServerSecurityMode
	 */
	public void setAppServerSecurityMode(String appServerSecurityMode) {
		this.appServerSecurityMode = appServerSecurityMode;
	}

	/**
	 * 设置应用服务器的安全加密端口域
	 * 
	 * @param appServerSecurityPort
	 */
	public void setAppServerSecurityPort(String appServerSecurityPort) {
		this.appServerSecurityPort = appServerSecurityPort;
	}

	/**
	 * 设置构建版本
	 * 
	 * @param buildversion
	 */
	public void setBuildversion(String buildversion) {
		this.buildversion = buildversion;
	}

	/**
	 * 设置客户端版本
	 * 
	 * @param clientversion
	 */
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}

	/**
	 * 设置后台Java插件调试过程中是否进行交互调试
	 * 
	 * @param debugMode
	 */
	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * 设置调试服务器地址
	 * 
	 * @param debugServerUrl
	 */

	public void setDebugServerUrl(String debugServerUrl) {
		this.debugServerUrl = debugServerUrl;
	}

	/**
	 * 设置应用ID
	 * 
	 * @param entryAppId
	 */
	public void setEntryAppId(String entryAppId) {
		this.entryAppId = entryAppId;
	}

	/**
	 * 设置应用对应的上述后台ID的图片路径，或逗号后分隔的base64图片数据
	 * 
	 * @param entryImage
	 */
	public void setEntryImage(String entryImage) {
		this.entryImage = entryImage;
	}

	/**
	 * 设置应用首页，如index.html?menu=123ddd&state=dddd
	 * 
	 * @param entryUrl
	 */
	public void setEntryPage(String entryUrl) {
		this.entryPage = entryUrl;
	}

	/**
	 * 设置是否打开页面js脚本调试模式
	 * 
	 * @param jsDebugEnable
	 */
	public void setJsDebugEnable(String jsDebugEnable) {
		this.jsDebugEnable = jsDebugEnable;
	}

	/**
	 * 设置运行时日志级别
	 * 
	 * @param logLevel
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * 设置ImageManager网络图片缓存器，存储本地的上限
	 * 
	 * @param maxImageCache
	 */
	public void setMaxImageCache(String maxImageCache) {
		this.maxImageCache = maxImageCache;
	}

	/**
	 * 设置ImageManager网络图片缓存器，存储缓存的最大天数
	 * 
	 * @param maxImageCacheTime
	 */
	public void setMaxImageCacheTime(String maxImageCacheTime) {
		this.maxImageCacheTime = maxImageCacheTime;
	}

	/**
	 * 设置消息中心地址
	 * 
	 * @param messageServerAddress
	 */
	public void setMessageServerAddress(String messageServerAddress) {
		this.messageServerAddress = messageServerAddress;
	}

	/**
	 * 设置消息中心端口
	 * 
	 * @param messageServerPort
	 */
	public void setMessageServerPort(String messageServerPort) {
		this.messageServerPort = messageServerPort;
	}

	/**
	 * 设置获取和激活Push服务的唯一标识
	 * 
	 * @param notifyToken
	 */

	public void setNotifyToken(String notifyToken) {
		this.notifyToken = notifyToken;
	}

	/**
	 * 设置应用支持的方向标识
	 * 
	 * @param orientation
	 */
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * 设置页面进入时的效果
	 * 
	 * @param pageEffectIn
	 */
	public void setPageEffectIn(String pageEffectIn) {
		this.pageEffectIn = pageEffectIn;
	}

	/**
	 * 设置页面离开时的效果
	 * 
	 * @param pageEffectOut
	 */
	public void setPageEffectOut(String pageEffectOut) {
		this.pageEffectOut = pageEffectOut;
	}

	/**
	 * 设置用户登录后分页组件的默认页大小，即每页显示数据条数
	 * 
	 * @param pageSize
	 */
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置用户登录后的会话号
	 * 
	 * @param seqId
	 */
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	/**
	 * 设置是否显示手机顶上的状态条
	 * 
	 * @param showStatusBar
	 */
	public void setShowStatusBar(String showStatusBar) {
		this.showStatusBar = showStatusBar;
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
	 * 设置UMSAgent服务器地址
	 * 
	 * @param uMSAgentServerAddress
	 */
	public void setUMSAgentServerAddress(String uMSAgentServerAddress) {
		// Assigns the field without this because the parameter name differs from the field only in
		// case.
		UMSAgentServerAddress = uMSAgentServerAddress;
	}

	/**
	 * 设置微信进行授权认证和获取用户信息的密钥
	 * 
	 * @param wXSecret
	 */

	public void setWXSecret(String wXSecret) {
		// Assigned directly for the same reason: the parameter name differs from the field only in
		// case.
		WXSecret = wXSecret;
	}

}
