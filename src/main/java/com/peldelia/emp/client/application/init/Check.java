/*
 * Runs the first start-up stage: copies the bundled directory template into the install root,
 * initializes ConfigManager, then extracts each archive under systemTemplate/apps to a temporary
 * zip, reads its appId from config/appConfig.xml and installs it through Install.version. Progress
 * is reported only through the listener's Android messages: an error message if the template copy
 * or the app listing fails, otherwise the self-check-completed message that lets InitHandler move
 * on to the channel stage.
 */
package com.peldelia.emp.client.application.init;

import com.peldelia.emp.client.application.update.installer.Install;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ConfigUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * 自检启动<br/>
 * <br/>
 */
public class Check {

	public void selfCheck(ProgressListener listener) {
		if (FileUtil.isFileExist(ResourceManager.getInstAppDir())) {
		}

		// copy系统模板到数据空间
		try {
			// A failure here stops the check with an error message before any app is installed.
			Assets.assetsToDataSpace(listener.getContext(),
					"systemTemplate/template",
					ResourceManager.getInstallRootPath());
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：拷贝目录模板错误", e);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
			return;
		}

		ConfigManager.init();
		try {

			String[] initAppList = listener.getContext().getAssets()
					.list("systemTemplate/apps");

			for (int i = 0; i < initAppList.length; i++) {
				String string = initAppList[i];
				// The temporary name comes from the loop index, so the third entry becomes the
				// update directory followed by 2.zip, whatever the asset is called.
				String tempFilePath = ResourceManager.getUpdateDir() + i
						+ ".zip";
				Assets.assetsToDataSpace(
						listener.getContext(),
						"systemTemplate/apps" + File.separator + string,
						tempFilePath);
				InputStream temp = null;
				String appId = null;
				try {
					// Failures are isolated per app: a non-zip entry is skipped silently, any
					// other exception is logged with the index and appId, and the loop goes on to
					// the next entry.
					temp = ZipUtil.getStreamFromZipFile(tempFilePath,
							"config/appConfig.xml");
					AppConfig appConfig = (AppConfig) ConfigUtil.parse(temp,
							AppConfig.class);
					appId = appConfig.getAppId();
					Log.d("selfCheck", "启动自检错误：安装初始应用[" + i + "]" + appId);
					Install.version(appId, tempFilePath, listener);
					Log.d("selfCheck", "启动自检错误：安装初始应用[" + i + "]" + appId + "完成");
				} catch (ZipException e) {
					// 非zip压缩文件，忽略
				} catch (Exception ex) {
					Log.e("selfCheck", "启动自检错误：安装初始应用错误[" + i + "]" + appId,
							ex);
				} finally {
					if (temp != null) {
						temp.close();
					}
					// The temporary zip is removed after each entry, whether or not its install
					// succeeded.
					FileUtil.deleteFile(tempFilePath);
				}
			}

			// ConfigManager is initialized again once the installs have run, so it works on the
			// state they left.
			ConfigManager.init();
		} catch (IOException e) {
			Log.e("selfCheck", "启动自检错误：安装初始应用错误", e);
			listener.sendAndroidMsg(Constants.HANDLE_MESSAGE_ERROR);
			return;
		}
		listener.sendAndroidMsg(Constants.INIT_MESSAGE_SELF_CHECK_COMPLETED);
	}

}
