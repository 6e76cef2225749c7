/*
 * Drives per-app updates that report progress through a ProgressListener, using fastjson objects.
 * getUpdateAppList posts the installed apps' versions to /mobile/appList through Channel and hands
 * the reply to an AppListProcessor; downVersion and downPatch are the per-app steps, each gated by
 * canUpdate. downVersion sets a scaled total of 4 and either starts a version download handled by
 * DownVersionProcess or falls through to downPatch, which starts a patch download handled by
 * DownPatchProcess or reports completion. Progress steps 0, 2 and 4 mark version download, patch
 * download and completion.
 */
package com.peldelia.emp.client.application.update;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.application.update.installer.DownPatchProcess;
import com.peldelia.emp.client.application.update.installer.DownVersionProcess;
import com.peldelia.emp.client.application.update.list.AppListProcessor;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.component.progress.ListenerResponser;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.Channel;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.util.Iterator;

public class Updater {
	
	/**
	 * 判断是否可以进行更新
	 * @param appInfo
	 * @throws JSONException 
	 */
	private static boolean canUpdate(JSONObject appInfo) throws JSONException {
		// Allowed by default; blocked only when a client version is configured and the comparator
		// returns exactly 1 for (clientLowestVersion, clientversion).
		boolean canUpdate=true;
		String clientLowestVersion=appInfo.getString("clientLowestVersion");
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		if(clientConfig!=null){
			String clientversion = clientConfig.getClientversion();
			if(!Tools.isStrEmpty(clientversion)){
				VersionStringComparator versionStringComparator=new VersionStringComparator();
				if(1==versionStringComparator.compare(clientLowestVersion, clientversion)){
					canUpdate=false;
				}
			}
		}
		return canUpdate;
	}
	/**
	 * 下载补丁
	 * @param activity
	 * @param appInfo
	 * @param progressListener
	 */
	public static void downPatch(BaseActivity activity, JSONObject appInfo,ProgressListener progressListener) throws EmpException {
		try{
			if(canUpdate(appInfo)){
				final String patchUrl = appInfo.getString("patchUrl");
				final String appId=appInfo.getString("appId");
				if(!Tools.isStrEmpty(patchUrl)){
					// Step 2 of the total of 4 set in downVersion; downPatch never sets the total
					// or scale itself, so called on its own it reports against whatever the
					// listener already holds.
					progressListener.pushProcess(2,"正在下载补丁程序",null);
					String updateDir=ResourceManager.getUpdateDir();
					FileUtil.creatDir(updateDir);
					final String filePath=AppInstallManager.pathInside(updateDir,appId+appInfo.getString("patch"));
					
					// Install and further progress are left to DownPatchProcess, which receives
					// the same appInfo and listener.
					new DownFile(activity,patchUrl,filePath, new DownPatchProcess(activity, appInfo, progressListener)).start();
				}else{
					// No patch means this app is done: step 4 and the single-completed message are
					// sent here instead of after a download.
					progressListener.pushProcess(4,"应用更新完成",null);
					progressListener.sendAndroidMsg(Constants.INIT_MESSAGE_UPDATE_SINGLE_COMPLETED);
				}
			}else{
				// A blocked app fails through the listener rather than by throwing.
				progressListener.pushFailure("当前应用安装需要更新客户端版本，请升级最新的客户端程序。",null);
			}
		}catch(Exception e){
			// Any exception, including JSON access or directory creation, is rethrown as
			// EmpException with an empty code.
			throw new EmpException("","应用更新失败",e);
		}
		
		
	}
	/**
	 * 下载版本
	 * @param activity
	 * @param appInfo
	 * @param progressListener
	 */
	public static void downVersion(BaseActivity activity, JSONObject appInfo,ProgressListener progressListener) throws EmpException {
		try{
			if(canUpdate(appInfo)){
				// Scale and total are set before the URL check, so the patch-only path through
				// downPatch also reports against 4 steps.
				progressListener.setScale(true);
				progressListener.setTotal(4);
				String versionUrl = appInfo.getString("versionUrl");
				if(!Tools.isStrEmpty(versionUrl)){
					progressListener.pushProcess(0,"正在下载版本程序",null);
					String updateDir=ResourceManager.getUpdateDir();
					FileUtil.creatDir(updateDir);
					final String filePath=AppInstallManager.pathInside(updateDir,appInfo.getString("appId")+appInfo.getString("version"));

					new DownFile(activity,versionUrl,filePath, new DownVersionProcess(activity, appInfo, progressListener)).start();
				}else{
					// An empty versionUrl goes straight to the patch step within the same call.
					downPatch(activity,appInfo,progressListener);
						
				}
			}else{
				progressListener.pushFailure("当前应用安装需要更新客户端版本，请升级最新的客户端程序。",null);
			}
		}catch(Exception e){
			throw new EmpException("","应用更新失败",e);
		}
	}

	
	/**
	 * 获取更新列表
	 */
	public static void getUpdateAppList(ProgressListener progressListener,Constants.UPDATE_TIGGER tigger) {
		BaseActivity context = progressListener.getContext();
		//setup initListener
		if(Constants.UPDATE_TIGGER.INIT.equals(tigger)){
			// Only the INIT trigger installs this responser, which just logs; index starts at 1
			// and rises once per completion, so the third completion logs 3.
			progressListener.setResponser(new ListenerResponser(progressListener){
				int index=1;
				@Override
				public void onComplete(Object data) {
					Log.d("InitListener","第"+index+"更新完成");
					index++;
				}
				@Override
				public void onFailure(Object data) {
					Log.e("InitListener",progressListener.getErrCode()+":"+progressListener.getInfo());
				}
				@Override
				public void onProcess(Object data) {
					Log.d("getUpdateAppList",progressListener.getInfo());
				}
			});
		}else if(Constants.UPDATE_TIGGER.PORTAL.equals(tigger)){
			// 门户触发时不设置响应器
		}
		try{
			// 获得所有应用
			Iterator<AppConfig> iterator = ConfigManager.getAppConfigs()
					.values().iterator();
			// Same payload as the direct HTTP list request: one entry per configured app with
			// version, patch and update times, wrapped with funcId getUpdateAppList.
			JSONArray jsonArray = new JSONArray();
			while (iterator.hasNext()) {
				JSONObject jsonObject = new JSONObject();
				AppConfig appConfig = iterator.next();
				jsonObject.put("appId", appConfig.getAppId());
				jsonObject.put("version", appConfig.getAppVersion());
				jsonObject.put("patch", appConfig.getPatchVersion());
				jsonObject.put("updateTime", appConfig.getUpdateTime());
				jsonObject.put("patchUpdateTime",
						appConfig.getPatchUpdateTime());
				jsonArray.add(jsonObject);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("funcId", "getUpdateAppList");
			jsonObject.put("clientApps", jsonArray);
			PostParams post=PostParams.create();
			post.addParams("data", JsonUtil.toOneLineString(jsonObject));
			// The reply goes to AppListProcessor together with the trigger; this method returns no
			// result itself.
			Channel.appPost("/mobile/appList", post, context,new AppListProcessor(tigger, context, progressListener));
		} catch (JSONException e) {
			// Failures are reported through the listener, with 9998 for JSON errors and 9999 for
			// anything else, such as a missing app config map.
			progressListener.pushFailure("9998", "报文处理错误", null);
		} catch (Throwable e) {
			progressListener.pushFailure("9999", "系统处理异常", null);
		}
	}
	
	
}
