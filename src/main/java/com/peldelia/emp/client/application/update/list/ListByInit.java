/*
 * Steps through a list of apps, one app for each call to run, for the update at initialisation.
 * Each run advances index. It then either starts the version download for that app through
 * Updater.downVersion or, once past the end, sends INIT_MESSAGE_UPDATE_ALL_COMPLETED. The apps,
 * context and listener must be set through the setters before the first run.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.util.List;

public class ListByInit implements Runnable {

	private BaseActivity context ;
	private ProgressListener listener ;
	private List<JSONObject> apps ;
	/**
	 * Starting at -1 makes the first run handle element 0. For example, with 2 apps, runs see
	 * index 0, 1 and 2, and the third run sends the all-completed message.
	 */
	private int index = -1 ;

	@Override
	public void run() {
		try{
			// The index is advanced before the check, so a run that fails still moves past its
			// app.
			index ++ ;
			// Once index passes the last app, INIT_MESSAGE_UPDATE_ALL_COMPLETED signals that all apps
			// are done; an empty list sends it on the first run.
			if(index == this.apps.size()){
				//全部应用都下载安装完毕
				listener.sendAndroidMsg(Constants.INIT_MESSAGE_UPDATE_ALL_COMPLETED);
			}else{
				// This only starts the download. The next app is handled only when run is called
				// again.
				Updater.downVersion(context, apps.get(index), this.listener);
			}
		}catch(EmpException e){
			// A failure is reported to the listener, but the all-completed message is not sent
			// from this run.
			listener.pushFailure(e.getMessage(), null) ;
			Log.e(e.getErrCode(), e.getMessage(), e.getCause());
		}catch(Exception e){
			listener.pushFailure( "应用更新失败", null) ;
			Log.e("", "应用更新失败", e);
		}
		
	}

	/**
	 * @return the apps
	 */
	public List<JSONObject> getApps() {
		return apps;
	}

	/**
	 * @return the context
	 */
	public BaseActivity getContext() {
		return context;
	}

	/**
	 * @return the listener
	 */
	public ProgressListener getListener() {
		return listener;
	}
	
	public void setApps(List<JSONObject> apps) {
		this.apps = apps;
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

}
