/*
 * Installs application packages on disk. A downloaded zip is unpacked into a staging folder under
 * the update directory, copied into the application's install directory, and then the staging
 * folder and zip are removed. After that, the app config is reloaded and saved with a new
 * timestamp. Every derived path first passes through pathInside, so a crafted appId cannot point
 * outside its base directory. The one-argument installApp reads the appId from
 * config/appConfig.xml inside the zip and then runs the full install. installAppPatch copies over
 * the existing install without deleting it.
 */
package com.peldelia.emp.client.application.update.installer;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

public class AppInstallManager {

	/**
	 * 拼接目录下的路径，并确认其位于该目录之内
	 * 
	 * @param baseDir
	 *            目录
	 * @param name
	 *            目录下的相对名称
	 * @return 拼接后的路径
	 */
	public static String pathInside(String baseDir, String name) throws IOException {
		// Both sides are canonicalised so that ".." segments and links are resolved before
		// comparing. For example, baseDir "/data/update/" with name "../etc" resolves to
		// "/data/etc" and is rejected.
		String basePath = new File(baseDir).getCanonicalPath();
		// baseDir and name are joined by plain concatenation, so baseDir must already end with a
		// separator. For example, "/data/update" + "app" gives "/data/updateapp", which falls
		// outside the prefix and throws.
		String path = new File(baseDir + name).getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/update2" from passing as inside
		// "/data/update".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.startsWith(prefix)) {
			throw new IOException("路径超出目录范围:" + name);
		}
		// The result is the raw concatenation, not the canonical form that was checked.
		return baseDir + name;
	}

	/**
	 * 安装应用
	 * 
	 * @param appId
	 *            应用编码
	 * @param downPath
	 *            下载的安装包路径
	 */
	public static void installApp(String appId, String downPath) {
		try {
			// The "_dir" suffix keeps this staging folder apart from the one used by
			// installAppPatch, which is named by the bare appId.
			String unzipPath = pathInside(ResourceManager.getUpdateDir(), appId + "_dir");
			// Both paths are checked before anything is unzipped or deleted, so a rejected appId
			// leaves the disk untouched.
			String instInstAppPath = pathInside(ResourceManager.getInstAppDir(), appId);
			// 解压安装包、压包到指定路径
			ZipUtil.unzip(downPath, unzipPath);
			// 删除压缩包
			FileUtil.deleteFile(downPath);
			// 删除原来的应用
			FileUtil.deleteFile(instInstAppPath);
			// 移动文件到应用目录
			FileUtil.copyFile(unzipPath, instInstAppPath);
			// 删除解压路径中的文件
			FileUtil.deleteFile(unzipPath);
			// 重新初始化应用信息
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId);
			appConfig.setUpdateTime(DateUtil.getSysTime()); // 设置升级时间
			ConfigManager.saveAppConfig(appConfig); // 保存

		} catch (Exception e) {
			// Every failure, including a rejected path, surfaces as one EmpException that carries
			// the appId and the cause.
			throw new EmpException("", "应用更新失败appId:" + appId, e);
		}
	}

	/**
	 * 安装某路径上的安装包，即安装的静态资源压缩包
	 * 
	 * @param filePath
	 *            安装包路径
	 * @return 是否安装成功
	 */
	public static boolean installApp(String filePath) {
		boolean result = true;
		InputStream is = null;
		try {
			is = ZipUtil.getStreamFromZipFile(filePath,
					"config/appConfig.xml");
			// The appId comes from the package's own config, not from the caller.
			AppConfig appConfig = (AppConfig) ConfigUtil.parse(is, AppConfig.class);
			String appId = appConfig.getAppId();
			installApp(appId, filePath);
		} catch (ZipException e) {
			// A damaged zip ends here with false instead of an exception.
			result = false;
			Log.e("appUpdate", "非法的安装包！");
		} catch (Exception e) {
			// This also catches the EmpException thrown by the two-argument installApp, so every
			// failure becomes a false return with the same log line.
			result = false;
			Log.e("appUpdate", "非法的安装包！");
		} finally {
			// The entry stream is closed on both success and failure; a close error is only
			// printed.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}

	/**
	 * 安装应用补丁包
	 * 
	 * @param appId
	 *            应用编码
	 * @param downPath
	 *            下载的补丁包路径
	 */
	public static void installAppPatch(String appId, String downPath) {
		try {
			String unzipPath = pathInside(ResourceManager.getUpdateDir(), appId);
			// The old install is not deleted first, so files in the patch overwrite matching files
			// and all other files remain.
			String instInstAppPath = pathInside(ResourceManager.getInstAppDir(), appId);
			// 解压安装包、压包到指定路径
			ZipUtil.unzip(downPath, unzipPath);
			// 删除压缩包
			FileUtil.deleteFile(downPath);
						
			// 移动文件到应用目录
			FileUtil.copyFile(unzipPath, instInstAppPath);
			// 删除解压路径中的文件
			FileUtil.deleteFile(unzipPath);
			// 重新初始化应用信息
			AppConfig appConfig = ConfigManager.reloadAppConfig(appId);
			appConfig.setPatchUpdateTime(DateUtil.getSysTime()); // 设置补丁包升级时间
			ConfigManager.saveAppConfig(appConfig); // 保存

		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

}
