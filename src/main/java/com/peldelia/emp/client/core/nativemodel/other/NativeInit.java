/*
 * Exposes app and client update checks, install, uninstall, secure-channel setup and push-service
 * start to the script layer. Each long-running action runs on a new thread and reports back by
 * posting a map of function name, params and optional data, with what set to 0, through the
 * NativeInitHelper built in the constructor. sendEndMsg is the shared path for results without
 * data. install and uninstall run on the caller's thread and return "true" or "false" as strings.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Message;

import com.peldelia.emp.client.application.update.AppUpdateManager;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.msg.MsgUtil;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.VersionStringComparator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该方法用于应用程序的更新动作,操作对象主要是wgt包
 */
public class NativeInit extends BaseOtherNative {

    private static final long serialVersionUID = -2155155152902141124L;

    BaseActivity context;

    /**
     * Receives every result message posted from the worker threads below; it is constructed with
     * this instance.
     */
    private NativeInitHelper handle;

    public NativeInit(BaseActivity context) {
        super();
        this.context = context;
        handle = new NativeInitHelper(this);
    }

    /**
     * 获取context
     *
     * @return context
     */
    public BaseActivity getContext() {
        return context;
    }

    /**
     * 具体的更新客户端的动作
     */
    public void appUpdate() {

        final NativeInit current = this;
        // The update runs on its own thread so the caller returns at once, and doUpdate receives
        // this instance.
        new Thread() {
            public void run() {
                super.run();
                AppUpdateManager.doUpdate(current);
            }

        }.start();
    }

    /**
     * 创建安全通道
     */
    public void createSecurityChannel() {
        new Thread() {
            public void run() {
                super.run();
                // The outcome is reported only as onSuccess or onFailure, with an empty JSON array
                // as params.
                if (SecurityMananger.createSecurityChannel()) {
                    sendEndMsg("onSuccess", "[]");
                } else {
                    sendEndMsg("onFailure", "[]");
                }
            }
        }.start();
    }

    /**
     * 检查是否有可更新的应用程序wgt包
     */
    public void hasUpdatableApp() {
        new Thread() {
            public void run() {
                super.run();
                Map<String, Object> result = new HashMap<String, Object>();
                String funcName = "";
                String params = "";
                JSONArray tempAppArray = AppUpdateManager.hasUpdatableApp();
                // A null array is reported as onFailureHasUpdate with empty params; otherwise
                // params tells whether entries exist, so a two-entry array gives "true" and an
                // empty one gives "false".
                if(tempAppArray == null) {
                    funcName = "onFailureHasUpdate";
                } else if (tempAppArray.length() > 0) {
                    params = "true";
                    funcName = "onSuccessHasUpdate";
                } else {
                    params = "false";
                    funcName = "onSuccessHasUpdate";
                }

                result.put("function", funcName);
                result.put("params", params);
                // The list is attached as data whenever one was returned, even when it is empty.
                if(tempAppArray != null)
                    result.put("data", tempAppArray.toString());
                Message msg = handle.obtainMessage(0, result);
                boolean flag = handle.sendMessage(msg);
                if (!flag) {
                    Log.e("NativeInit", "手机操作系统推送消息失败");
                }
            }
        }.start();
    }

    /**
     * 检查是否有可更新的客户端
     */
    public void hasUpdatableClient() {
        new Thread() {
            public void run() {
                super.run();
                JSONArray clientArray = null;
                JSONObject clientJSON = null;
                Map<String, Object> result = new HashMap<String, Object>();
                String funcName = "";
                // params starts as "false", so failure messages and the no-newer-version case both
                // carry "false".
                String params = "false";
                String tempInfo = AppUpdateManager.getUpdateClient();
                // Both a null and an empty reply are reported as failure; any other reply must
                // parse as a JSON object with a clientApps array.
                if(tempInfo != null) {
                    if("".equals(tempInfo)) {
                        funcName = "onFailureHasUpdateClient";
                    } else {
                        try{
                            JSONObject tempClient = new JSONObject(tempInfo);
                            clientArray = tempClient.getJSONArray("clientApps");

                            // Only the first entry of clientApps is compared, and an empty array
                            // leaves clientJSON null, which reports success with "false".
                            if(clientArray.length() > 0) {
                                clientJSON = clientArray.getJSONObject(0);
                            }

                            if(clientJSON != null) {
                                String clientVersion = clientJSON.getString("version");
                                String curentClientVersion = ConfigManager.getClientConfig().getClientversion();
                                // A negative comparison means the running client version sorts
                                // before the offered one, so an update is reported as available.
                                if(new VersionStringComparator().compare(curentClientVersion, clientVersion) < 0) {
                                    params = "true";
                                }
                            }

                            funcName = "onSuccessHasUpdateClient";
                        } catch (JSONException | NumberFormatException e) {
                            Log.d("updateApp", "更新应用发生错误");
                            funcName = "onFailureHasUpdateClient";
                        }
                    }
                } else {
                    funcName = "onFailureHasUpdateClient";
                }

                result.put("function", funcName);
                result.put("params", params);
                // The whole clientApps array is attached, but only when a first entry existed.
                if(clientJSON != null)
                    result.put("data", clientArray.toString());

                Message msg = handle.obtainMessage(0, result);
                boolean flag = handle.sendMessage(msg);
                if (!flag) {
                    Log.e("NativeInit", "手机操作系检查客户端更新出现问题");
                }
            }
        }.start();
    }

    /**
     * 安装某个应用
     *
     * @param appName 应用资源路径
     * @return 安装成功返回"true"，否则"false"
     */
    public String install(String appName) {
        // The boolean from installApp is turned into the string form that the script layer reads.
        String path = ResourceManager.getResourcePathFormRes(appName);
        return AppInstallManager.installApp(path)?"true":"false";
    }

    /**
     * 卸载应用
     *
     * @param appId 应用id
     * @return 卸载成功返回"true"，否则"false"
     */
    public String uninstall(String appId) {
        String result = "false";
        String instAppDir = ResourceManager.getInstAppDir();
        String appPath = instAppDir + appId;
        try {
            // Deletion happens only when the resolved app folder lies below the install directory.
            // With instAppDir "/apps/", an appId of "../etc" resolves to "/etc" and is refused,
            // and an empty appId resolves to the directory itself and is also refused.
            if (isInsideDir(instAppDir, appPath)) {
                FileUtil.deleteFile(appPath);
                ConfigManager.removeAppConfig(appId);
                result = "true";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check, and
     * a null base becomes the current working directory.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator keeps a sibling such as "/apps2/x" from passing as inside
        // "/apps".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public void sendEndMsg(String funcName, String params) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("function", funcName);
        result.put("params", params);
        Message msg = handle.obtainMessage(0, result);
        // sendMessage returns false when the message could not be queued; that case is only
        // logged, and the result is not delivered.
        boolean flag = handle.sendMessage(msg);
        if (!flag) {
            Log.e("NativeInit", "手机操作系统推送消息失败");
        }
    }

    /**
     * 开启推送服务
     */
    public void startMsgService() {
        new Thread() {
            public void run() {
                super.run();
                MsgUtil.startMsgService(context);
                // onSuccess is sent as soon as startMsgService returns, with no check of its
                // outcome.
                sendEndMsg("onSuccess", "[]");
            }
        }.start();
    }
}
