/*
 * Gathers device identifiers and the client version into one static JSON object. It wraps that
 * object in an "uploadDeviceInfo" operation envelope and posts it as a single "data" form
 * parameter to the remote "/mobile/device" resource. uploadInfo is the entry point: it calls init
 * to fill the shared object, builds the envelope, then hands the string to pulish. Only a 200
 * reply whose JSON body has success true marks the upload as done, by writing isUpload=true to the
 * "uploadDeviceInfo" preferences; every other outcome just logs.
 */
package com.peldelia.emp.client.application.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceInfoUpload {
	/**
	 * Shared by every call; init writes the same keys each time, so a later call replaces earlier
	 * values rather than adding to them.
	 */
	private static JSONObject json = new JSONObject();
	
	private static void init (final Context ctx) {
		json.put("imsi",  Mobile.getImsi(ctx));
		json.put("imei",  MsgUtil.getTokenId(ctx));
		json.put("clientVersion",  ConfigManager.getClientConfig().getClientversion());
		json.put("os",  "android");
		json.put("model",  Build.MODEL);
		json.put("brand",  Build.BRAND); 
		// Substitutes an empty string when the phone number lookup returns null.
		String phone = Mobile.getPhoneNumber(ctx) == null ? "" : Mobile.getPhoneNumber(ctx);
		json.put("phone",  phone);
		json.put("mac",  Mobile.getMacAddress(ctx));
		json.put("esn",  Mobile.getEsn(ctx));
	}
	
	/**
	 * The text is sent as the value of the only form parameter, "data"; nothing is returned, and
	 * the outcome is handled only inside the callback.
	 */
	public static void pulish(String json, String url,final Context ctx) throws Throwable {
		HttpTask task = new HttpTask(ctx,url);
		ArrayList <NameValuePair> args = new ArrayList <NameValuePair> ();
		NameValuePair pair = new BasicNameValuePair("data", json);
    	args.add(pair);
		task.setParams(args);
	    task.request(new NetCallBack(){
			@Override
			public void callBack(NetResult result) {
				if (result == null) {
					Log.e("deviceinfo", "设备信息上传,通信失败！");
				} else {
					if (result.getCode() == 200) {
						String resultStr = result.getStringData();
						// Stays false when the body fails to parse or success is not true, so both
						// cases reach the failure log below.
						boolean flag = false;
						try{
							JSONObject jobj = JSONObject.parseObject(resultStr);
							flag = JsonUtil.getBoolean(jobj,"success");
						}catch(Exception e){
							Log.e("deviceinfo", "设备信息上传失败");
						}
						if (flag){
							Log4j.debug("deviceinfo", "设备信息上传成功!");
							// The only place the upload is recorded; commit writes the preference
							// before returning.
							SharedPreferences sharedPreferences = ctx.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE);
							Editor edit = sharedPreferences.edit();
							edit.putBoolean("isUpload",true);
							edit.commit();
						} else {
							Log.e("deviceinfo", "设备信息上传失败");
						}
					} else {
						Log.e("deviceinfo", "设备信息上传请求出错!");
					}
				}
			}
		});
	}
	
	/**
	 * init must run first because the envelope embeds the shared object, giving a body shaped like
	 * {"operation":"uploadDeviceInfo","param":{"imsi":...,"os":"android",...}}.
	 */
	public static void uploadInfo(Context ctx) {
		init(ctx);
		JSONObject obj = new JSONObject();
		obj.put("operation", "uploadDeviceInfo");
		obj.put("param", json);
		String url = ResourceManager.getRemoteSrc("/mobile/device");
		try {
			pulish(obj.toString(), url,ctx);
		} catch (Throwable e) {
			Log4j.debug("deviceinfo", "设备信息上传出错！");
			e.printStackTrace();
		}
	}

}
