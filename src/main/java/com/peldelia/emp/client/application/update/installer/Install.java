/*
 * Installs downloaded version and patch packages for one app described by a JSON appInfo. The
 * "appId" value is combined with the "version" or "patch" value to locate the downloaded zip in
 * the update directory. Each path is checked by pathInside. The zip is unzipped into staging,
 * copied into the install directory and removed, and then the app config timestamp is saved.
 * Progress steps are reported as 1 to 2 for a version and 3 to 4 for a patch. Every error is
 * rethrown as EmpException.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;

public class Install {
	
	/**
	 * 拼接目录下的路径，并确认其位于该目录之内
	 * @param baseDir 目录
	 * @param name 目录下的相对名称
	 * @return 拼接后的路径
	 * @throws IOException 路径不在目录之内
	 */
	private static String pathInside(String baseDir, String name) throws IOException {
		// The check matches AppInstallManager.pathInside: canonical comparison against the base
		// directory followed by a separator, with the uncanonicalised concatenation returned.
		String basePath = new File(baseDir).getCanonicalPath();
		String path = new File(baseDir + name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.startsWith(prefix)) {
			throw new IOException("路径超出目录范围:" + name);
		}
		return baseDir + name;
	}
	
	
	/**
	 * 安装补丁
	 * @param context
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void patch(BaseActivity context, JSONObject appInfo ,
			ProgressListener listener) throws EmpException {
		try {
			listener.pushProcess(3, "正在安装补丁",
					null);
			// The zip's file name is appId followed by the "patch" value. For example, appId "crm"
			// and patch "_p2.zip" give updateDir + "crm_p2.zip".
			String appId = appInfo.getString("appId");
			// The config is read before the files change and is not reloaded afterwards. Only its
			// patch timestamp is updated.
			AppConfig appConfig = ConfigManager.getAppConfig(appId);
			String updateDir = ResourceManager.getUpdateDir();
			// 更新文件在临时目录中的路径
			String filePath = pathInside(updateDir,
					appId
					+ appInfo.getString("patch"));
			
			// Patch staging uses the bare appId, while version staging uses appId + "_dir".
			String unzipPath = pathInside(updateDir, appId);
			// 解压安装包、压包到指定路径
			ZipUtil.unzip(filePath, unzipPath);
			
			// 删除压缩包
			FileUtil.deleteFile(filePath);
						
			// 移动文件到应用目录
			String instInstAppPath = pathInside(ResourceManager.getInstAppDir(), appId);
			// Without a prior delete, the patch contents are merged over the current install.
			FileUtil.copyFile(unzipPath, instInstAppPath);
			
			// 删除解压路径中的文件
			FileUtil.deleteFile(unzipPath);
			
			appConfig.setPatchUpdateTime(DateUtil.getSysTime()); // 设置补丁包升级时间
			ConfigManager.saveAppConfig(appConfig); // 保存
			//回调
			listener.pushProcess(4, "安装补丁完成", null);
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}
	
	/**
	 * 安装版本
	 * @param context
	 * @param appInfo
	 * @param listener
	 * @throws EmpException
	 */
	public static void version(BaseActivity context, JSONObject appInfo ,
			ProgressListener listener) throws EmpException {
		try {
			// Step 1 is reported before any path check, so a failure that follows still leaves
			// step 1 as the last progress shown.
			listener.pushProcess(1, "正在安装应用",
					null);
			String appId = appInfo.getString("appId");
			// 更新文件在临时目录中的路径
			String filePath = pathInside(ResourceManager.getUpdateDir(),
					appId
					+ appInfo.getString("version"));
			// The two-argument overload builds the zip path from appInfo. This overload does the
			// actual replace-and-reload and ignores its listener.
			version(appId, filePath, listener);
			//回调
			listener.pushProcess(2, "安装应用完成", null);
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

	/**
	 * 安装应用
	 * @param appId
	 * @param downPath
	 * @param listener
	 * @throws EmpException
	 */
	public static void version(String appId, String downPath, ProgressListener listener) throws EmpException {
		try {
			// Both paths are validated before unzipping, so a bad appId fails before any file is
			// touched.
			String unzipPath = pathInside(ResourceManager.getUpdateDir(), appId + "_dir");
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
			// The config is reloaded after the copy, so it reflects the newly installed files
			// before the update time is set.
			appConfig.setUpdateTime(DateUtil.getSysTime()); // 设置升级时间
			ConfigManager.saveAppConfig(appConfig); // 保存
		} catch (Exception e) {
			throw new EmpException("", "应用更新失败", e);
		}
	}

}
