/*
 * Lets page JavaScript drive the hosting activity: each public method takes plain or JSON strings,
 * parses them with fastjson and hands the work to the BaseActivity, the config, resource and app
 * managers, or a method found by reflection, returning results as strings. The constructor
 * registers the bridge with its activity, and release() breaks that link in both directions.
 * Repeating timers live in timerTasks keyed by model id, with at most one per id. One-shot delays
 * from pause() sleep on their own thread and then post to mHandler, which calls the page's
 * JavaScript back through EventManager.callBack with the name "setTimeout" plus the id.
 */
package com.peldelia.emp.client.core.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <code>JS与Android桥接对象.</code>
 * <p>
 * <p>
 */
public class EmpBridge {

	/**
	 * Set in the constructor and nulled by release(); after that, any method that uses it throws
	 * NullPointerException.
	 */
	BaseActivity context;
	
	
	Map<String, BaseBridge> bridges;
	
	/**
	 * Keyed by model id; setInterval removes any earlier task for the same id before adding, so
	 * each id holds at most one running task.
	 */
	Map<String, TimerTask> timerTasks;
	
	/**
	 * Registering with the activity here lets it reach the bridge; release() undoes this.
	 */
	public EmpBridge(BaseActivity actContext){
		this.context = actContext;
		bridges = new HashMap<String, BaseBridge>();
		timerTasks = new HashMap<String, TimerTask>();
		this.context.setEmpBridge(this);
	}
	
