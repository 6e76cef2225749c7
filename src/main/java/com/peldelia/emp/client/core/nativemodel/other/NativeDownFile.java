/*
 * Lets script code drive a single file download. start and reStart read the remote url and the
 * local path, resolve the local path against device storage, and pass both to a DownFile. That
 * DownFile's callbacks are forwarded as events named by the model id plus onSuccess, onFailure or
 * loading. The DownFile from the latest start or reStart is kept in a field so that stop can halt
 * it, and stop builds one from the stored url only when none exists yet.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;

/**
 * 下载文件
 */
public class NativeDownFile extends BaseOtherNative {

    /**
     * Remote address last stored through setRemoteUrl; stop uses it when no download object has
     * been created yet.
     */
    private String url;

    /**
     * Download object from the most recent start, reStart or stop; each start or reStart replaces
     * it with a new one.
     */
    private DownFile downFile;

    BaseActivity context;

    private String fillName;

    public NativeDownFile(BaseActivity context) {
        super();
        this.context = context;
    }

    public String getFillName() {
        return fillName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 重新开始下载
     */
    public void reStart(String optionStr) {
        // Only localPath comes from the option string here, so the remote address must already be
        // set as the remoteUrl property, unlike start, which reads both from properties.
        JSONObject optionJson = JSONObject.parseObject(optionStr);
        String localPath = optionJson.getString("localPath");
        String remoteSrc = getProperty("remoteUrl");
        if (Tools.isStrEmpty(remoteSrc)) {
            // Failure codes are passed as strings: "0" for a missing remote address, "1" for a
            // missing local path.
            EventManager.callBack(context, getModelId() + "onFailure", "url不能为空!", 0 + "");// 回调
            return;
        }
        final String remoteTemp = ResourceManager.getRemoteSrc(remoteSrc);
        // 本地文件
        if (Tools.isStrEmpty(localPath)) {
            EventManager.callBack(context, getModelId() + "onFailure", "localPath不能为空!", 1 + "");
            return;
        }

        if (localPath.contains("data/data") || localPath.contains(FileUtil.SDCardRoot)) {

        } else if (!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")) {
            localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
        } else {
            localPath = ResourceManager.getDownLoadDir() + localPath;
        }
        // The unresolved remoteUrl value is kept as both the url field and the url property, so a
        // later stop without a download object reuses it.
        setRemoteUrl(remoteSrc);// 重新设置远程文件url地址
        downFile = new DownFile(context, remoteTemp, localPath, new DownFileProcess() {

            public void onSuccess(File file) {
                // 回调
                EventManager.callBack(context, getModelId() + "onSuccess",
                        EventManager.getArgs(file.getName()));
            }

            public void onFailure(int stats, String msg) {
                // 回调
                EventManager.callBack(context, getModelId() + "onFailure", msg, stats);
            }

            // Progress during a restart is only logged, so no loading event reaches the script,
            // unlike in start.
            public void loading(int readSize, int allSize) {
                Log4j.debug("正在下载：" + readSize + " " + allSize);
            }
        });
        downFile.reStart();
    }

    /**
     * 设置属性值
     */
    public void setPro(String optionStr) {
        JSONObject option = JSONObject.parseObject(optionStr);
        this.setProperties(option);
    }

    // 设置远程文件url
    public void setRemoteUrl(String v) {
        url = v;
        setProperty("url", v);
    }

    /**
     * 开始下载
     */
    public void start() {
        // 远程文件
        String remoteSrc = getProperty("remoteUrl");
        if (Tools.isStrEmpty(remoteSrc)) {
            EventManager.callBack(context, getModelId() + "onFailure", "url不能为空!", 0 + "");// 回调
            return;
        }
        remoteSrc = ResourceManager.getRemoteSrc(remoteSrc);
        // 本地文件
        String localPath = getProperty("localPath");
        if (Tools.isStrEmpty(localPath)) {
            EventManager.callBack(context, getModelId() + "onFailure", "localPath不能为空!", 1 + "");
            return;
        }

        if (localPath.contains("data/data") || localPath.contains(FileUtil.SDCardRoot)) {

        } else if (!Tools.isStrEmpty(localPath) && localPath.startsWith("sd://")) {
            localPath = localPath.replace("sd://", FileUtil.SDCardRoot);
        } else {
            localPath = ResourceManager.getDownLoadDir() + localPath;
        }
        final String remoteTemp = remoteSrc;
        downFile = new DownFile(context, remoteTemp, localPath, new DownFileProcess() {

            public void onSuccess(File file) {
                // 回调
                EventManager.callBack(context, getModelId() + "onSuccess",
                        EventManager.getArgs(file.getName()));
            }

            public void onFailure(int stats, String msg) {
                // 回调
                EventManager.callBack(context, getModelId() + "onFailure", msg, stats);
            }

            public void loading(int readSize, int allSize) {
                Log4j.debug("正在下载：" + readSize + " " + allSize);
                // Each progress step is forwarded as a loading event carrying the bytes read so
                // far and the total size.
                EventManager.callBack(context, getModelId() + "loading", readSize, allSize);
            }
        });
        downFile.start();
    }

    /**
     * 停止下载
     */
    public void stop(String localPath) {
        // With no download yet, a DownFile is built from the stored url and the given path only so
        // that stop can be called on it; its success and failure handlers do nothing.
        if (downFile == null) {
            downFile = new DownFile(context, url, localPath, new DownFileProcess() {

                public void onSuccess(File file) {
                }

                public void onFailure(int stats, String msg) {
                }

                public void loading(int readSize, int allSize) {
                    Log4j.debug("正在下载：" + readSize + " " + allSize);
                    // 回调
                    EventManager.callBack(context, getModelId() + "loading", readSize,
                            allSize);
                }
            });
        }
        downFile.stop();
    }
}
