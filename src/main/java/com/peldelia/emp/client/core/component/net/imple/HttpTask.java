/*
 * Collects a request's URL, parameters, files, XML options and extra headers on the caller's side
 * and runs the request in the background through TaskAndroid. request hands the XML options and
 * headers to a new TaskAndroid, then executes it with url, params and files, from which
 * TaskAndroid builds a ConnHttp; the NetCallBack receives the result.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description: 任务Server类
 */
public class HttpTask {

    /**
     * 是否以xml方式提交(默认否)
     */
    boolean postXml = false;
    private String rootElement = "xml";
    private String xmlPrefix = "";
    /**
     * servlet last address
     */
    String url;
    /**
     * context
     */
    Context ctx;
    /**
     * 请求参数
     */
    ArrayList<NameValuePair> params;
    /**
     * 文件参数(可为空,不为空时生成multipartEntity)
     */
    JSONArray files;
    /**
     * Replaced on every request call, because an AsyncTask instance can be executed only once.
     */
    TaskAndroid taskAndroid;

    /**
     * A null ctx or url is reported through AppException.raise before any field is set.
     */
    public HttpTask(Context ctx, String url) {
        if (ctx == null || url == null) {
            AppException.raise("创建TaskTrade ctx或url不能为空！");
        }
        this.url = url;
        this.ctx = ctx;
        this.params = new ArrayList<NameValuePair>();
    }

    public HttpTask(Context ctx, String url, ArrayList<NameValuePair> params) {
        if (ctx == null || url == null) {
            AppException.raise("创建TaskTrade ctx或url不能为空！");
        }
        this.url = url;
        this.ctx = ctx;
        this.params = params;
    }

    /**
     * Appends to the list given to the constructor or setParams, so the caller's list changes too.
     */
    public void addParam(String key, String value) {
        this.params.add(new BasicNameValuePair(key, value));
    }

    public JSONArray getFiles() {
        return files;
    }

    /**
     * The XML options are handed over before execute(); doInBackground reads them when it builds
     * the connection.
     */
    public void request(NetCallBack callback) {
        taskAndroid = new TaskAndroid(ctx, callback);
        taskAndroid.setPostXml(postXml, rootElement, heads, xmlPrefix);
        taskAndroid.execute(url, params, files);
    }

    /**
     * Left null by default; a null or empty array makes ConnHttp build a non-multipart request.
     */
    public void setFiles(JSONArray files) {
        this.files = files;
    }

    public void setParams(ArrayList<NameValuePair> params) {
        this.params = params;
    }

    /**
     * Takes effect only if called before request; heads replaces the default empty array.
     */
    public void setPostXml(boolean postxml, String rootElement, JSONArray heads, String xmlPrefix) {
        postXml = postxml;
        this.rootElement = rootElement;
        this.heads = heads;
        this.xmlPrefix = xmlPrefix;
    }

    JSONArray heads = new JSONArray();

}