	public void alert(String msg) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.btn_star).setTitle("message").setMessage(msg)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show(); // 创建并显示提示框

	}
	
	/**
	 * Each task is stopped before the map is cleared, so no removed task keeps running.
	 */
	public void clearAllInterval(){
		for(String key : this.timerTasks.keySet()){
			TimerTask task = this.timerTasks.get(key);
			if(task != null){
				task.stop();
			}
		}
		this.timerTasks.clear();
	}
	
	/**
	 * An unknown id does nothing.
	 */
	public void clearInterval(String timerTaskId){
		TimerTask task = this.timerTasks.get(timerTaskId);
		if(task != null){
			task.stop();
			this.timerTasks.remove(timerTaskId);
		}
	}
	
	/**
	 * Returns the model id of the object the activity builds; a JSONException is rethrown as a
	 * RuntimeException so the JavaScript caller sees an error.
	 */
	public String createNativeObject(String jsonStr){
		try {
			JSONObject rootObject = JSONObject.parseObject(jsonStr);
			return context.createNativeObject(rootObject).getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}
	
	public void createPage(String jsonStr) {
		DebugLog.timestamp("start excute java code");
		Log.d("","page string size:"+jsonStr.length());
		JSONObject pageObj =JSONObject.parseObject(jsonStr);
		DebugLog.timestamp("end jsonstr to obj code");
		try {
			context.createPageOnStart(pageObj);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}
	
	public String createUIModel(String jsonStr){
		try {
			JSONObject rootObject = JSONObject.parseObject(jsonStr);
			INativeUIModel model = context.createUIModel(rootObject);
			// A null model from the activity gives the caller null.
			return model == null ? null : model.getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}
	
	public org.json.JSONObject debug(String msg){
		return context.debug(msg);
	}
	
	public void deleteDownFile(String url) {
		DownFileManagerBridge.getInstance(context).deleteDownFile(url);
	}
	
	
	/**
	 * Expects data such as {"method":"login","value":{"u":"a"}}; a non-empty "value" selects
	 * login(JSONObject), while a missing or empty one selects a no-argument login(). The result is
	 * cast to String, and any Throwable (bad JSON, no such method, an exception inside the call)
	 * is turned into the failure JSON from ResultUtil.
	 */
	public String fireBridgeMethod(String beanId,String data){
		BaseBridge bridge =EmpBridgeManager.getBridge(context,beanId);
		String jsonStr ="";
		try{
			JSONObject arg = JSONObject.parseObject(data);
			String methodName =arg.getString("method");
			// Starting from an empty object sends a missing "value" into the no-argument branch.
			JSONObject param =new JSONObject();
			if(arg.containsKey("value")){
				param = arg.getJSONObject("value");
			}
			if(!param.isEmpty()){//如果参数列表中有参数
				Class c= bridge.getClass();
				Method method = c.getMethod(methodName,JSONObject.class);
				if (method != null) {//如果找到了对应方法
					jsonStr=(String) method.invoke(bridge, param);
				} 
				Log.d("invokeMethod", "class:"+c.getName()+",method:"+methodName+",params:"+param);
			}else{//如果参数为空
				Log4j.debug("baseauth", "无参数");
				Class c= bridge.getClass();
				Method method = c.getMethod(methodName);
				if (method != null) {
					jsonStr = (String) method.invoke(bridge);
				} 
				Log.d("invokeMethod", "class:"+c.getName()+",method:"+methodName+",params:"+param);
			}
		}catch (Throwable e) {
			Log.e("invokeMethod","invokeBridgeMethod occur error!",e);
			jsonStr = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return jsonStr;
	}
	
	public String fireModelMethod(String modelId,String paramJson){
		return context.fireModelMethod(modelId, paramJson);
	}
	
	/**
	 * The named class must have a static field "instance" (the receiver passed to get is ignored
	 * for a static field) and a method taking (JSONObject, BaseActivity) when "value" is present,
	 * or only BaseActivity when it is absent. Returns the result's toString(), or null when the
	 * result is null or one of the caught exceptions occurs; other runtime exceptions propagate.
	 */
	public String fireMsgMethod(String className,String data){
		Object m_object = null;
		try {
			JSONObject arg = JSONObject.parseObject(data);
			String methodName =arg.getString("method");
			Class<?> msgClass =  Class.forName(className);//获取单个object对应的class对象
			if(arg.containsKey("value")){
				// "value" is read back as a string and parsed again into its own JSONObject.
				JSONObject param = JSONObject.parseObject(arg.getString("value"));//解析value中的参数
				Field m_instance = msgClass.getDeclaredField("instance");//获取数据消息的static instance变量
				m_object = m_instance.get(msgClass);//获取数据消息实体
				Method method = msgClass.getMethod(methodName,JSONObject.class,BaseActivity.class );//按方法名查找带参数的方法
				Object object = method.invoke(m_object, param,context);//调用该方法
				if(object!=null){
					return object.toString();
				}
			}else{
				Field m_instance = msgClass.getDeclaredField("instance");//获取无body的单例
				m_object = m_instance.get(msgClass);
				Method method = msgClass.getMethod(methodName,BaseActivity.class );//按方法名查找无参数的方法
				Object object = method.invoke(m_object,context);//调用该方法
				if(object!=null){
					return object.toString();
				}
			}
		}catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}   catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
		return null;
		
	}
	
	/**
	 * Calls a static method taking one JSONObject; the Class passed as receiver is ignored for a
	 * static method, and p stays null when "value" is absent. Failures become the ResultUtil
	 * failure JSON, as in fireBridgeMethod.
	 */
	public String fireStaticMethod(String className,String params){
		String jsonStr ="";
		try{
			Log.d("invokeMethod", "class:"+className+",params:"+params);
			JSONObject arg = JSONObject.parseObject(params);
			String methodName =arg.getString("method");
			JSONObject p =null;
			if(arg.containsKey("value")){
				p = arg.getJSONObject("value");
			}
			Class c= Class.forName(className);
			Method method = c.getMethod(methodName,JSONObject.class);
			if (method != null) {//如果找到了对应方法
				jsonStr=(String) method.invoke(c, p);
			} 
			Log.d("invokeMethod", "class:"+className+",method:"+methodName+",params:"+p);
		}catch (Throwable e) {
			Log.e("invokeMethod","invokeStaticMethod occur error!",e);
			jsonStr = ResultUtil.getFailureResult(e.toString()).toString();
		}
		return jsonStr;
	}



	/**
	 * Returns a JSON array of all app configs ordered by app id (Arrays.sort uses natural String
	 * order), so ids "b","a" come back as a, b.
	 */
	public String getAllApps() {
		HashMap<String, AppConfig> appConfigs = ConfigManager.getAppConfigs();
		Object[] ids = appConfigs.keySet().toArray();
		Arrays.sort(ids);
		com.alibaba.fastjson.JSONArray appConfigArray = new com.alibaba.fastjson.JSONArray();

		for (int i = 0; i < ids.length; i++) {
			AppConfig appc = appConfigs.get(ids[i]);
			JSONObject jsonObject = JsonUtil.toJSON(appc);
			String icon_res = appc.getIcon();
			// A non-empty icon name is replaced in the output by its resolved resource path; the
			// AppConfig itself is left unchanged.
			if(!Tools.isStrEmpty(icon_res)){
				String icon_url = ResourceManager.getResourcePathFormRes(appc.getAppId(), icon_res);
				jsonObject.put("icon",icon_url);
			}
			appConfigArray.add(jsonObject);
			JsonUtil.toJSON(appc);
		}
		return appConfigArray.toString();
	}
	
	public String getAppDocPath(){
		return ResourceManager.getDocDir();
	}
	
	public String getAppPackageName(){
		return this.context.getPackageName();
	}
	
	public String getClientConfig() {
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		if(clientConfig == null){
			// "{}" keeps the result parseable as JSON when there is no config.
			return "{}";
		}else{
			return JsonUtil.toJSON(clientConfig).toJSONString();
		}
	}
	
	/**
	 * Reads from the context of the current app; a missing key yields "" so the caller never gets
	 * null.
	 */
	public String getContextValue(String key){
		String value = ContextManager.getAppContext(AppManager.getCurrentAppId()).get(key);
		if(value == null){
			return "";
		}else{
			return value;
		}
	}
	
	public String getCurrentAppConfig() {
		AppConfig appConfig = ConfigManager.getAppConfig(AppManager.getCurrentAppId());
		if(appConfig == null){
			return "{}";
		}else{
			return JsonUtil.toJSON(appConfig).toJSONString();
		}
		
	}

	public String getCurrentAppId() {
		return AppManager.getCurrentAppId();
	}
	
	public String getParams(){
		return this.context.getPageParams();
	}
	
	/**
	 * Reads url, params, animation and paramIsObject, with "slideright" as the default animation.
	 */
	public void goBack(String data) {//url, params, animation
		try {
			JSONObject jsonObject = JSONObject.parseObject(data);
			String url = JsonUtil.getString(jsonObject, "url");
			String params = JsonUtil.getString(jsonObject, "params");
			String animation = JsonUtil.getString(jsonObject, "animation");
			boolean paramIsObject = JsonUtil.getBoolean(jsonObject, "paramIsObject");
			if(Tools.isStrEmpty(animation)){
				animation = "slideright";
			}
			context.goBack(url, params,animation,paramIsObject);
		} catch (Exception e) {		
			// Any failure, such as unparsable data, falls back to the three-argument goBack with
			// an empty string, "slideright" and false.
			context.goBack("", "slideright",false);
		}
	}
	
	/**
	 * Reads url, params, isDestroySelf, animation and orientation from data; orientation is passed
	 * through even when it is null.
	 */
	public void goTo(String data) {//url, params, closeSelf, animation, orientation
		JSONObject jsonObject = JSONObject.parseObject(data);
		String url = jsonObject.getString("url");
		// The raw url is recorded globally before it is resolved into a file path.
		GlobalManager.currUrl = url;
		String params = jsonObject.getString("params");
		boolean isDestroySelf = JsonUtil.getBoolean(jsonObject, "isDestroySelf");
		String animation = JsonUtil.getString(jsonObject, "animation");
		if(Tools.isStrEmpty(animation)){
			animation = "slideleft";
		}
		String orientation = JsonUtil.getString(jsonObject, "orientation");
                
        // Two steps: getResourcePathFromSrc maps the url to a resource path, then
        // convertHtmlFileName adjusts the file name.
        String filePath = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
        // Missing params become "{}" so the target page always receives a JSON object.
        if(params == null){
        	params ="{}";
        }
        boolean paramIsObject = JsonUtil.getBoolean(jsonObject, "paramIsObject");
        context.goTo(filePath, params, isDestroySelf,animation,orientation,paramIsObject);
	}
	
	/**
	 * Records the include under "/src", then runs the file in the page engine, reading from the
	 * assets path when the resolved file is not on disk.
	 */
	public void includeFile(String path){
		context.saveIncludeFile("/src"+ResourceManager.convertHtmlFileName(path));
		path = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(path));
		if(!FileUtil.isFileExist(path)){
			path= ResourceManager.convertToAssetPath(path);
		}
		Log.d("file", "include文件路径："+path);
		StringBuffer buffer = new StringBuffer();
		// The script is wrapped so that Emp.page.isRender is true while it runs and false
		// afterwards; the leading ";" keeps the closing assignment apart from a last statement
		// that has no semicolon.
		buffer.append("Emp.page.isRender=true;");
		String js = new String(FileUtil.read(path));
		buffer.append(js);
		buffer.append(";Emp.page.isRender=false;");
		context.getJavascriptEngine().evaluate(buffer.toString());
	}
	
	/**
	 * Streams the resolved file straight into the engine; errors are only printed, and the stream
	 * is closed in finally whatever happens.
	 */
	public void includeJs(String path){
		FileInputStream fis = null;
		try {
			path = ResourceManager.getResourcePathFromSrc(path);
			File file = new File(path);
			fis = new FileInputStream(file);
			context.getJavascriptEngine().evaluate(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fis!=null){
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void log(String msg){
		Log.i("emp", msg);
	}
	
	public void log(String tag,String msg){
		Log.i(tag,msg);
	}
	
	public void logE(String msg){
		Log.e("emp", msg);
	}
	
	/**
	 * appId is used as the package name and pageUrl as the activity class name of an explicit
	 * launcher intent.
	 */
	public void openInstalledApp(String appId,String pageUrl){
	    this.context.getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);   
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);   
	    ComponentName com= new ComponentName(appId, pageUrl);   
	    mainIntent.setComponent(com);   
	    this.context.startActivity(mainIntent);     
	}

	
   /**
    * Expects {"time":"500","id":"3"}: after 500 ms the page gets Emp.callback('setTimeout3',[]). A
    * non-numeric time or id throws NumberFormatException here, before any thread starts.
    */
   public void pause(String data){
		JSONObject jsonObject = JSONObject.parseObject(data);
	  	String time = JsonUtil.getJsonString(jsonObject, "time");
	  	String id = JsonUtil.getJsonString(jsonObject, "id");
	  	new TimeoutThread(Integer.parseInt(time),Integer.parseInt(id)).start();
	  }

	/**
	 * Each pause() call gets its own thread; an interrupt cuts the sleep short, but the callback
	 * is still posted.
	 */
	private class TimeoutThread extends Thread 
	{ 
	    private int time; 
	    private int id;
	    public TimeoutThread(int time,int id) 
	    { 
	        super();
	        this.time = time;
	        this.id = id;
	    } 
	    public void run() 
	    { 
	        super.run();
			try {
				sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			Message msg =new Message();
			msg.what = 1;
			msg.obj = id;
	        mHandler.sendMessage(msg);
	    } 
	} 

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this bridge, so
	 * the JavaScript callback runs there and not on the sleeping thread; only what == 1 is
	 * handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1 :
	        	EventManager.callBack(context,"setTimeout"+msg.obj, "[]");
	        	break;
	        }
	    }
	};
	
	public void pauseDownFile(String url) {
		 DownFileManagerBridge.getInstance(context).pauseDonwFile(url);
	}

	/**
	 * The manager receives path first and url second.
	 */
	public void reStartDownFile(String url,String path){
		DownFileManagerBridge.getInstance(context).reStartDownFile(path,url);
	}

	/**
	 * Clears both directions of the link set up by the constructor.
	 */
	public void release() {
       this.context.setEmpBridge(null);
       this.context = null;
	}

	/**
	 * Copies into the current ClientConfig each declared field whose name is a key in jsonStr with
	 * a value that is neither null nor the string "null", then saves the config. Values are set as
	 * strings, so a field of another type throws IllegalArgumentException; that is caught, but
	 * fields already set keep their new values and the save is skipped.
	 */
	public void saveClientConfig(String jsonStr){
		ClientConfig clientConfig = ConfigManager.getClientConfig();
		try {
			JSONObject rootObject = JSONObject.parseObject(jsonStr);
			Field[] fields = clientConfig.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String temp = rootObject.getString(""+field.getName());
				if (temp != null && !"null".equals(temp)) {
					field.set(clientConfig, temp);
				}
			}
			ConfigManager.saveClientConfig(clientConfig);
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public void setContextValue(String key,String value){
		ContextManager.getAppContext(AppManager.getCurrentAppId()).set(key, value);
	}
	
	/**
	 * Sets the current app id and then calls adapte with it, in that order.
	 */
	public void setCurrentAppId(String appid){
		AppManager.setCurrentAppId(appid);	
		AppManager.adapte(appid);
	}
	
	public void setCurrentSkinId(String skinId){
		AppManager.setCurrentSkinId(skinId);
	}
	
	/**
	 * Replaces any timer for the same model, starts the new one with 1000 and the parsed time, and
	 * returns the task's toString() rather than the model id.
	 */
	public String setInterval(String modelId, String time) {
		clearInterval(modelId);
		TimerTask timerTask = new TimerTask(context);
		timerTask.setModelId(modelId);
		timerTask.start(1000, Integer.parseInt(time));
		timerTasks.put(modelId,timerTask);
		return timerTask.toString();
	}

	public void timestamp(String msg){
		DebugLog.timestamp(msg);
	}
	public void toast(String msg){
		Log4j.debug("toast"+msg);
		// 2000 is passed straight through as the Toast duration argument.
		Toast.makeText(context, msg, 2000).show();
	}
}
