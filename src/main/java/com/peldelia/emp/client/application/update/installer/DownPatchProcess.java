/*
 * Receives callbacks from a patch-package download and reports them to a ProgressListener. While
 * loading, it reports step 2. On success, it reports step 3, installs the patch through
 * Install.patch, and then signals that this app's update has finished through onComplete and
 * INIT_MESSAGE_UPDATE_SINGLE_COMPLETED.
 */
package com.peldelia.emp.client.application.update.installer;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.io.File;

/**
 * 下载补丁包过程
 *
 */
public class DownPatchProcess implements DownFileProcess {

	private ProgressListener listener ;
	private JSONObject appInfo ;
	private BaseActivity context;
	
	public DownPatchProcess(BaseActivity context, JSONObject appInfo , ProgressListener listener){
		this.listener = listener ;
		this.appInfo = appInfo ;
		this.context = context;
	}
	
	@Override
	public void loading(int percent, int fileSize) {
		// The message carries the raw percent and fileSize values, for example "…:40/1024".
		listener.pushProcess(2,"正在下载补丁程序:"+percent+"/"+fileSize,null) ;
	}

	@Override
	public void onFailure(int statusCode, String msg) {
		// The HTTP-style status code is turned into a string and passed as the error code.
		listener.pushFailure(""+statusCode,msg,null) ;
	}

	@Override
	public void onSuccess(File file) {
		try{
			listener.pushProcess(3,"补丁程序下载完毕",null) ;
			Install.patch(context, appInfo, listener);
			// onComplete and the single-app message are sent only after the install returns
			// without an exception.
			listener.onComplete(null) ;
			listener.sendAndroidMsg(Constants.INIT_MESSAGE_UPDATE_SINGLE_COMPLETED);
		}catch(EmpException e){
			// An EmpException has its own message shown; any other error falls back to a generic
			// message. In both cases, no completion message is sent.
			listener.pushFailure(e.getMessage(), null) ;
			Log.e(e.getErrCode(), e.getMessage(), e.getCause());
		}catch(Exception e){
			listener.pushFailure( "应用更新失败", null) ;
			Log.e("DownVersionProcess", "应用更新失败", e);
		}
	}

}
