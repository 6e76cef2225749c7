package com.peldelia.emp.client.core.component.downfile;

import java.io.File;

/**
 * 文件下载过程回调，由DownFileManagerBridge.FileReceiptBroadCast按DownFileService的广播调用
 */
public interface DownFileProcess {

	/**
	 * 下载中(广播码103)
	 */
	public void loading(int currentSize, int totalSize);

	/**
	 * 下载完成(广播码104)
	 */
	public void onSuccess(File file);

	/**
	 * 下载失败(广播码105)或已在下载(100)
	 */
	public void onFailure(int code, String msg);
}
