/*
 * Hosts one script-driven page as an Android activity. onCreate reads the page's script path and
 * parameters from the launching Intent, evaluates that script in the App's JavaScript engine, then
 * fires the page's onLoad callback. The page JSON reaches createPageOnStart and createUIModel,
 * which build models depth-first, register each by modelId in the objects map, and render the root
 * into ll_main. goTo, goBack, gotoPage and refresh start an activity class taken from an
 * ActivityModel record in the App's stack, passing jsonData, jsUrl and paramIsObject extras that
 * loadPage and onNewIntent read back. Lifecycle, broadcast, key and activity-result events reach
 * the script through EventManager.callBack under names such as 1onBack, 1onLoad and 1onScreenOn.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.ModelFactory;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.component.msg.BackService;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.ShakeListener;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;
import com.peldelia.emp.client.uitl.debug.DebugManager;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 基础页面容器，为了框架的拓展而设置
 * 处理页面跳转、页面重载等其他功能
 */
public class BaseActivity extends Activity {

    /**
     * Names accepted by changeAnimation. goTo lower-cases its argument before matching, so any
     * letter case works there, while goBack and goBack to a URL pass the name through unchanged.
     */
    public static final String ANIMATION_FADE = "fade";// 渐变
    public static final String ANIMATION_SLIDEDOWN = "slidedown";// 由上向下滑动
    public static final String ANIMATION_SLIDELEFT = "slideleft";// 由右滑动
    public static final String ANIMATION_SLIDERIGHT = "slideright";// 由左滑动
    public static final String ANIMATION_SLIDEUP = "slideup";// 由下向上滑动
    public static final String ANIMATION_ZOOM = "zoom"; // 缩放

    /**
     * Static, so every page shares it: exit sets it on the first back press on the last stack page
     * and mHandler clears it two seconds later, so only a second press inside that window calls
     * Act.exit.
     */
    private static boolean isExit = false;
    /**
     * Any message clears isExit; exit posts one empty message with a 2000 ms delay for exactly
     * that purpose.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Raw jsonData string from the launching Intent; getPageParams reports "{}" while it is null,
     * and fireOnLoadEvent and RefreshHandler reuse it as is.
     */
    protected String params = null;

    /**
     * Tells JsonUtil.dealCallBackData how to wrap params for the onLoad callback; read from the
     * paramIsObject extra with false as the default, and passed on again by refresh.
     */
    protected boolean paramIsObject = false;

    protected App app = null;

    private IJavascriptEngine javascriptEngine;

    /**
     * Root view found by id after setContentView; createPageOnStart swaps the rendered page into
     * it as its first child.
     */
    public LinearLayout ll_main = null;

    /**
     * Hosts embedded child activities; created in onCreate, and onPause, onResume and onDestroy
     * forward the lifecycle to it when it exists.
     */
    protected LocalActivityManager mactivityGroup = null;

    /**
     * A LinkedHashMap, so iteration follows creation order with each root before its children. Set
     * to null in onDestroy, after which lookups through it throw.
     */
    protected Map<String, IModel> objects = null; // 页面对像的管理map


    /**
     * Script path taken from the jsUrl extra; sent as prePage by goTo and refresh, and reloaded by
     * RefreshHandler.
     */
    private String page = null; // 当前页面jsUrl

    /**
     * Class name from the model extra; onDestroy and refresh hand it to app.setUnUsed to release
     * this page's stack record.
     */
    protected String model = null;

    protected DebugManager debugManager = null;

    /**
     * Result slot written by the worker thread in debug and polled by the calling thread; volatile
     * so the poll sees the write without locking.
     */
    volatile JSONObject rv = null;

    /**
     * Registered with AppManager in loadPage and onNewIntent, so the page most recently loaded or
     * brought back receives the refresh messages.
     */
    protected Handler refreshHand = new RefreshHandler();
    private EmpBridge empBridge;

    boolean isRecreate = false;

    /**
     * Created empty in onCreate; onDestroy looks for a downfile key in it to decide whether the
     * download receiver must be unregistered.
     */
    protected Map<String, Object> functions;
	/**
	 * saveIncludeFile skips duplicates; RefreshHandler and sendBroadRefresh act only on URLs
	 * listed here.
	 */
	private ArrayList<String> allUrls= new ArrayList<String>();//页面包含的URL集合，在刷新的时候用到
	/**
	 * Page path from "/src" onward, set by loadPage or setParentUrl; saveIncludeFile records it as
	 * the includer of each included file. Example: jsUrl "/data/app/src/home.js" gives
	 * "/src/home.js".
	 */
	private String parentUrl="";
	/**
	 * Maps an included file URL to the distinct parentUrl values that included it; RefreshHandler
	 * uses it to choose between reloading this page and broadcasting to other includers.
	 */
	private HashMap<String,ArrayList<String>> parentUrls= new HashMap<String,ArrayList<String>>();
    //自定义广播
    BroadcastReceiver receiver;
    //屏幕唤醒广播
    BroadcastReceiver screenReceiver;

    /**
     * Receivers added by other code; onDestroy unregisters every entry, so only registered
     * receivers belong here.
     */
    private ArrayList<BroadcastReceiver> receiverList= new ArrayList<BroadcastReceiver>();


