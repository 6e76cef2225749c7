/*
 * Handles the server's reply listing the client apps that need updating. The reply body is parsed
 * as UTF-8 JSON. When "success" is false, errCode and errMsg go to the listener. When "clientApps"
 * is missing or empty, the method only logs. Otherwise the apps are copied into a list and passed
 * on according to the trigger. At INIT, a ListByInit runner is registered on the listener and
 * posted to its Android handler to work through the apps one at a time. Any other trigger hands
 * the list to ListByPortal.
 */
package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.security.ChannelResultProcessor;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AppListProcessor extends ChannelResultProcessor{

	private BaseActivity context ;
	private ProgressListener listener ;
	private Constants.UPDATE_TIGGER trigger ;
	
	/**
	 * 后台检查升级，或Portal显示升级。请求最新的应用列表结果处理
	 * @param trigger 触发方式
	 * @param context 上一层入口中的activity
	 * @param listener Progress监听
	 */
	public AppListProcessor(Constants.UPDATE_TIGGER trigger ,BaseActivity context ,ProgressListener listener){
		super(listener);
		this.trigger = trigger ;
		this.context = context ;
		this.listener = listener ;
	}
	
	@Override
	public void callbackChannelResult() throws Exception {
		try{
			JSONObject data = JSONObject.parseObject(this.result.getDataString("UTF8"));
			boolean success = JsonUtil.getBoolean(data, "success") ;
			// A failed reply stops here, before the app list is read.
			if(!success){
				listener.pushFailure(JsonUtil.getJsonString(data, "errCode"), JsonUtil.getJsonString(data, "errMsg"), null) ;
				return ;
			}
			
			JSONArray apps = data.getJSONArray("clientApps") ;
			// With no apps, nothing is sent to the listener at all, not even a completion message.
			if(apps == null || apps.size() == 0){
				//无应用需要更新，不做任何处理
				Log.d("AppListProcessor", "无应用更新") ;
				return ;
			}
			List<JSONObject> clientApps = new ArrayList<JSONObject>() ;
			for(int i=0;i<apps.size();i++){
				clientApps.add(apps.getJSONObject(i)) ;
			}
			
			if(Constants.UPDATE_TIGGER.INIT.equals(trigger)){
				ListByInit initTrigger = new ListByInit();
				initTrigger.setApps(clientApps);
				initTrigger.setContext(this.context);
				initTrigger.setListener(listener);
				//执行下载、更新等操作
				listener.setRunner(initTrigger) ;
				// Posting runs the first step on the handler's thread. Each later step depends on
				// the runner registered through setRunner being run again.
				listener.getAndroiHandler().post(initTrigger) ;
			}else{
				ListByPortal listByPortalTrigger = new ListByPortal() ;
				listByPortalTrigger.process(clientApps, context, listener);
			}
		}catch(Exception e){
			// Errors are logged only. The listener gets no failure message, and the exception is
			// not rethrown despite the throws clause.
			Log.e("AppListProcessor", "处理应用列表结果错误", e);
		}
	}

	public Constants.UPDATE_TIGGER getTrigger() {
		return trigger;
	}

	public void setTrigger(Constants.UPDATE_TIGGER trigger) {
		this.trigger = trigger;
	}

}
