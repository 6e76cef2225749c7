/*
 * Exposes download management to the page by delegating each call to the DownFileManagerBridge
 * instance obtained for the current activity. Query methods return that manager's string wrapped
 * in the success envelope from BaseBridge, and control methods return nothing.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.result.ResultUtil;

public class DonwFileBridge extends BaseBridge {
    public DonwFileBridge(BaseActivity context) {
        super(context);
    }

    /**
     * 根据保存路径，直接开始下载文件
     * @param url
     * @param destFile
     */
    public void reStartDownFile(String url,String destFile){
        // Argument order flips here: the manager takes the destination path first and the URL
        // second.
        DownFileManagerBridge.getInstance(context).reStartDownFile(destFile,url);
    }

    /**
     * 删除所有下载文件
     */
    public void deleteAllDownFile(){
        DownFileManagerBridge.getInstance(context).deleteAllDownFile();
    }

    /**
     * 根据路径删除
     * @param args 下载路径
     * @return Json字符串
     */
    public String deleteDownFile(JSONObject args){
        // The manager's reply string is wrapped as a success result whatever it says, so the page
        // must read the payload to learn whether deletion happened.
        String isSuc =  DownFileManagerBridge.getInstance(context).deleteDownFile(args.getString("path"));
        return ResultUtil.getSuccessResult(isSuc).toString();
    }

    /**
     * 根据路径暂停下载文件
     * @param path 下载路径
     */
    public void pauseDownFile(String path){
        // Pausing is keyed by the download path, the same key that getTask and deleteDownFile read
        // from "path".
        DownFileManagerBridge.getInstance(context).pauseDonwFile(path);
    }

    /**
     * 根据路径获取下载任务
     * @param args path为下载路径
     * @return 下载文件任务的String 字符串
     */
    public String getTask(JSONObject args){
        return getSuccessResult(DownFileManagerBridge.getInstance(context).getTask(args.getString("path")));
    }

    /**
     * 获取所有下载任务
     * @return 下载任务List的String 字符串
     */
    public String getAllTaskList(){
        return getSuccessResult(DownFileManagerBridge.getInstance(context).getAllTaskList());
    }

    /**
     *获取系统下载任务
     * @return 下载任务List的String 字符串
     */
    public String getSystemTaskList(){
        return getSuccessResult(DownFileManagerBridge.getInstance(context).getSystemTaskList());
    }

    /**
     * 获取用户下载任务
     * @return 下载任务List的String 字符串
     */
    public String getUserTaskList(){
        return getSuccessResult(DownFileManagerBridge.getInstance(context).getUserTaskList());
    }
}
