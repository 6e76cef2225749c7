/*
 * Static start-up helpers that reset and rebuild the client's installed data. init removes any
 * existing install directory and clientConfig.xml, copies the bundled template, stores the APK's
 * last-modified time in the _systemInit preferences and initializes ConfigManager.
 * isEmpClientNeedReInit compares that stored stamp with the current APK file, so a replaced
 * package reports that init is needed again. installInitApp is separate from init and installs
 * each bundled app archive through AppInstallManager.
 */
package com.peldelia.emp.client.application.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipException;

/**
 * 客户端初始化信息<br/>
 * <br/>
 *
 */
public class ClientInitManager {
	
	// 拷贝目录模板
	public static void copyAppeTemplate(Context context) {
		try {
			Assets.assetsToDataSpace(context, "systemTemplate/template", ResourceManager.getInstallRootPath());
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);			
			// The checked IOException is rethrown unchecked, so init stops before writing the date
			// stamp and the next check still reports that re-init is needed.
			throw new RuntimeException("启动自检错误：拷贝目录模板错误");
		}
	}

	// 安装初始应用
	public static void installInitApp(Context context) {

		String[] initAppList = null;
		try {
			initAppList = context.getAssets().list("systemTemplate/apps");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i("initClient", "开始安装初始应用......");

		for (int i = 0; i < initAppList.length; i++) {
			String string = initAppList[i];
			Log.i("initClient","程序自带安装文件："+string);
			
			InputStream temp = null;
			String appId = null;
			try {
				// Each archive is copied to a zip named by its index under the update directory,
				// and its appId is read from config/appConfig.xml inside that zip.
				String tempFilePath = ResourceManager.getUpdateDir() + i + ".zip";
				Log.i("initClient","临时保存安装文件："+tempFilePath);
				
				Assets.assetsToDataSpace(context, "systemTemplate/apps" + File.separator + string, tempFilePath);
				temp = ZipUtil.getStreamFromZipFile(tempFilePath, "config/appConfig.xml");
				AppConfig appConfig = (AppConfig) ConfigUtil.parse(temp, AppConfig.class);
				appId = appConfig.getAppId();
				Log.i("initClient", "安装初始应用[" + i + "]" + appId);

				AppInstallManager.installApp(appId, tempFilePath);
				Log.i("initClient", "安装初始应用[" + i + "]" + appId + "完成");
			} catch (ZipException e) {
				Log.e("initClient", "非zip压缩文件，忽略", e);				
			} catch (Exception ex) {
				Log.e("initClient", "安装初始应用错误[" + i + "]" + appId, ex);
			} finally {
				if (temp != null) {
					try {
						temp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		Log.i("initClient", "开始安装初始应用完成......");
	}

	/**
	 * The existence of the install directory is the only marker used for a completed setup.
	 */
	public static boolean isInited() {
		return FileUtil.isFileExist(ResourceManager.getInstAppDir());
	}

	/**
	 * 初始化客户端系统资源
	 */
	public static void init(Context context) {

		// 清除安装目录、配置文件
		if (isInited()) {
			String installDir = ResourceManager.getInstAppDir();
			String configFile = ResourceManager.getInstallRootPath() + "config/clientConfig.xml";
			// Deletion failures are swallowed, so a partial cleanup still goes on to the template
			// copy.
			try {
				FileUtil.deleteFile(installDir);
				FileUtil.deleteFile(configFile);
			} catch (IOException e) {
			}
		}

		// copy系统模板到数据空间
		copyAppeTemplate(context);
		String lastmodifydate = getSystemTemplateLastModifyDate(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		// commit writes synchronously, and the stamp is stored only after the template copy has
		// succeeded.
		edit.putString("lastmodifydate", lastmodifydate).commit();
		ConfigManager.init();
	}

	private static String getSystemTemplateLastModifyDate(Context context) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		File file = new File(sourceDir);
		long lastModified = file.lastModified();
		Date date = new Date(lastModified);
		// The stamp is the APK file's modification time formatted as date, a space, then time, so
		// it changes when the package file is replaced.
		return DateUtil.getDate(date) + " " + DateUtil.getTime(date);
	}

	public static boolean isEmpClientNeedReInit(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("_systemInit", Context.MODE_PRIVATE);
		String lastDate = sharedPreferences.getString("lastmodifydate", "");
		String date = getSystemTemplateLastModifyDate(context);
		// With no stored stamp the default is an empty string, which never equals the generated
		// value because that always contains a space; a first run therefore always reports that
		// init is needed.
		return !date.equals(lastDate);
	}
}
