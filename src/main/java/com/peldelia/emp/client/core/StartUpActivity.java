/*
 * Launches the client and opens the configured entry page. On a first start, onCreate hands init
 * to a worker thread that loads client and config state, probes the JS debug server and uploads
 * device info, then posts message 2. When the client is already set up, onCreate applies the
 * window and orientation settings, shows the logo page itself and starts initJsContextCache, which
 * posts message 1. GoEntryHandler receives either message on the main thread, shows the logo page
 * if it has not been shown yet, and calls loadEntryPage with the entryUrl that showLogoPage
 * resolves.
 */
package com.peldelia.emp.client.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrora.xth.R;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.upload.DeviceInfoUpload;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.DebugServices;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.NetUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 启动页,接收参数地址自动到入口页面
 */
public class StartUpActivity extends BaseActivity {
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main thread's looper. handleMessage therefore runs on the main thread
     * even though both messages are sent from worker threads.
     */
    Handler handle = new GoEntryHandler();
    /**
     * Set by showLogoPage and read by goToEntyPage. It stays null until the logo page has been
     * shown, and each handler branch reaches goToEntyPage only after showLogoPage has run.
     */
    String entryUrl = null;

    /**
     * 查看js调试服务器是否连接成功
     */
    private void isServerEnable() {
        // The probe is skipped without a network or unless both debug flags are on, and then
        // isConnectJSDebugServer keeps whatever value it already had.
        if(NetUtil.isNetWorkEnable(this)){
            if (GlobalManager.isDebugMode && GlobalManager.isJSDebugEnable) {
                String logUrl = "http://" + ConfigManager.getClientConfig().getDebugServerUrl() + "/log";
                try {
                    HttpGet request = new HttpGet(logUrl);
                    HttpClient hc = new DefaultHttpClient();
                    HttpResponse rs;
                    // This is a blocking HTTP call, so it must stay on a worker thread. It is
                    // called only from the threads started in init and initJsContextCache.
                    rs = hc.execute(request);
                    // Only a 200 status counts as connected; any other status, or any exception
                    // while connecting, sets the flag to false.
                    int status = rs.getStatusLine().getStatusCode();
                    if (status == HttpStatus.SC_OK) {
                        GlobalManager.isConnectJSDebugServer = true;
                    } else {
                        if (Log.isError()) {
                            Log.e("DebugServices", "js调试服务器连接失败...");
                        }
                        GlobalManager.isConnectJSDebugServer = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Log.isError()) {
                        Log.e("DebugServices", "js调试服务器连接失败...");
                    }
                    GlobalManager.isConnectJSDebugServer = false;
                }
            }
        }
    }

