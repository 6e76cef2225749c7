/*
 * Sets up the client's shared runtime state when the process starts and hands it out to screens.
 * onCreate builds fifteen reusable ActivityModel slots, primes one script engine, starts a
 * background thread that fills a pool of preloaded engines, and listens for message broadcasts.
 * Screens borrow engines through getJavascripetEngine, which refills the pool when it runs low,
 * and claim free slots through the getInstance methods. The stack list records the order of open
 * slots, and getTop, getNextTop and getTopActivityModelByUrl read and trim it from its end.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 应用类.
 * 
 */
public class App extends Application {
	private boolean isInit = false;

	private BroadcastReceiver receiver;

	/**
	 * Engine kind passed to every JavascriptEngineFactory.getInstance call here; onCreate sets it
	 * before the first engine is made.
	 */
	private static int javascriptEngineType;

	/**
	 * Fixed set of reusable screen slots filled once in onCreate; slots are marked used or unused
	 * rather than added or removed, until loginOutApp clears the list.
	 */
	List<ActivityModel> mobelList;

	/**
	 * Navigation stack of slots, oldest first and the current screen last.
	 */
	List<ActivityModel> stack;

	/**
	 * The broadcast receiver treats the last entry as the foreground screen.
	 */
	ArrayList<Activity> activities;

	public String coreJs;

	/**
	 * Pool of engines that already have the system scripts loaded.
	 */
	List<IJavascriptEngine> jsContextList;

