package com.peldelia.emp.client.manager;

import android.os.Environment;

import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 资源管理，管理客户端所需要的资源信息，减少冗余代码和硬编码，资源访问统一通过资源管理类访问
 * 
 * 
 */
public class ResourceManager {

	public final static String WebviewASSETSPrefix = "file:/android_asset/";

	public final static String SDPrefix = "sd://";
	public final static String ASSETSPrefix = "assets://";
	public final static String FILEPrefix = "file://";

	// 实例的安装根路径
	private static String instRootpath = null;
	/**
	 * Ends with a separator, so callers append an app id directly, as in <instAppDir>app1/res/.
	 */
	private static String instAppDir = null;
	private static String configDir = null;
	private static String docDir = null;
	private static String cacheDir = null;
	private static String logDir = null;
	private static String updateDir = null;
	private static String databaseDir = null;
	private static String downLoadDir = null;
	/**
	 * The device SD card root, or an SDCARD folder inside the install root when there is no card.
	 */
	private static String sdcarDir = null;

	/**
	 * Maps a page to a script in the same folder, e.g. a/b/page.html -> a/b/_emp__page.js. The
	 * _emp__debug__ name is used only in debug mode with JS debugging enabled, a connected debug
	 * server, and an existing file. replaceAll swaps every "html" in the name, and with no slash
	 * the whole string is used because index is -1.
	 */
	public static String convertHtmlFileName(String htmlPath) {
		int index = htmlPath.lastIndexOf("/");

		String result = null;
		if (GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable) {
			if (GlobalManager.isConnectJSDebugServer) {
				result = htmlPath.substring(0, index + 1)
						+ "_emp__debug__"
						+ htmlPath.substring(index + 1).replaceAll("html", "js");

				if (new File(result).exists())
					return result;
			}

		}

		result = htmlPath.substring(0, index + 1)
				+ "_emp__"
				+ htmlPath.substring(index + 1).replaceAll("html", "js");

		return result;
	}

	public static String convertToAssetPath(String diskPath) {

		return ASSETSPrefix
				+ diskPath.replace(getInstAppDir(), "systemTemplate" + "/apps/");
	}

	private String convertToInitDir() {

		return null;
	}

