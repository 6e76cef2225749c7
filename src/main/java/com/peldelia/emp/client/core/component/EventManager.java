/*
 * Holds shared static state for JavaScript events. callBack runs Emp.callback(name, args) in the
 * activity's engine, and does so only when the activity is a BaseActivity with an engine.
 * registerPress records which model ids handle each event name, and pressing model "1" clears
 * every entry first.
 */
package com.peldelia.emp.client.core.component;

import android.app.Activity;
import android.util.Log;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventManager {
	
	/**
	 * Maps event name to model ids in the order they were registered, with no duplicates.
	 */
	public static Map<String,ArrayList<String>> eventMaps =new HashMap<String,ArrayList<String>>();
	public static String eventTopModelId = null ;
	
	public static void callBack(Activity ctx, String jsMethodName, String jsonArgs){
		IJavascriptEngine jsContext =null;
		if(ctx instanceof BaseActivity){
			BaseActivity baseCt = (BaseActivity)ctx; 
			jsContext = baseCt.getJavascriptEngine();
		}
		
		if(jsContext == null){
			Log.d("jsContext", "jsContext is null...............");
		}else{
			// An empty argument string is sent as [].
			if(Tools.isStrEmpty(jsonArgs)){
				jsContext.evaluate("Emp.callback ('"+jsMethodName+"',[]);");
			}else{
				jsContext.evaluate("Emp.callback ('"+jsMethodName+"',"+jsonArgs+");");
			}
		}
	}
	
	public static void callBack(Activity activity, String jsMethodName, Object... args) {
		callBack(activity, jsMethodName, getArgs(args));
	}
	
	/**
	 * Packs the arguments into a JSON array string, e.g. (1, "a") gives [1,"a"].
	 */
	public static String getArgs(Object ...args){		
		com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();	
		for(int i =0 ;i<args.length;i++){
			array.add(args[i]);
		}
		return array.toJSONString();//将参数格式化为json数组字符串
	}
	
	/**
	 * 事件冒泡登记：按下时把modelId登记到它处理的每个事件名下；页面(id "1")先清空所有登记
	 */
	public static void registerPress(String modelId, ArrayList<String> eventList) {
		// 每次点击屏幕都初始化
		if(modelId!=null&&modelId.equals("1")){
			resetEventMaps();
		}
		if (eventList != null) {
			for (String tag : eventList) {
				ArrayList<String> ids = eventMaps.get(tag);
				if (ids == null) {
					ids = new ArrayList<String>();
					eventMaps.put(tag, ids);
				}
				if (!ids.contains(modelId)) {
					ids.add(modelId);
				}
			}
		}
	}

	/**
	 * 清空事件冒泡存储
	 */
	public static void resetEventMaps(){
		Log.e("event", "重置事件冒泡存储");
		eventMaps.clear();
		eventTopModelId =null ;
	}
}
