/*
 * Describes one download task: a remote url, a local destination path (held in fileName, which the
 * service uses as the target file), and a DownFileProcess callback bound to an activity. start,
 * stop and reStart each fetch the shared DownFileManagerBridge and hand it this object; the bridge
 * reports progress back through whatever callback this object holds.
 */
package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.core.BaseActivity;

public class DownFile {
	private BaseActivity context;
	private String fileName;
	private DownFileProcess process;
	private String url;
	private DownFileManagerBridge manger;

	public DownFile(BaseActivity context, String url, final String fileName,
			DownFileProcess process) {

		this.context=context;
		this.process=process;
		this.url=url;
		this.fileName=fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public DownFileProcess getProcess() {
		return process;
	}

	public String getUrl() {
		return url;
	}

	public void reStart() {
		manger=DownFileManagerBridge.getInstance(context);
		manger.restart(this);
		
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setProcess(DownFileProcess process) {
		this.process = process;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void start() {
		manger=DownFileManagerBridge.getInstance(context);
		manger.start(this);
	}

	/**
	 * The callback is swapped before the bridge stores this object, so every later broadcast for
	 * this path reaches the new callback.
	 */
	public void start(DownFileProcess process) {
		manger=DownFileManagerBridge.getInstance(context);
		this.process=process;
		manger.start(this);
	}

	public void stop() {
		manger=DownFileManagerBridge.getInstance(context);
		manger.stop(this);
		
	}

}
