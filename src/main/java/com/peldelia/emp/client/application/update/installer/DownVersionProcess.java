/*
 * Receives callbacks from a version-package download. It reports step 0 while loading and step 1
 * when the download finishes. On success, it installs the version through Install.version and then
 * starts the patch download through Updater.downPatch with the same appInfo and listener. This
 * success path calls neither onComplete nor sendAndroidMsg.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.io.File;

/**
 * 下载版本包后处理过程
 *
 */
public class DownVersionProcess implements DownFileProcess {

	private ProgressListener listener ;
	private JSONObject appInfo ;
	private BaseActivity context;
	
	public DownVersionProcess(BaseActivity context, JSONObject appInfo , ProgressListener listener){
		this.listener = listener ;
		this.appInfo = appInfo ;
		this.context = context;
	}
	
	@Override
	public void loading(int percent, int fileSize) {
		listener.pushProcess(0,"正在下载版本程序:"+percent+"/"+fileSize,null) ;
	}

	@Override
	public void onFailure(int statusCode, String msg) {
		listener.pushFailure(""+statusCode,msg,null) ;
	}

	
	@Override
	public void onSuccess(File file) {
		try{
			listener.pushProcess(1,"版本程序下载完毕",null) ;
			// The install runs before the patch download starts. If the install throws, the patch
			// download is never started.
			Install.version(context, appInfo, listener);
			Updater.downPatch(context, appInfo, listener);
		}catch(EmpException e){
			// Both catch branches report the failure to the listener and log it, so the update
			// chain stops for this app.
			listener.pushFailure(e.getMessage(), null) ;
			Log.e(e.getErrCode(), e.getMessage(), e.getCause());
		}catch(Exception e){
			listener.pushFailure( "应用更新失败", null) ;
			Log.e("DownVersionProcess", "应用更新失败", e);
		}
	}

}
