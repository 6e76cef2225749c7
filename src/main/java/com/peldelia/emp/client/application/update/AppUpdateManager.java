package com.peldelia.emp.client.application.update;

import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {
	
	/**
	 * 判断是否可以进行更新
	 * @param appInfo
	 * @throws JSONException 
	 */
	private static boolean canUpdate(JSONObject appInfo) throws JSONException {
		// Defaults to allowed, so a missing client config or an empty client version never blocks
		// an update; only a comparator result of exactly 1 for (clientLowestVersion,
		// clientversion) blocks it.
		boolean canUpdate=true;
		// getString throws JSONException when the key is absent, so an entry without
		// clientLowestVersion fails here and doUpdate logs it as a failed app.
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
	 * 更新应用
	 * @param nativeInit
	 */
	public static void doUpdate(NativeInit nativeInit) {
		String json=getUpdateAppList();
		// A failed request (null) or an empty reply ends the run quietly, with nothing logged.
		if(json == null || "".equals(json)){
			return;
		}
		JSONArray applist;
		try {
			// The reply must be an object holding a clientApps array; any other shape ends the
			// whole run after one log line.
			applist=new JSONObject(json).getJSONArray("clientApps");
		} catch (JSONException e1) {
			Log.e("updateApp","更新应用发生错误");
			return;
		}
		int length=applist.length();
		for(int i=0;i<length;i++){
			JSONObject appInfo=null;
			try {
				appInfo = applist.getJSONObject(i);
			} catch (JSONException e1) {
				Log.e("updateApp","解析应用更新列表发生错误");
				// A malformed entry is skipped so the remaining apps are still processed.
				continue;
			}
			try {
				if(!canUpdate(appInfo)){
					continue;
				}
				// Version first, then patch, for the same entry; each acts only when its URL field
				// is non-empty, and a missing versionUrl key throws here so the patch step is
				// skipped for that app.
				updateAppVersion(appInfo,nativeInit);
				updateAppPatch(appInfo,nativeInit);
			} catch (Throwable e) {
				// The appId lookup is guarded again because the failure may come from an entry
				// with no appId, in which case nothing is logged.
				try {
					Log.e("updateApp","更新应用失败，应用ID:"+appInfo.getString("appId"));
				} catch (JSONException e1) {
				}
			}
			
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param outFile
	 * @throws IOException
	 */
	public static void downFile(String url, File outFile) throws IOException {
		// Blocks the calling thread until the whole body is written; commons-io creates missing
		// parent directories and overwrites an existing file.
		FileUtils.copyURLToFile(new URL(url), outFile);
	}

	/**
	 * 获取更新列表
	 */
	public static String getUpdateAppList() {
				
		String rv=null;
		try {
			// 获得所有应用
			Iterator<AppConfig> iterator = ConfigManager.getAppConfigs()
					.values().iterator();
			// One entry per configured app with appId, version, patch and both update times; an
			// empty config map sends an empty clientApps array.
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
				jsonArray.put(jsonObject);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("funcId", "getUpdateAppList");
			jsonObject.put("clientApps", jsonArray);
			PostParams post=PostParams.create();
			post.addParams("data", JsonUtil.toOneLineString(jsonObject));
			// The request body is the form field data=<one-line JSON>, built by plain
			// concatenation and posted to the configured app URL plus /mobile/appList.
			String jsonpost = "data=" + JsonUtil.toOneLineString(jsonObject);
			IHttpClient client = HttpClientFactory.getHttpClient();
			client.setRequestURL(ConfigManager.getClientConfig().getAppUrl()
					+ "/mobile/appList");
			client.send(jsonpost, "UTF8");
			// The reply is decoded as UTF-8 and returned unparsed; callers extract clientApps
			// themselves.
			String json = client.getOutputStream().toString("utf-8");
			Log.d("httpClient","recived:" + json);
			rv=json;
		} catch (JSONException e) {
			// Every failure, including a missing client config, yields null, which callers treat
			// like an empty reply.
			rv=null;
		} catch (Throwable e) {
			e.printStackTrace();
			rv=null;
		}
		return rv;
	}
	
	/**
	 * Asks /mobile/clientUpdate about the client itself, sending only type android, and returns
	 * the raw UTF-8 reply or null on any failure; nothing here parses or acts on it.
	 */
	public static String getUpdateClient() {
		
		String rv=null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "android");
			PostParams post=PostParams.create();
			post.addParams("data", JsonUtil.toOneLineString(jsonObject));
			String jsonpost = "data=" + JsonUtil.toOneLineString(jsonObject);
			IHttpClient client = HttpClientFactory.getHttpClient();
			client.setRequestURL(ConfigManager.getClientConfig().getAppUrl()
					+ "/mobile/clientUpdate");
			client.send(jsonpost, "UTF8");
			String json = client.getOutputStream().toString("utf-8");
			Log.d("httpClient","recived:" + json);
			rv=json;
		} catch (JSONException e) {
			rv=null;
		} catch (Throwable e) {
			e.printStackTrace();
			rv=null;
		}
		return rv;
	}
	
	/**
	 * Returns the server's clientApps without applying canUpdate: an empty array when the request
	 * fails or the reply is empty, but null when the reply is not an object holding clientApps, so
	 * callers must handle both.
	 */
	public static JSONArray hasUpdatableApp(){
		JSONArray applist = null;
		String json=getUpdateAppList();
		if(json == null || "".equals(json)){
			applist=new JSONArray();
		}else{

			try {
				applist=new JSONObject(json).getJSONArray("clientApps");
			} catch (JSONException e1) {
				Log.d("updateApp","更新应用发生错误");
			}
		}
		return applist;
	}
	/**
	 * 更新补丁
	 * @param appInfo
	 * @param nativeInit 
	 * @throws Throwable
	 */
	public static void updateAppPatch(final JSONObject appInfo, final NativeInit nativeInit) throws Throwable {
		// Both keys are required even when no patch is offered, since getString throws on an
		// absent key.
		final String patchUrl = appInfo.getString("patchUrl");
		final String appId=appInfo.getString("appId");
		if(!Tools.isStrEmpty(patchUrl)){
			String updateDir=ResourceManager.getUpdateDir();
			FileUtil.creatDir(updateDir);
			// The file name is appId concatenated with the patch value, e.g. appId demo and patch
			// 3 give demo3, resolved by pathInside against the update directory.
			final String filePath=AppInstallManager.pathInside(updateDir,appId+appInfo.getString("patch"));
			if(patchUrl.startsWith("http://")){
			// 下载此应用的补丁
				try {
					Log.d("updateApp","保存补丁文件:"+filePath);
					downFile(patchUrl, new File(filePath));
					Log.d("updateApp","保存补丁文件成功");
					AppInstallManager.installAppPatch(appInfo.getString("appId"), filePath);
					// The inline path reports with an empty-string argument, while the DownFile
					// path passes the downloaded file's name.
					EventManager.callBack(nativeInit.getContext(), nativeInit.getModelId()+"onSuccess", "");
				} catch (Throwable e) {
					// Download, install and callback errors are logged and swallowed, so doUpdate
					// moves on to the next app.
					Log.e("updateApp","下载文件"+patchUrl+"发生错误",e);
					
				}
			}else{
				new DownFile(nativeInit.getContext(),patchUrl,filePath, new DownFileProcess(){

					@Override
					public void loading(int contentLength, int downBytes) {
						Log4j.debug("正在下载："+contentLength+" "+downBytes);
					}

					@Override
					public void onSuccess(File downFile) {
						Log.d("updateApp","保存应用文件成功");
						try {
							// Installs from filePath rather than downFile; if appId can't be read
							// the stack trace is printed and the success callback still fires.
							AppInstallManager.installAppPatch(appInfo.getString("appId"), filePath);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						EventManager.callBack(nativeInit.getContext(), nativeInit.getModelId()+"onSuccess", EventManager.getArgs(downFile.getName()));
					}

					@Override
					public void onFailure(int errcode, String message) {
						// Failure is only logged; no callback reaches nativeInit.
						Log.d("updateApp","下载文件"+patchUrl+"发生错误"+message);
					}
					
				}).start();
			}
		}
	}
	/**
	 * 更新版本
	 * @param appInfo
	 * @param nativeInit 
	 * @throws Throwable
	 */
	public static void updateAppVersion(final JSONObject appInfo, final NativeInit nativeInit) throws Throwable {
		String versionUrl = appInfo.getString("versionUrl");
		if(!Tools.isStrEmpty(versionUrl)){
			String updateDir=ResourceManager.getUpdateDir();
			FileUtil.creatDir(updateDir);
			// Named by appId concatenated with the version value, mirroring the patch naming in
			// updateAppPatch.
			final String filePath=AppInstallManager.pathInside(updateDir,appInfo.getString("appId")+appInfo.getString("version"));

			if(versionUrl.startsWith("http://")){
				// 下载此应用的最新版
				try {
					Log.d("updateApp","保存应用文件:"+filePath);
					downFile(versionUrl, new File(filePath));
					Log.d("updateApp","保存应用文件成功");
					AppInstallManager.installApp(appInfo.getString("appId"), filePath);
					// The inline version path passes "[]" as the callback argument, unlike the
					// empty string the inline patch path sends.
					EventManager.callBack(nativeInit.getContext(), nativeInit.getModelId()+"onSuccess", "[]");
				} catch (Throwable e) {
					// Swallowed so doUpdate still runs updateAppPatch for the same app.
					Log.e("updateApp","下载文件"+versionUrl+"发生错误",e);
				}
			}else{
				new DownFile(nativeInit.getContext(),versionUrl,filePath, new DownFileProcess(){

					@Override
					public void loading(int contentLength, int downBytes) {
						Log4j.debug("正在下载："+contentLength+" "+downBytes);
					}

					@Override
					public void onSuccess(File downFile) {
						Log.d("updateApp","保存应用文件成功");
						try {
							AppInstallManager.installApp(appInfo.getString("appId"), filePath);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						EventManager.callBack(nativeInit.getContext(), nativeInit.getModelId()+"onSuccess", EventManager.getArgs(downFile.getName()));
					}

					@Override
					public void onFailure(int errcode, String message) {
						Log.d("updateApp","下载文件"+versionUrl+"发生错误"+message);
					}
					
				}).start();
			}
		}
			
	}
}