    /**
     * 上传用户信息
     */
    private void uploadDevice(){
        if (NetUtil.isNetWorkEnable(StartUpActivity.this)) {
            // The "isUpload" flag in the "uploadDeviceInfo" preferences gates the upload. It
            // defaults to false, so the upload is attempted on each start until true is stored
            // there.
            SharedPreferences perferences = getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE);
            boolean isUploaded = perferences.getBoolean("isUpload", false);
            if (!isUploaded) {
                DeviceInfoUpload.uploadInfo(StartUpActivity.this);
            }
        }
    }

    /**
     * 跳转到入口页面
     */
    public void goToEntyPage() {
        loadEntryPage(entryUrl);
    }

    /**
     * 跳到其它界面
     */
    @Override
    public void gotoPage(String page, String jsonData) {
        // Nothing happens when the application gives no ActivityModel. Otherwise the model is
        // marked used, given the page and pushed onto the application stack before the activity
        // named by its class name is started with the page and JSON data as extras.
        App app = ((App) this.getApplicationContext());
        ActivityModel am = app.getInstance();
        if (am != null) {
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), am.getClassName());
            intent.putExtra("jsonData", jsonData);
            intent.putExtra("jsUrl", page);
            intent.putExtra("model", am.getClassName());
            am.setUsed(true);
            am.setPageUrl(page);
            app.getStack().add(am);
            startActivity(intent);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // Runs on a worker thread. The config is loaded before isServerEnable reads the debug
        // server address from it, and message 2 is sent last so the handler sees a finished init.
        new Thread() {
            public void run() {
                ClientInitManager.init(StartUpActivity.this);
                if (ConfigManager.getClientConfig() == null) {
                    ConfigManager.init();
                }
                app = (App) getApplication();
                app.setInit(true);
                // 判断测试服务器是否连接成功
                isServerEnable();
                // 上传设备信息
                uploadDevice();
                //初始化常量
                ValuesManager.initValues(StartUpActivity.this);
                handle.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * 初始化js上下文
     */
    public void initJsContextCache() {
        // Uses the app field, which onCreate assigns before calling this method. New start JS
        // contexts are created only when fewer than three are cached; with three or more, the
        // existing ones are reused.
        new Thread() {
            public void run() {
                super.run();
                if(app.getContextListSize() < 3){
                    app.initStartJsContext();
                }
                app.setInit(true);
                AppManager.setApp(app);
                // 判断测试服务器是否连接成功
                isServerEnable();
                // Message 1 tells the handler that onCreate has already shown the logo page. The
                // handler cannot run before onCreate returns, so it only needs to open the entry
                // page.
                handle.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Resets the per-page maps and pushes a model for this activity, holding the entry url, onto
     * the application stack. It then sets up the JS context and evaluates the page script, so the
     * load event fires only after the script has been evaluated.
     */
    public void loadEntryPage(String url) {
        AppManager.setHandel(refreshHand);
        functions = new HashMap<>();
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        App app = (App) getApplicationContext();
        // Uses the same "utile" type string that BaseGroupActivity passes to app.getInstance.
        ActivityModel am = new ActivityModel(false, StartUpActivity.class.getName(), "utile");
        am.setUsed(true);
        am.setPageUrl(url);
        am.setClassName(StartUpActivity.this.getClass().getName());
        app.getStack().add(am);
        objects = new LinkedHashMap<>();
        initJsContext();
        loadPage(url);
        fireOnLoadEvent();

    }

    public void loadPage(String page) {
        InputStream in = null;
        // The parameters come from the intent that started this activity. On a cold start,
        // MessageActivity sends the message as "jsonData" with "paramIsObject" true; without these
        // extras, params is null and the flag is false.
        Intent intent = getIntent();
        try {
            params = intent.getStringExtra("jsonData");
            paramIsObject = intent.getBooleanExtra("paramIsObject", false);
            in = FileUtil.getFileInputStream(page);
            // Any failure while opening or evaluating the script is printed and swallowed, so
            // loadEntryPage still goes on to fire the load event. The stream is closed in finally
            // in either case.
            this.getJavascriptEngine().evaluate(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.doSuperCreate(savedInstanceState);
        // Turns off StrictMode detection on the main thread for everything that runs on it
        // afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // 处理消息 清理掉之前的东西
        PushService.UNREAD_MSG_NUMBER = 0;
        // The screen density and the dp and sp scale factors are recomputed on every start, before
        // either branch, from the base dp sizes in GlobalManager.
        Constants.DPI_CODE = Act.getScreenDPI(this);
        GlobalManager.dpProportion = Tools.calculateDpProportion(this,
                GlobalManager.baseDpX, GlobalManager.baseDpY);
        GlobalManager.spProportion = Tools.calculateSpProportion(this,
                GlobalManager.baseDpX, GlobalManager.baseDpY);
        // 如果客户端没初始化 则进行初始化
        if (!ClientInitManager.isInited()) {
            // On a first start, the fullscreen flag, the logo page and the entry page all wait for
            // message 2 from the init thread.
            init();
        } else {
            if (ConfigManager.getClientConfig() == null) {
                ConfigManager.init();
            }
            // An already initialized client is re-initialized only when ClientInitManager says it
            // must be and the config's debug mode is the string "false"; in debug mode the
            // existing state is kept.
            if (ClientInitManager.isEmpClientNeedReInit(StartUpActivity.this) && "false".equals(ConfigManager.getClientConfig().getDebugMode())) {
                init();
            } else {
                ClientConfig clientConfig = ConfigManager.getClientConfig();
                // 如果配置文件里不显示标题栏，则去掉
                if ("false".equals(clientConfig.getShowStatusBar())) {
                    getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                // Assigned here, before initJsContextCache reads app on its worker thread.
                app = (App) getApplication();
                String orientation = ConfigManager.getClientConfig().getOrientation();
                Intent intent = getIntent();
                // A non-empty "orientation" extra overrides the config value. For example, config
                // "vertical" with extra "horizontal" requests landscape.
                if (intent.getStringExtra("orientation") != null && !intent.getStringExtra("orientation").equals("")) {
                    orientation = intent.getStringExtra("orientation");
                }
                // An orientation is set only while none has been requested yet; only in that case
                // are isRecreate raised and super.onCreate run with the main layout. Any other
                // orientation value skips all of these steps.
                if ("horizontal".equals(orientation)) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        this.isRecreate = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        super.onCreate(savedInstanceState);
                        setContentView(R.layout.activity_main);
                    }
                } else if ("vertical".equals(orientation)) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        this.isRecreate = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        super.onCreate(savedInstanceState);
                        setContentView(R.layout.activity_main);
                    }
                }
                // 初始化核心js上下文
                initJsContextCache();
                // 初始化启动logo页面
                showLogoPage();
                // 上传设备信息
                uploadDevice();
                //初始化常量
                ValuesManager.initValues(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Act.exit runs on back, and the key event is still passed on to the superclass
            // afterwards.
            Act.exit(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 显示启动图片
    public void showLogoPage() {
        ImageUtil.getIImageCache(getApplicationContext());
        // 取得入口applicationId
        String entryId = ConfigManager.getClientConfig().getEntryAppId();
        /**
         * 变成js文件的绝对地址
         */
        entryUrl = ConfigManager.getClientConfig().getEntryPage();
        // The entry page is resolved in steps: first relative to the entry app's resources, then
        // renamed to the platform's file name. If no file exists at the resulting path, it is
        // converted to an asset path.
        entryUrl = ResourceManager.getResourcePathFromSrc(entryId, entryUrl);
        // 把文件名换成对应的平台的文件名
        entryUrl = ResourceManager.convertHtmlFileName(entryUrl);
        if (!FileUtil.isFileExist(entryUrl)) {
            entryUrl = ResourceManager.convertToAssetPath(entryUrl);
        }
        // Makes the entry app the current app before any entry page is loaded.
        AppManager.setCurrentAppId(entryId);
        AppManager.adapte(entryId);
        // 设置主布局资源
        setContentView(R.layout.activity_main);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // A full-size child layout is added to ll_main, and its background is set from the
        // configured entry image.
        LinearLayout layout = new LinearLayout(this);
        ll_main.addView(layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 获取图片名称
        String pic = ConfigManager.getClientConfig().getEntryImage();
        ImageUtil.getIImageCache().setViewsBackGround(layout, pic);
        new EditText(this);
        app = (App) getApplication();
        // Registers this activity with the application.
        app.addActivity(this);
    }

    /**
     * 跳转到应用首页
     */
    final class GoEntryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In debug mode, the debug services are started on every message the handler receives.
            if(ConfigManager.getClientConfig().getDebugMode().equals("true")){
                DebugServices.startup();
            }
            // Message 2 comes from init, where showLogoPage has not run yet, so the fullscreen
            // setting and the logo page are applied here first. Any other message only opens the
            // entry page.
            if(msg.what == 2){
                if ("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
                    getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                showLogoPage();
                goToEntyPage();
            }else{
                goToEntyPage();
            }
        }
    }
}