	/**
	 * True while a refill thread runs, so at most one runs at a time.
	 */
	private final AtomicBoolean poolFilling = new AtomicBoolean();

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext(), this);
		AppManager.setApp((App) getApplicationContext());

		// Stores this instance's toString under key app in the private data preferences; commit
		// writes synchronously.
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("app", this.toString());
		edit.commit();

		// Must be set before any engine below is created, since every factory call reads it.
		javascriptEngineType = JavascriptEngineFactory.RHINO;
		mobelList = new ArrayList<ActivityModel>();
		stack = new ArrayList<ActivityModel>();
		activities = new ArrayList<Activity>();
		// Extension widgets load before any engine exists, so loadSysteLibaray can evaluate their
		// scripts into each one.
		ExtenedManager.loadExtendWidget();
		// Fifteen slots of type utile, all unused at first, one per class name Activity1 to
		// Activity15.
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity1", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity2", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity3", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity4", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity5", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity6", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity7", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity8", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity9", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity10", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity11", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity12", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity13", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity14", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core.activitys"
				+ ".Activity15", "utile"));
		ResourceManager.init(getPackageName());
		// Synchronized because the refill thread adds engines while callers on other threads take
		// them.
		jsContextList = Collections.synchronizedList(new ArrayList<IJavascriptEngine>());
		IJavascriptEngine jsContext = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsContext);
		jsContextList.add(jsContext);
		InitJavascriptEnginePool();

		final App app = this;

		IntentFilter intentFilter = new IntentFilter(
				"com.peldelia.mobile.msg.broadcast");
		// Forwards each broadcast's type and args extras to the script handler 1onMsgReceive of
		// the last activity in activities; with no activity, or one without an engine, the message
		// is dropped.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("type");
				String args = intent.getStringExtra("args");
				if (app.activities.size() == 0) {
					return;
				}
				// Every entry must be a BaseActivity, or this cast fails.
				BaseActivity activity = (BaseActivity) app.activities
						.get(app.activities.size() - 1);
				if (activity.getJavascriptEngine() == null) {
					return;
				}
				EventManager.callBack(activity, "1onMsgReceive", type, args);

			}
		};
		registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	/**
	 * Builds five engines on a background thread and adds each to the pool as soon as its scripts
	 * are loaded. Example: with two engines left, a refill brings the pool to seven, less any
	 * taken meanwhile.
	 */
	public void InitJavascriptEnginePool() {
		// One refill at a time: a take while a refill runs starts no second one.
		if (!poolFilling.compareAndSet(false, true)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 5; i++) {
					long start = System.currentTimeMillis();
					IJavascriptEngine jsContext = JavascriptEngineFactory
							.getInstance(javascriptEngineType);
					
					if (Log.isDebug()){
						Log.d("create context", ""
								+ (System.currentTimeMillis() - start));
					}
					start = System.currentTimeMillis();
					loadSysteLibaray(jsContext);
					
					if (Log.isDebug()){
						Log.d("load core", ""
								+ (System.currentTimeMillis() - start));
					}
					addJsContext(jsContext);
				}
				// The guard clears only after all five are added.
				poolFilling.set(false);
			}
		}).start();
	}

	/**
	 * Evaluates utils.js, core.js and class.js from assets in that fixed order, then each
	 * extension widget script.
	 */
	private void loadSysteLibaray(IJavascriptEngine jsContext) {

		try {
			jsContext.evaluate(this.getApplicationContext().getAssets()
					.open("js/utils.js"));
			jsContext.evaluate(this.getApplicationContext().getAssets()
					.open("js/core.js"));
			
			jsContext.evaluate(this.getApplicationContext().getAssets()
					.open("js/class.js"));
			for (String ext : ExtenedManager.extendWidgetJavascript) {
				jsContext.evaluate(ext);
			}

		} catch (IOException e) {
			// An IOException opening an asset skips the remaining scripts, leaving the engine
			// partly loaded.
			e.printStackTrace();
		}

	}

	public void addActivity(Activity activity) {
	}

	public void setStack(List<ActivityModel> satck) {
		this.stack = satck;
	}

	public void addJsContext(IJavascriptEngine jsContext) {
		this.jsContextList.add(jsContext);
	}

	/**
	 * Adds three more preloaded engines to the pool on the calling thread.
	 */
	public void initStartJsContext() {

		IJavascriptEngine jsContext = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsContext);
		addJsContext(jsContext);

		jsContext = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsContext);
		addJsContext(jsContext);

		jsContext = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsContext);
		addJsContext(jsContext);

	}

	public void addModel(ActivityModel model) {
		stack.add(model);
	}

	/**
	 * Pops the current top and returns the entry beneath it, which becomes the new top. Example:
	 * [A, B, C] returns B and leaves [A, B]; with one or zero entries it returns null and leaves
	 * the stack alone.
	 */
	public ActivityModel getNextTop() {
		if (stack.size() - 2 >= 0) {
			ActivityModel model = stack.get(stack.size() - 2);
			stack.remove(stack.size() - 1);
			return model;
		}

		return null;

	}

	public List<ActivityModel> getStack() {
		return stack;
	}

	public ActivityModel getTop() {
		if (stack.size() - 1 >= 0) {
			return stack.get(stack.size() - 1);
		}
		return null;
	}

	/**
	 * Frees the first slot with this class name: marks it unused, clears its URLs and drops it
	 * from the stack so getInstance can hand it out again. An unknown name changes nothing.
	 */
	public void setUnUsed(String className) {
		for (ActivityModel model : mobelList) {
			if (model.getClassName().equals(className)) {
				model.setUsed(false);
				model.setPageUrl(null);
				model.setPreUrl(null);
				stack.remove(model);
				break;
			}

		}
	}

	/**
	 * Takes the oldest pooled engine; with an empty pool it builds one on the calling thread and
	 * starts a refill. Example: a pool of three drops to two, at the threshold, so a refill of
	 * five starts.
	 */
	public IJavascriptEngine getJavascripetEngine() {
		IJavascriptEngine context;
		if (jsContextList.size() == 0) {
			context = JavascriptEngineFactory
					.getInstance(javascriptEngineType);
			loadSysteLibaray(context);
			InitJavascriptEnginePool();
		} else {
			context = jsContextList.get(0);
			jsContextList.remove(0);
			if (jsContextList.size() <= 2){
				InitJavascriptEnginePool();
			}

		}
		return context;
	}

	/**
	 * Returns the first unused slot in list order, or null; it does not mark the slot used.
	 */
	public ActivityModel getInstance() {
		for (ActivityModel model : mobelList) {
			if (!model.isUsed()) {
				return model;

			}
		}
		return null;
	}

	/**
	 * Like getInstance but the slot's type must also equal type, which must not be null.
	 */
	public ActivityModel getInstance(String type) {
		for (ActivityModel model : mobelList) {
			if (model.isUsed()) {
				continue;
			}
			if (type.equals(model.getType())) {
				return model;

			}

		}
		return null;
	}

	/**
	 * Searches every slot, used or not; a null or empty url returns null.
	 */
	public ActivityModel getActivityModelByPageUrl(String url) {
		if (!Tools.isStrEmpty(url)) {
			for (ActivityModel model : mobelList) {
				if (url.equals(model.getPageUrl())) {
					return model;

				}
			}
		}

		return null;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	/**
	 * Finds the nearest entry from the top with this page URL and discards everything above it.
	 * Example: [A, B, C] with A's URL leaves [A] and returns A. Each entry examined needs a
	 * non-null page URL; with no match the stack is unchanged.
	 */
	public ActivityModel getTopActivityModelByUrl(String url) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).getPageUrl().equals(url)) {
				ActivityModel model = stack.get(i);
				removeByIndex(i);
				return model;
			}
		}
		return null;
	}

	public int getContextListSize() {
		return jsContextList.size();
	}

	/**
	 * Walks down from the end so removing an entry does not shift the indices still to be visited.
	 */
	private void removeByIndex(int i) {
		for (int j = stack.size() - 1; j > i; j--) {
			stack.remove(j);
		}
	}

	/**
	 * Clears the stack and slots, finishes every tracked activity, then ends the process, so
	 * nothing after this call runs.
	 */
	public void loginOutApp() {
		this.stack.clear();
		this.mobelList.clear();
		for(int i = 0; i < activities.size(); i++) {
			Activity a = activities.get(i);
			a.finish();
		}
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE); 
		am.restartPackage(getPackageName());
			
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public String getCoreJs() {
		return coreJs;
	}

	public void setCoreJs(String coreJs) {
		this.coreJs = coreJs;
	}

}