	/**
	 * 将webview使用的应用html路径转换为assets中的路径
	 * 
	 * @param diskPath
	 * @return
	 */
	public static String convertWebviewHtmlToAssetPath(String diskPath) {
		// Expects the file: form made by getResourcePathFromSrc, giving
		// file:/android_asset/systemTemplate/apps/app1/src/page.html.
		return WebviewASSETSPrefix
				+ diskPath.replace("file:" + getInstAppDir(), "systemTemplate"
						+ "/apps/");
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static String getConfigDir() {
		return configDir;
	}

	public static String getDatabaseDir() {
		return databaseDir;
	}

	public static String getDocDir() {
		return docDir;
	}

	public static String getDownLoadDir() {
		return downLoadDir;
	}

	public static String getInstAppDir() {
		return instAppDir;
	}

	public static String getInstallRootPath() {
		return instRootpath;
	}

	public static String getLogDir() {
		return logDir;
	}

	public static String getRemoteSrc(String appId) {
		String src = null;
		// 如果是路径，进行转换
		if (appId != null && appId.startsWith("/")) {
			src = ConfigManager.getClientConfig().getAppUrl() + appId;
		} else
			src = appId;
		return src;

	}

	/**
	 * 根据配置文件(layout文件)和全局变量，获取资源的路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getResourceAbsPathFormRes(String appId, String skinId,
			String dpiDir, String path) {
		// Absolute paths under the data root or external storage are checked first and returned as
		// they are. Only the slash branch uses skinId, and it takes the app folder from
		// AppManager's current app id; dpiDir is not read.
		if (Tools.isStrEmpty(path)) {
			path = "";
		} else if (path.startsWith(FileUtil.dataRoot)
				|| path.contains(Environment.getExternalStorageDirectory()
						.toString())) {
			// 兼容旧的绝对路径
			// 不作处理
		} else if (path.startsWith(SDPrefix)) {
			path = path.replace(SDPrefix, sdcarDir);
		} else if (path.startsWith(FILEPrefix)) {
			path = instRootpath + path.replace(FILEPrefix, "");
		} else if (path.startsWith("/")) {
			// e.g. /skin.xml with skin blue gives <instAppDir>app1/res/skins/blue/skin.xml.
			path = instAppDir + AppManager.getCurrentAppId() + File.separator
					+ "res" + File.separator + "skins" + File.separator
					+ skinId + path;
		}
		return path;
	}

	/**
	 * 根据相对redPath，获取实际应使用的资源文件路径
	 * 
	 * @param rsrcPath
	 * @return
	 */
	public static String getResourcePathFormRes(String rsrcPath) {
		// Skin and dpi come from the adapted choice for the current app, so adapte must have run
		// for it.
		String appId = AppManager.getCurrentAppId();
		String skinId = AppManager.getAdapteSkin(appId);
		String dpiDir = AppManager.getAdapteDpi(appId);

		return getResourceAbsPathFormRes(appId, skinId, dpiDir, rsrcPath);
	}

	/**
	 * 根据appid 相对路径, 获取实际资源路径
	 * 
	 * @param appId
	 * @param rsrcPath
	 * 
	 * @return /file/mbuilder/apps/app1/res/skins/default/icon/logo.png
	 */
	public static String getResourcePathFormRes(String appId, String rsrcPath) {
		String resPath = null;
		// Always the default skin, whatever skin was adapted.
		resPath = instAppDir + appId + File.separator + "res" + File.separator
				+ "skins" + File.separator + "default" + rsrcPath;
		return resPath;
	}

	/**
	 * 根据相对路径，转换为实际使用的地址
	 * 
	 * @param rsrcPath
	 * @return
	 */
	public static String getResourcePathFromInstallRoot(String rsrcPath) {

		if (Tools.isStrEmpty(rsrcPath)) {
			rsrcPath = "";
		} else if (rsrcPath.startsWith(SDPrefix)) {
			rsrcPath = rsrcPath.replace(SDPrefix, sdcarDir);
		} else if (rsrcPath.startsWith(FILEPrefix)) {
			rsrcPath = instRootpath + rsrcPath.replace(FILEPrefix, "");
		} else if (rsrcPath.startsWith("/")) {
			// Slash paths use the current app's adapted skin; any other path is returned
			// unchanged, since the last branch does nothing.
			rsrcPath = getResourcePathFormRes(rsrcPath);
		} else if (!rsrcPath.startsWith(FileUtil.dataRoot)
				&& rsrcPath.contains(Environment.getExternalStorageDirectory()
						.toString())) {
			// 不作处理
		}

		return rsrcPath;
	}

	/*
	 * 获取资源路径
	 */
	public static String getResourcePathFromSrc(String value) {
		String resPath = null;

		if (!Tools.isStrEmpty(value) && value.startsWith(SDPrefix)) {
			resPath = value.replace(SDPrefix, sdcarDir);
		} else if (!Tools.isStrEmpty(value) && value.startsWith(FILEPrefix)) {
			resPath = "file:" + instAppDir + AppManager.getCurrentAppId()
					+ "/src" + value.replace("file:/", "");
		} else if (!Tools.isStrEmpty(value) && value.startsWith(SDPrefix)) {
			resPath = value.replace(SDPrefix, sdcarDir);
		} else if (value.charAt(0) == '/') {
			resPath = instAppDir + AppManager.getCurrentAppId() + "/src"
					+ value;
		} else {
			resPath = value;
		}
		return resPath;
	}

	/**
	 * 获取资源路径，给webview用的
	 * 
	 * @param appId
	 * @param path
	 * @return
	 */
	public static String getResourcePathFromSrc(String appId, String path) {

		// Requires a non-empty path; only a leading slash is rewritten, under the given app rather
		// than the current one.
		if (path.charAt(0) == '/') {
			path = instAppDir + appId + "/src" + path;
		}
		return path;
	}

	/**
	 * 获取资源路径，给webview用的
	 * 
	 * @param value
	 * @return
	 */
	public static String getResourcePathFromSrcForWebview(String value) {
		String resPath = null;

		if (!Tools.isStrEmpty(value) && value.startsWith("local://")) {
			resPath = "file:" + instAppDir + AppManager.getCurrentAppId()
					+ "/src/" + value.replace("local://", "");
		} else if (!Tools.isStrEmpty(value) && value.startsWith(SDPrefix)) {
			resPath = value.replace(SDPrefix, sdcarDir);
		} else if (value.charAt(0) == '/') {
			resPath = instAppDir + AppManager.getCurrentAppId() + "/src"
					+ value;
		} else {
			resPath = value;
		}
		return resPath;
	}

	public static String getSdcarDir() {
		return sdcarDir;
	}

	public static String getUpdateDir() {
		return updateDir;
	}

	/**
	 * 国际化文件获取
	 * 
	 * @param appId
	 * @param valuePath
	 * @return
	 */
	public static String getValuesPathFormRes(String appId, String valuePath) {

		String resPath = null;
		// e.g. values-en.prop for app1 gives <instAppDir>app1/res/values/values-en.prop.
		resPath = instAppDir + appId + File.separator + "res" + File.separator
				+ "values" + File.separator + valuePath;
		return resPath;
	}

	/**
	 * 初始化安装目录结构
	 * 
	 * @param name
	 */
	public static void init(String name) {
		// With name demo the root is <dataRoot>demo/empInstallRoot/, and every folder below it
		// ends with a separator.
		instRootpath = FileUtil.dataRoot + name + File.separator
				+ "empInstallRoot" + File.separator;

		instAppDir = instRootpath + "apps" + File.separator;
		configDir = instRootpath + "config" + File.separator;
		logDir = instRootpath + "log" + File.separator;
		cacheDir = instRootpath + "temp" + "/cache" + File.separator;
		docDir = instRootpath + "doc" + File.separator;
		updateDir = instRootpath + "update" + File.separator;
		databaseDir = instRootpath + "database" + File.separator;
		sdcarDir = FileUtil.hasSdCard ? FileUtil.SDCardRoot : instRootpath
				+ "SDCARD" + File.separator;
		// Built on sdcarDir, so downloads land in the install root's SDCARD folder when there is
		// no card.
		downLoadDir = sdcarDir + "emp" + File.separator + "downLoad"
				+ File.separator;
	}

	public static void setCacheDir(String cacheDir) {
		ResourceManager.cacheDir = cacheDir;
	}

	public static void setConfigDir(String configDir) {
		ResourceManager.configDir = configDir;
	}

	public static void setDatabaseDir(String databaseDir) {
		ResourceManager.databaseDir = databaseDir;
	}

	public static void setDocDir(String docDir) {
		ResourceManager.docDir = docDir;
	}

	public static void setDownLoadDir(String downLoadDir) {
		ResourceManager.downLoadDir = downLoadDir;
	}

	/**
	 * Each setter changes one folder only; derived folders keep their old values, and a later init
	 * resets all of them.
	 */
	public static void setInstAppDir(String instAppDir) {
		ResourceManager.instAppDir = instAppDir;
	}

	public static void setLogDir(String logDir) {
		ResourceManager.logDir = logDir;
	}

	public static void setUpdateDir(String updateDir) {
		ResourceManager.updateDir = updateDir;
	}
}