    /**
     * Applies the enter/exit transition pair named by animation, so it must follow startActivity.
     * equals is called on the constants, so null or an unknown name just keeps the default
     * transition.
     */
    private void changeAnimation(String animation) {
        if (ANIMATION_SLIDELEFT.equals(animation)) {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (ANIMATION_SLIDERIGHT.equals(animation)) {
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        } else if (ANIMATION_SLIDEUP.equals(animation)) {
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        } else if (ANIMATION_SLIDEDOWN.equals(animation)) {
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        } else if (ANIMATION_FADE.equals(animation)) {// 渐变
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (ANIMATION_ZOOM.equals(animation)) {// 缩放
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    /**
     * 递归创建listview组件和对象
     * @param jb
     * @param model
     * @param widgetMap
     * @param adapterMap
     */
    private void createListviewNativeObjects(com.alibaba.fastjson.JSONObject jb,
                                             BaseContainerUIModel model, HashMap<String, BaseWidgetModel> widgetMap, HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
        // Builds this node, attaches it to the parent container when one is given, then recurses
        // into its children with the new node as their parent, so the model tree mirrors the JSON
        // tree. A leaf with no children array throws on children.size(); that exception is
        // swallowed and simply ends the recursion there, leaving nodes built so far registered.
        try {
            IModel createListviewNativeObject = createListviewNativeObject(jb,widgetMap,adapterMap);
            if (model!=null) {
                model.add((BaseWidgetModel) createListviewNativeObject);
            }
            JSONArray children = jb.getJSONArray("children");
            for (int i = 0; i < children.size(); i++) {
                com.alibaba.fastjson.JSONObject jbObject = children.getJSONObject(i);
                createListviewNativeObjects(jbObject, (BaseContainerUIModel) createListviewNativeObject,widgetMap,adapterMap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 递归方式
     * 用于创建模型对像和界面组件对像，而且需要组成树形结构
     *
     * @param jb
     * @param model
     */
    private void createNativeObjects(com.alibaba.fastjson.JSONObject jb, BaseContainerUIModel model) {
        // Same depth-first construction as createListviewNativeObjects but without tag
        // bookkeeping. Exceptions are swallowed, so a leaf without a children array ends the
        // recursion silently and a failing subtree leaves its earlier siblings already built and
        // registered in objects.
        try {
            IModel createNativeObject = createNativeObject(jb);
            if (model != null) {
                model.add((BaseWidgetModel) createNativeObject);
            }

            JSONArray children = jb.getJSONArray("children");
            for (int i = 0; i < children.size(); i++) {
                com.alibaba.fastjson.JSONObject jbObject = children.getJSONObject(i);
                createNativeObjects(jbObject, (BaseContainerUIModel) createNativeObject);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 创建一个listView中的本地对象，并id，添加到对像map中
     * @param jb
     * @param widgetMap
     * @param adapterMap
     * @return
     */
    public IModel createListviewNativeObject(com.alibaba.fastjson.JSONObject jb, HashMap<String, BaseWidgetModel> widgetMap, HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
        IModel model = null;
        try {
            // modelId keys the model in objects; a later node with the same modelId replaces the
            // earlier entry.
            String modelId = jb.getString("modelId");
            com.alibaba.fastjson.JSONObject content = jb.getJSONObject("content");
            // constructionInfo inside content tells ModelFactory which model class to create.
            model = ModelFactory.createObject(this,content.getJSONObject("constructionInfo"));
            // A row widget takes a copy of its template's properties, so a value one row sets (an
            // image keeps its picture there) reaches neither the template nor the other rows.
            model.setProperties((com.alibaba.fastjson.JSONObject) content.clone());
            model.setModelId(modelId);
            // content is serialised and parsed again only to read its tag and adapterTag entries.
            String js = JsonUtil.getJsonString(jb, "content");
            String tag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(js),
                    "tag");
            String adapterTag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(js),
                    "adapterTag");
            if (model instanceof BaseWidgetModel) {
                ((BaseWidgetModel) model).setTemplateValue(content.getString("value"));
            }
            // A tagged widget is indexed by tag in widgetMap; a later widget with the same tag
            // overwrites the earlier one.
            if (model instanceof BaseWidgetModel && !Tools.isStrEmpty(tag)) {
                model.setTag(tag);
                widgetMap.put(tag, (BaseWidgetModel) model);
            }
            // adapterMap groups widgets by adapterTag in creation order, creating the list on
            // first use. Example: two widgets whose adapterTag is "row" give {"row": [first,
            // second]}.
            if (model instanceof BaseWidgetModel
                    && !Tools.isStrEmpty(adapterTag)) {
                ArrayList<BaseWidgetModel> array = adapterMap
                        .get(adapterTag);
                if (array == null) {
                    array = new ArrayList<BaseWidgetModel>();
                }
                array.add((BaseWidgetModel) model);
                adapterMap.put(adapterTag, array);
            }
            // Also registered page-wide, so fireModelMethod and getObjectByKey reach row widgets
            // by modelId.
            objects.put(modelId, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 创建一个原生对象，而且需要组成树形结构,主要用于listview
     * @param jb
     * @param model
     * @param widgetMap
     * @param adapterMap
     * @return
     */
    public INativeUIModel createListviewUIModel(com.alibaba.fastjson.JSONObject jb,
                                                BaseContainerUIModel model, HashMap<String, BaseWidgetModel> widgetMap, HashMap<String, ArrayList<BaseWidgetModel>> adapterMap) {
        // Returns the root of the built tree by looking up its modelId in objects after
        // construction, so null comes back when jb is null, when modelId cannot be read, or when
        // the root was not created.
        INativeUIModel nativeUIModel = null;
        if (jb != null) {
            String modelId = null;
            try {
                modelId = jb.getString("modelId");
            } catch (JSONException e) {
                return nativeUIModel;
            }
            createListviewNativeObjects(jb, model,widgetMap,adapterMap);
            nativeUIModel = (INativeUIModel) objects.get("" + modelId);
        }
        return nativeUIModel;
    }

    /**
     * 创建一个原生对象，并添加到对像map中
     * @param jb
     * @return
     */
    public IModel createNativeObject(com.alibaba.fastjson.JSONObject jb) {
        // Unlike the list-view variant, the model receives the content object itself rather than a
        // clone, and no tags are recorded.
        IModel model = null;
        try {
            String modelId = jb.getString("modelId");
            com.alibaba.fastjson.JSONObject content = jb.getJSONObject("content");
            model = ModelFactory.createObject(this,content.getJSONObject("constructionInfo"));
            model.setProperties(content);
            model.setModelId(modelId);
            objects.put(modelId, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 页面初始化创建页面元素对像
     * @param jbObject
     */
    public void createPageOnStart(com.alibaba.fastjson.JSONObject jbObject) {
        // Nothing is shown when the root model could not be built.
        INativeUIModel model = createUIModel(jbObject);
        if (model == null) {
            return;
        }
        // Layout params go on the model before render and on the produced native widget
        // afterwards, so the inserted view fills ll_main.
        model.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        DebugLog.timestamp("end ui model create");
        model.render();
        DebugLog.timestamp("end native obj create");
        if (model == null || model.getNativeWidget() == null) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        model.getNativeWidget().setLayoutParams(lp);
        // Only child 0 is removed, so loading another page tree replaces the first one instead of
        // stacking below it.
        if (ll_main.getChildCount() > 0) {
            View view = ll_main.getChildAt(0);
            ll_main.removeView(view);
            ll_main.addView(model.getNativeWidget());
        } else {
            ll_main.addView(model.getNativeWidget());
        }
        DebugLog.timestamp("end native obj render");
    }

    /**
     * 创建一个UIModel带父节点
     * @param jb
     * @param model
     * @return
     */
    public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jb, BaseContainerUIModel model) {
        INativeUIModel nativeUIModel = null;
        if (jb != null) {
            String modelId = null;
            try {
                modelId = jb.getString("modelId");
            } catch (JSONException e) {
                return nativeUIModel;
            }
            createNativeObjects(jb, model);
            nativeUIModel = (INativeUIModel) objects.get("" + modelId);
        }
        return nativeUIModel;
    }

    /**
     * 创建一个UIModel,没有父节点
     * @param jb
     * @return
     */
    public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jb) {
        return createUIModel(jb, null);
    }

    /**
     * Runs debugManager.debug on a worker thread and blocks the calling thread, polling rv every
     * 200 ms until a result arrives; an exception in the worker yields an empty JSONObject.
     */
    public JSONObject debug(final String postData) {
        if (this.debugManager == null) {
            this.debugManager = new DebugManager();
        }
        rv = null;
        new Thread() {
            public void run() {
                try {
                    rv = debugManager.debug(postData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    rv = new JSONObject();
                }
            };
        }.start();

        // rv is copied into rv_l before the test and reset to null before returning, so the next
        // call starts from an empty slot.
        while (true) {
            JSONObject rv_l = rv;
            if (rv != null) {
                rv = null;
                return rv_l;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt with no result yet keeps polling; an interrupt after a result
                // arrived returns a new empty object instead of that result.
                if (rv == null) {
                    continue;
                } else {
                    rv_l = new JSONObject();
                    return rv_l;
                }
            }
        }
    }

    /**
     * Lets subclasses run Activity.onCreate directly, bypassing the setup done in this class's
     * onCreate.
     */
    protected void doSuperCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 根据modelId进行指定的方法调用
     * @param modelId
     * @param data
     * @return
     */
    public String fireModelMethod(String modelId, String data) {
        // data must be a JSON string with method and value keys. Example:
        // {"method":"m","value":"v"} has ClassUtil.fireObjectMethod call m with "v" on the model
        // registered under modelId and returns its string result.
        String returnString = null;
        IModel o = objects.get(modelId);
        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(data);
        String methodName = json.getString("method");
        String value = json.getString("value");
        returnString = ClassUtil.fireObjectMethod(o, methodName, value);
        return returnString;
    }

    /**
     * android back事件
     *
     * @param backData
     */
    public void fireOnBackEvent(String backData, boolean paramIsObject) {
        // Called from onNewIntent when this page comes to the front again; the data passed by
        // goBack reaches the script's 1onBack handler.
        EventManager.callBack(this, "1onBack",
                JsonUtil.dealCallBackData(backData, paramIsObject).toJSONString());
    }

    /**
     * 调用js内部的onLoad事件
     */
    protected void fireOnLoadEvent() {
        // onCreate calls this right after loadPage, so the page script has already been evaluated
        // when 1onLoad receives the launch params.
        EventManager.callBack(this, "1onLoad",
                JsonUtil.dealCallBackData(params, paramIsObject).toJSONString());
    }

    public ArrayList<String> getAllUrls() {
		return allUrls;
	}

	public App getApp() {
        return app;
    }
    
    
    public EmpBridge getEmpBridge() {
        return empBridge;
    }

    public Map<String, Object> getFunctions() {
        return functions;
    }

    public IJavascriptEngine getJavascriptEngine() {
        return javascriptEngine;
    }

    public LinearLayout getLl_main() {
        return ll_main;
    }
    
    public LocalActivityManager getMactivityGroup() {
        return mactivityGroup;
    }

    public IModel getObjectByKey(String key) {
        return objects.get(key);
    }

    public Map<String, IModel> getObjects() {
        return objects;
    }

    /**
     * 获取当前页面的路径
     * @return
     */
    public String getPage() {
        return page;
    }

    /**
     * Never null: a page opened without jsonData reports "{}".
     */
    public String getPageParams() {
        return (params == null ? "{}" : params);
    }

    public String getParentUrl() {
        return parentUrl;
    }

    /**
     * 将页面的路径转化为真实路径
     * @param url
     * @return
     */
    protected String getReallyPage(String url) {
        // Two steps: ResourceManager turns the script's src form into a resource path, then
        // convertHtmlFileName converts that path's file name into the form stored in stack
        // records.
        String rtPage = url;
        String src = ResourceManager.getResourcePathFromSrc(url);
        rtPage = ResourceManager.convertHtmlFileName(src);
        return rtPage;
    }

    public ArrayList<BroadcastReceiver> getReceiverList() {
        return receiverList;
    }

    /**
     * 返回到指定的页面，通过指定页面的URL信息
     *
     * @param jsUrl
     * @param jsonData
     * @param animation
     */
    public void goBack(String jsUrl, String jsonData, String animation, boolean paramIsObject) {
        // Inside a tab container the BaseGroupActivity parent handles the navigation. Otherwise a
        // null, empty or "undefined" jsUrl means plain back, and any other jsUrl restarts the
        // activity of the top stack record for that page.
        ActivityModel model = null;
        // 如果当前页面在TabBar内部，交给TabBar处理
        if (this.getParent() instanceof BaseGroupActivity) {
            ((BaseGroupActivity) this.getParent()).goBack(jsUrl, jsonData, paramIsObject);
        } else {
            // 1.拿指定的URL找里堆栈中的PageModel
            if (jsUrl == null || jsUrl.equals("undefined") || "".equals(jsUrl)) {
                // model stays null on this branch, so the restart below is skipped.
                goBack(jsonData, animation, paramIsObject);
            } else {
                model = getApp()
                        .getTopActivityModelByUrl(getReallyPage(jsUrl));
            }
            // 2.就是这个model里记录的Activity
            if (model != null) {
                // The soft keyboard is hidden first; getCurrentFocus may be null, and that failure
                // is ignored.
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }

                Intent it = new Intent();
                it.setClassName(this.getApplication(), model.getClassName());
                it.putExtra("jsonData", jsonData);
                // The path is resolved again so the target receives the same form the stack record
                // was found by.
                it.putExtra("jsUrl", getReallyPage(jsUrl));
                it.putExtra("paramIsObject", paramIsObject);
                startActivity(it);
                this.changeAnimation(animation);
            }
        }
    }

    /**
     * 返回到上一页
     *
     * @param jsonData  要传的参数值
     * @param animation
     */
    public void goBack(String jsonData, String animation, boolean paramIsObject) {
        // getNextTop gives the record below the current page; with none left this activity just
        // finishes.
        ActivityModel nextTop = app.getNextTop();
        if (nextTop == null) {
            finish();
        } else {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
            Intent it = new Intent();
            it.setClassName(this.getApplication(), nextTop.getClassName());
            it.putExtra("jsonData", jsonData);
            // The previous page receives its own stored URL, so it keeps its script path while
            // getting the new data.
            it.putExtra("jsUrl", nextTop.getPageUrl());
            it.putExtra("paramIsObject", paramIsObject);
            startActivity(it);
            this.changeAnimation(animation);
        }
    }

    /**
     * 页面跳转
     *
     * @param url   页面路径地址
     * @param jsonData  要传入页面的参数值
     * @param flag
     * @param animation
     */
    public void goTo(String url, String jsonData, boolean flag,
                     String animation, String orientation, boolean paramIsObject) {
        // Opens url in the activity class of the record from app.getInstance(), records the
        // current and previous URLs on it and pushes it. With flag true the current top record is
        // popped first and this activity finishes after starting the next, so the new page
        // replaces the current one.
        Log4j.debug("跳转页面：" + url + ">>>>>>>>>>>>>数据：" + jsonData);
        App app = this.getApp();
        AppManager.setApp(app);
        ActivityModel top = app.getInstance();
        if (top != null) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), top.getClassName());

            intent.putExtra("jsonData", jsonData);
            intent.putExtra("jsUrl", url);
            intent.putExtra("prePage", page);
            intent.putExtra("paramIsObject", paramIsObject);
            intent.putExtra("model", top.getClassName());
            intent.putExtra("orientation", orientation);
            top.setUsed(true);
            top.setPageUrl(url);
            top.setPreUrl(page);
            // Example: stack [A, B] with flag true becomes [A, C]; with flag false it becomes [A,
            // B, C].
            if (flag) {
                app.getStack().remove(app.getStack().size() - 1);
            }
            app.addModel(top);
            startActivity(intent);
            // Lower-cased before matching, so "SlideLeft" selects the same transition as
            // "slideleft".
            this.changeAnimation(animation.toLowerCase());
            if (flag) {
                finish();
            }
        }

    }

    /**
     * 页面跳转方式
     *
     * @param url
     * @param jsonData
     */
    public void gotoPage(String url, String jsonData) {

        // Lighter form of goTo: no prePage, orientation or paramIsObject extras, no animation, the
        // record is pushed with getStack().add instead of addModel, and this page stays open.
        App app = (App) getApplicationContext();
        ActivityModel top = app.getInstance();

        if (top != null) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), top.getClassName());

            intent.putExtra("jsonData", jsonData);
            intent.putExtra("jsUrl", url);
            intent.putExtra("model", top.getClassName());
            top.setUsed(true);
            top.setPageUrl(url);
            getApp().getStack().add(top);
            startActivity(intent);
        }

    }

    /**
     * 初始化Js
     */
    protected void initJsContext() {
        // bind attaches the engine to this activity; onCreate does this before loadPage, which
        // evaluates the page script through getJavascriptEngine.
        this.javascriptEngine = this.app.getJavascripetEngine();
        this.javascriptEngine.bind(this);
    }

    /**
     * 判断应用是否在前台
     * @return
     */
    public boolean isAppOnForeground() {
        // Looks for a running process whose name equals this package name and whose importance is
        // IMPORTANCE_FOREGROUND; a null process list counts as background. onStop relies on this
        // to detect the app leaving the foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    protected void loadPage() {
        Intent intent = this.getIntent();
        // Nothing is loaded when the Intent carries no jsUrl.
        if (intent == null || intent.getStringExtra("jsUrl") == null) {
        } else {
            // This page becomes the refresh target before its script runs.
            AppManager.setHandel(refreshHand);
            String url = intent.getStringExtra("jsUrl");
            // jsUrl is expected to contain "/src"; without it indexOf returns -1 and substring
            // throws.
            parentUrl=url.substring(url.indexOf("/src"));
            model = intent.getStringExtra("model");
            if (intent == null || intent.getStringExtra("jsUrl") == null) {
                return;
            }
            page = intent.getStringExtra("jsUrl");
            params = intent.getStringExtra("jsonData");
            paramIsObject = intent.getBooleanExtra("paramIsObject", false);
            InputStream is = null;
            try {
                String jsUrl = intent.getStringExtra("jsUrl");
                // A path that is not an existing file is treated as a bundled asset and converted
                // before opening.
                if (!FileUtil.isFileExist(jsUrl)) {
                    jsUrl = ResourceManager.convertToAssetPath(jsUrl);
                }
                DebugLog.timestamp("start load page.....");
                is = FileUtil.getFileInputStream(jsUrl);
                // Evaluation failures are only printed, leaving the page without UI; the stream is
                // closed in finally either way.
                getJavascriptEngine().evaluate(is);
                DebugLog.timestamp("end page load");
                DebugLog.println();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results of capture requests started through baseCapacityBridge back to the
        // script, matching the request codes defined on BaseCapacityBridge. Picture, album, video
        // and crop results go to the callback name the bridge stored, read with getSeletePhotoId.
        super.onActivityResult(requestCode, resultCode, data);
        Log4j.debug("baseauth", "执行成功");
        BaseCapacityBridge bridge = (BaseCapacityBridge) EmpBridgeManager.getBridge(this, "baseCapacityBridge");
        Log4j.debug("baseauth", "回调Id:" + bridge.getSeletePhotoId());
        // A scan result ending in the character 败 is reported to failureBarCodeScanner; any other
        // result goes to BarCodeScanner.
        if (requestCode == BaseCapacityBridge.BARCODE && resultCode == Activity.RESULT_OK) {
            String twocode = data.getStringExtra("twocode");
            String params = EventManager.getArgs(twocode);
            Log4j.debug("code", "code：" + twocode);
            if (twocode.endsWith("败")) {
                // 失败
                EventManager.callBack(this, "failureBarCodeScanner", params);
            } else {
                // 成功
                EventManager.callBack(this, "BarCodeScanner", params);
            }
        } else if (requestCode == BaseCapacityBridge.PICTURE && resultCode == Activity.RESULT_OK) {
            String params = EventManager.getArgs(bridge.getPicturePath());
            EventManager.callBack(this, bridge.getSeletePhotoId(), params);
        } else if (requestCode == BaseCapacityBridge.PICTURE && resultCode == Activity.RESULT_CANCELED) {
            String params = EventManager.getArgs("拍照失败");
            EventManager.callBack(this, "failureStartCamera", params);
        } else if (requestCode == BaseCapacityBridge.SAVEDPHOTOALBUM && resultCode == Activity.RESULT_OK && null != data) {
            // The chosen image's file path is read from the MediaStore DATA column of the returned
            // content URI.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // Scaling runs only when the bridge holds a width other than null, "" or "0" and the
            // image is wider than it. Example: a 3000-pixel-wide /x/IMG_1.jpg with width "800" is
            // scaled and saved as mobile/temp/IMG_1_800.jpg under the sd card directory.
            String zoomWidth = bridge.getSeletePhotoPwidth();
            if (zoomWidth != null && !"0".equals(zoomWidth) && !"".equals(zoomWidth)) {
                Log4j.debug("baseauth", "开始压缩图片，新宽度：" + zoomWidth);
                Bitmap bitmap = ImageUtil.getBitmapFromSrc(picturePath);
                if (bitmap.getWidth() > Integer.parseInt(zoomWidth)) {
                    Bitmap img = ImageUtil.scaleImg(bitmap, Integer.parseInt(zoomWidth));
                    File fileDir = new File(ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/");
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    picturePath = ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/" + picturePath
                            .substring(picturePath.lastIndexOf("/") + 1, picturePath
                                    .lastIndexOf(".")) + "_" + zoomWidth + ".jpg";

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(
                                picturePath);
                        // Quality 100 is the highest JPEG setting; the scaled copy is recycled in
                        // finally once written.
                        img.compress(Bitmap.CompressFormat.JPEG, 100, fos); //压缩保存
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                            img.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The decoded original is recycled whether or not a scaled copy was made.
                bitmap.recycle();
            }
            picturePath = picturePath.replaceFirst(ResourceManager.getSdcarDir(), "sd://");
            Log4j.debug("baseauth", "picturePath:" + picturePath);
            String params = EventManager.getArgs(picturePath);
            EventManager.callBack(this, bridge.getSeletePhotoId(), params);
        } else if (requestCode == BaseCapacityBridge.VIDEO && resultCode == Activity.RESULT_OK) {
            String params = EventManager.getArgs(bridge.getVideoPath());
            EventManager.callBack(this, bridge.getSeletePhotoId(), params);
        } else if (requestCode == BaseCapacityBridge.CROPIMAGE && resultCode == Activity.RESULT_OK) {
            // A crop result carries the bitmap in the data extra; it is written under a random
            // UUID name in mobile/temp, so repeated crops never overwrite each other.
            Bundle bundle = data.getExtras();
            //获得拍摄的照片
            Bitmap bm = (Bitmap) bundle.get("data");
            String picturePath = ResourceManager.getSdcarDir() + "mobile" + File.separator + "temp/" + UUID.randomUUID() + ".jpg";
            File file = new File(ResourceManager.getSdcarDir() + "mobile/temp/");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(
                        picturePath);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos); //压缩保存
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bm.recycle();
            picturePath = picturePath.replaceFirst(ResourceManager.getSdcarDir(), "sd://");
            EventManager.callBack(this, bridge.getSeletePhotoId(), EventManager.getArgs(picturePath));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -1 selects the default activity_main layout.
        onCreate(savedInstanceState, -1);
    }

    protected void onCreate(Bundle savedInstanceState, int layout) {
        // Order matters: orientation is fixed before super.onCreate, the layout is set before
        // ll_main is looked up, and objects, the child activity manager and the JS engine exist
        // before loadPage evaluates the script and fireOnLoadEvent runs.
        try {
            UmsAgent.init(this,
                    ConfigManager.getClientConfig().getUMSAgentServerAddress());
            UmsAgent.setDefaultReportPolicy(this, UmsAgent.SendPolicy.REALTIME);

            app = (App) getApplication();
            Intent intent = getIntent();
            // The Intent's orientation extra overrides the configured value unless it is null or
            // empty.
            String orientation = ConfigManager.getClientConfig().getOrientation();
            if (intent.getStringExtra("orientation") != null
                    && !intent.getStringExtra("orientation").equals("")) {
                orientation = intent.getStringExtra("orientation");
            }
            if ("horizontal".equals(orientation)) {
                // Orientation is requested only while none has been set yet, and isRecreate
                // records that it was.
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    isRecreate = true;
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    super.onCreate(savedInstanceState);
                    this.setContentView(R.layout.activity_main);
                }
            } else if ("vertical".equals(orientation)) {
                if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    isRecreate = true;
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    super.onCreate(savedInstanceState);
                    this.setContentView(R.layout.activity_main);
                }
            }
            // Messages arrive as broadcasts with type and args extras and are forwarded unchanged
            // to 1onMsgReceive.
            IntentFilter mFilter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent msgIntent) {
                    // 消息类型
                    String type = msgIntent.getStringExtra("type");
                    // 接收到的参数
                    String args = msgIntent.getStringExtra("args");
                    EventManager.callBack(BaseActivity.this, "1onMsgReceive", type, args);
                }
            };
            this.registerReceiver(receiver, mFilter);
            screenReceiver = new BroadcastReceiver() {
                // Last state reported: 1 screen on, -1 screen off, 2 user present; a repeated
                // broadcast of the same state reaches the script only once.
                private int flag = 0;

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        if (flag != 1) {
                            flag = 1;
                            EventManager.callBack(BaseActivity.this, "1onScreenOn", "");
                        }

                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if (flag != -1) {
                            flag = -1;
                            EventManager.callBack(BaseActivity.this, "1onScreenOff", "");
                        }

                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        if (flag != 2) {
                            flag = 2;
                            EventManager.callBack(BaseActivity.this, "1onUserPresent", "");
                        }
                    }
                }
            };

            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenReceiver, screenFilter);
            super.onCreate(savedInstanceState);
            if(layout<0){
            	this.setContentView(R.layout.activity_main);
            }else{
            	// A subclass layout must still contain a LinearLayout with id ll_main, since it is
            	// looked up below.
            	this.setContentView(layout);
            }
            

            this.functions = new HashMap<String, Object>();

            ll_main = (LinearLayout) this.findViewById(R.id.ll_main);
            objects = new LinkedHashMap<String, IModel>();
            // Single mode: only one embedded activity is resumed at a time.
            mactivityGroup = new LocalActivityManager(this, true);
            mactivityGroup.dispatchCreate(savedInstanceState);
            this.initJsContext();

            // A device shake is forwarded to the script as 1onShake.
            new ShakeListener(this).setOnShakeListener(new ShakeListener.OnShakeListener() {
                public void onShake() {
                    EventManager.callBack(BaseActivity.this, "1onShake", "");
                }
            });
            // 默认隐藏软键盘
            this
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Full screen only when the configured show-status-bar value is exactly "false".
            if (("false").equals(ConfigManager.getClientConfig().getShowStatusBar())) {
                this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (NullPointerException e) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_main);
            ll_main = (LinearLayout) this.findViewById(R.id.ll_main);
            if(app==null){
            	app = (App) getApplication();
            }

            Intent intent = new Intent(getApplicationContext(), StartUpActivity.class);
            startActivity(intent);

            this.finish();
            return;
        }

        this.loadPage();
        this.fireOnLoadEvent();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: releases the stack record, unregisters receivers, destroys
        // child activities, disposes the engine and clears the bridge's intervals. A
        // NullPointerException, for instance when onCreate failed before initJsContext, ends the
        // remaining cleanup with only a log entry.
        super.onDestroy();
        try {
            app.setUnUsed(model);
            objects = null;
            if(receiver!=null){
            	this.unregisterReceiver(receiver);
            }
            if(screenReceiver!=null){
            	this.unregisterReceiver(screenReceiver);
            }
            for (int i = 0; i < receiverList.size(); i++) {
            	this.unregisterReceiver(receiverList.get(i));
			}
            if (mactivityGroup != null) {
                mactivityGroup.dispatchDestroy(this.isFinishing());
            }
            
            javascriptEngine.dispose();
            getEmpBridge().clearAllInterval();
            getEmpBridge().release();
            // The download receiver is unregistered only when a downfile entry was placed in
            // functions.
            if(this.getFunctions().containsKey("downfile")){
            	unregisterReceiver(DownFileManagerBridge.getInstance(this).fileReceiptBroadCast);
            	DownFileManagerBridge.setNULL();
            }
            if(objects!=null){
            	Set<String> keySet = objects.keySet();
                for (String key : keySet) {
                	if(objects.get(key) instanceof BaseWidgetModel){
                		BaseWidgetModel model = (BaseWidgetModel) objects
                				.get(key);
                		if (model.getNativeWidget().getBackground() instanceof BitmapDrawable) {
							BitmapDrawable background = (BitmapDrawable) model.getNativeWidget().getBackground();
							if (background != null && !background.getBitmap().isRecycled()) {
								model.getNativeWidget().setBackgroundResource(0);
								background.setCallback(null);
								background.getBitmap().recycle();
							}
						}
                	}
				}
                System.gc();
            }
        } catch (NullPointerException e) {
            Log4j.debug(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the only page in the stack arms or triggers exit; otherwise the script decides
        // through 1onPressBackKeySystem. The key is consumed in both cases, so back never finishes
        // the activity by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 首先判断堆栈内是否只剩一个
            if (app.getStack().size() == 1) {
                exit();
            } else {
                pressBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing jsonData reaches the script as "{}".
        String jsonData = intent.getStringExtra("jsonData") == null ? "{}"
                : intent.getStringExtra("jsonData");
        boolean paramIsObject = intent.getBooleanExtra("paramIsObject", false);
        // This page becomes the refresh target again now that it is in front.
        AppManager.setHandel(refreshHand);
        try {
            fireOnBackEvent(jsonData, paramIsObject);
        } catch (NullPointerException e) {
            Log.e("------", "异常异常异常");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mactivityGroup != null) {
            mactivityGroup.dispatchPause(isFinishing());
        }
        UmsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mactivityGroup != null) {
            mactivityGroup.dispatchResume();
        }
        // onStop sets this flag; the first page to resume afterwards reports 1onForceground, stops
        // BackService and clears the flag so later resumes skip this.
        if (GlobalManager.isInBackground) {
            GlobalManager.isInBackground = false;
            Log.d("app", "程序激活，进入前台");
            EventManager.callBack(this, "1onForceground", "");
            BackService.actionStop(this);
        }
        UmsAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stopping page checks whether the app as a whole has left the foreground, and only
        // then reports 1onBackground and starts BackService.
        if (!isAppOnForeground()) {
            Log.d("app", "程序切到后台");
            EventManager.callBack(this, "1onBackground", "");
            GlobalManager.isInBackground = true;
            BackService.actionStart(this);
        }

    }

    /**
     * Android系统的返回按钮Event
     */
    public void pressBackKey() {
        // Back on a page that is not the last in the stack is handled by the script through this
        // callback.
        EventManager.callBack(this, "1onPressBackKeySystem", "");
    }

    /**
     * 页面刷新
     *
     * @param url   页面路径地址
     * @param jsonData  要传入页面的参数值
     */
    public void refresh(String url, String jsonData) {
        // Reloads by starting a fresh activity for url with the current paramIsObject and
        // finishing this one; the new record is pushed and this page's record released. A null
        // url, or no record from getInstance, does nothing.
        if (url != null) {
            App app = (App) getApplicationContext();
            AppManager.setApp(app);
            ActivityModel top = app.getInstance();
            if (top != null) {
                Intent intent = new Intent();
                intent.setClassName(this.getPackageName(), top.getClassName());
                intent.putExtra("jsonData", jsonData);
                intent.putExtra("jsUrl", url);
                intent.putExtra("prePage", page);
                intent.putExtra("paramIsObject", paramIsObject);
                intent.putExtra("model", top.getClassName());
                top.setUsed(true);
                top.setPageUrl(url);
                top.setPreUrl(page);
                startActivity(intent);
                // Always the slideleft transition, whatever animation brought the page in.
                changeAnimation("slideleft");
                app.setUnUsed(model);
                app.getStack().add(top);
                finish();
            }
        }
    }

    /**
     * 将页面引入的url加入int页面的urls集合中
     * @param includeUrl
     */
    public void saveIncludeFile(String includeUrl) {
		// Example: with parentUrl "/src/a.js", including "/src/c.js" twice keeps one entry; after
		// setParentUrl("/src/b.js") another include gives {"/src/c.js": ["/src/a.js",
		// "/src/b.js"]}.
		if (!allUrls.contains(includeUrl)) {
			this.allUrls.add(includeUrl);
		}
		if (parentUrls.containsKey(includeUrl)) {
			ArrayList<String> arrayList = parentUrls.get(includeUrl);
			if (!arrayList.contains(parentUrl)) {
				arrayList.add(parentUrl);
			}
		}else {
			ArrayList<String> arrayList= new ArrayList<String>();
			arrayList.add(parentUrl);
			parentUrls.put(includeUrl, arrayList);
		}
	}

    public void setEmpBridge(EmpBridge empBridge) {
        this.empBridge = empBridge;
    }
    
    public void setJavascriptEngine(IJavascriptEngine javascriptEngine) {
        this.javascriptEngine = javascriptEngine;
    }
    
    public void setParentUrl(String parentUrl) {
        this.parentUrl = parentUrl;
    }

    public void setReceiverList(ArrayList<BroadcastReceiver> receiverList) {
        this.receiverList = receiverList;
    }

    /**
     * 退出程序
     */
    private void exit() {
        // Called only when the stack holds a single page; a second press within two seconds hands
        // over to Act.exit.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT)
                    .show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Act.exit(this);
        }
    }

	private void sendBroadRefresh(String param) {
		// Broadcasts a "_refresh" Intent carrying the url extra, only for URLs this page itself
		// included.
		if (allUrls.contains(param)) {
			Intent intent= new Intent("_refresh");
			intent.putExtra("url", param);
			sendBroadcast(intent);
		}
	}

    public void alert(String msg) {
        // The dialog is built on the grandparent when this page sits two container levels deep; a
        // page with no parent, or a parent without its own parent, uses itself.
        Activity parent = this.getParent();
        if (parent != null) {
            if (parent.getParent() != null) {
                parent = this.getParent().getParent();
            } else {
                parent = this;
            }
        } else {
            parent = this;
        }

        AlertDialog alertDs = new AlertDialog.Builder(parent)
                .setIcon(android.R.drawable.btn_star).setTitle("message")
                .setMessage(msg)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDs.show();
    }

    /**
     * Receives refresh messages through the handler registered with AppManager: what == 1 reloads
     * this page with its current params, and any other message carries a changed file URL in obj.
     */
    final class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                Log.d("refresh", "刷新当前页面,"+page);
                refresh(page,params);
			}else {
				Log.d("refresh", "不在当前页面，"+msg.obj);
				// A URL this page never included is ignored. For an included file, each recorded
				// includer equal to this page's /src path reloads this page, and every other
				// includer is broadcast, though only if it is itself in allUrls. With no includer
				// record the changed URL itself is broadcast.
				if (allUrls.contains(msg.obj)) {
					if (parentUrls.containsKey(msg.obj)) {
						ArrayList<String> arrayList = parentUrls.get(msg.obj);
						// Cut at "/src" to match the form stored in parentUrl, so the comparison
						// below works on the same path shape.
						String p=page.substring(page.indexOf("/src"));
						for (int i = 0; i < arrayList.size(); i++) {
							if (p.equals(arrayList.get(i))) {
								refresh(page, params);
							}else {
								sendBroadRefresh(arrayList.get(i));
							}
						}
					}else {
						sendBroadRefresh(msg.obj.toString());
					}
				}
			}
        }
    }

}
