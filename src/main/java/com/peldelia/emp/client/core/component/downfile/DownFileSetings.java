package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.manager.ResourceManager;

/**
 * 文件下载设置
 */
public class DownFileSetings {

	/**
	 * 系统下载目录。Read once when this class is first used, which is after App.onCreate has run
	 * ResourceManager.init; before that the directory is still null.
	 */
	public static String DONW_FILE_DIR = ResourceManager.getDownLoadDir();
}
