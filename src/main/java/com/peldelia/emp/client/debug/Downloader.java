/*
 * Fetches one changed file of an app from the debug server and installs it under that app's
 * directory. The response body is staged in a temporary file in the update directory and then
 * copied to its target, but only after the target is checked to lie inside the app's directory.
 * When the app is the current one, the path decides the follow-up. That can mean clearing the
 * style cache, reloading values or the app config, or sending the UI handler message 1 to refresh
 * or message 2 naming a changed script.
 */
package com.peldelia.emp.client.debug;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class Downloader
{
    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The trailing
     * separator keeps a sibling such as "/apps/demo2" from matching the base "/apps/demo".
     */
    private static boolean isInside(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
    /**
     * 更新文件
     * 
     * @param appId
     * @param filePath
     */
    public static void updateFile(String appId, String filePath) throws Exception
    {

        JSONObject param = new JSONObject();
        param.put("funcId", "downloadFile");
        param.put("appId", appId);
        param.put("filePath", filePath);

        HttpClient client = new HttpClient();
        client.setRequestURL(DebugServices.getDebugServerUrl());
        StringBuffer args = new StringBuffer();
        args.append("data=");
        args.append(JsonUtil.toOneLineString(param));
        client.send(args.toString(), "UTF8");

        Log.d("DebugServices", "开始文件更新：" + appId + "|" + filePath);
        // Checked before anything touches disk, so a failed download leaves the installed file as
        // it was.
        if (!client.isSuccess())
        {
            throw new RuntimeException("网络请求异常，状态码：" + client.getStatusCode());
        }
        // Server paths may use backslashes; for example \js\a.js becomes /js/a.js.
        String relativePath = filePath.replaceAll("\\\\", "/");
        String instAppDir = ResourceManager.getInstAppDir();
        // Joined with no separator added. With install directory "/data/apps/" and app "demo",
        // "/js/a.js" gives "/data/apps/demo/js/a.js".
        String targetPath = instAppDir + appId + relativePath;
        File appDir = new File(instAppDir + appId);
        // The app directory must resolve inside the install directory and the target inside the
        // app directory. A path like "/../other/x.js" fails here before any file is written.
        if (!isInside(new File(instAppDir), appDir) || !isInside(appDir, new File(targetPath)))
        {
            throw new RuntimeException("文件路径不在应用目录内：" + appId + "|" + filePath);
        }

        String zipFilePath = ResourceManager.getUpdateDir() + "debugUpdateFile.tmp";
        // the update directory is made only by app updates; FileUtil.write does not make it
        FileUtil.creatDir(ResourceManager.getUpdateDir());
        // Every call uses the same temporary name, so any copy left by an earlier call is removed
        // first.
        FileUtil.deleteFile(zipFilePath);
        FileUtil.write(zipFilePath, client.getOutputStream().toByteArray());

        FileUtil.copyFile2File(zipFilePath, targetPath);
        FileUtil.deleteFile(zipFilePath);

        /**
         * 如执行更新的应用是当前应用
         */
        if (AppManager.getCurrentAppId().equals(appId))
        {
            //路径含_emp__debug__的文件不刷新
            if (!relativePath.contains("_emp__debug__"))
            {
                // 修改css的时候，需要清除缓存
                if (relativePath.indexOf(".css") != -1)
                {
                    // The checks in these branches match by substring, so one path can trigger
                    // more than one branch.
                    CssManager.clear();
                    try
                    {
                        Handler mHandler = AppManager.getHandel();
                        mHandler.sendEmptyMessage(1);
                    }
                    catch (Exception e)
                    {
                        Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
                    }
                }
                if (relativePath.indexOf(".prop") != -1)
                {
                    // Values are rebuilt before the refresh message so the refreshed page sees the
                    // new properties.
                    ValuesManager.initValues(AppManager.getApp().getApplicationContext());
                    try
                    {
                        Handler mHandler = AppManager.getHandel();
                        mHandler.sendEmptyMessage(1);
                    }
                    catch (Exception e)
                    {
                        Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
                    }
                }
                // 修改配置文件，则动态更新
                if (relativePath.indexOf("appConfig.xml") != -1)
                {
                    try
                    {
                        // A failure is only logged, because the file is already installed.
                        ConfigManager.reloadAppConfig(appId);
                    }
                    catch (Exception e)
                    {
                        Log.d("refresh", "更新配置文件异常：" + e.getMessage());
                    }
                }
                if (relativePath.indexOf(".js") != -1) 
                {
                    try
                    {
                        String currentPage = AppManager.getApp().getTop().getPageUrl();//获得当前所在页面的url
                        // Both names keep their leading slash. Page ".../src/home.js" and file
                        // "/src/home.js" both give "/home.js", so the current page is refreshed
                        // with message 1. A string without "/" makes substring(-1) throw, and the
                        // catch below logs it.
                        String pageName = currentPage.substring(currentPage.lastIndexOf("/"));
                        String relativePagePath= relativePath.substring(relativePath.lastIndexOf("/"));
                        if (relativePagePath.equals(pageName))
                        {                        
                            Handler mHandler = AppManager.getHandel();
                            mHandler.sendEmptyMessage(1);
                        }
                        else
                        {
                            // Any other script goes to the handler as message 2 with the relative
                            // path in obj.
                            Handler mHandler = AppManager.getHandel();
                            Message message =new Message();
                            message.what=2;            
                            message.obj=relativePath;
                            mHandler.sendMessage(message);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("refresh", "自动刷新执行异常，未初始化app及handle");
                    }
                }
            }
        }
    }
}
