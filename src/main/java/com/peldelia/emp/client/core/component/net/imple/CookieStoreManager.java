/*
 * Keeps one cookie store per host and first path segment in a static map that lives for the whole
 * process, so all endpoints under the same prefix share cookies. Every URL lookup overwrites the
 * static cookieStore field, so the no-argument getCookieStore returns whichever store was looked
 * up last, or a new store if none was.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.uitl.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * 类描述：Cookie存储控制类<br/>
 * 每一组前缀路径存在统一的cookie<br/>
 * 如：某个App的接口全部为sfm01/xxx.ext这种形式，它的前缀sfm01部分的cookie都是同一份
 */
public class CookieStoreManager {
    private static CookieStore cookieStore;
    private static Map<String, CookieStore> cookieStoreMap = new HashMap<>();
    private static Object lock = new Object();

    //清空cookie
    public static void clearAllCookie(){
        // Empties every store but keeps the map entries, so connections built earlier keep using
        // the same, now empty, stores; any exception is swallowed.
        try {
            for(String key:cookieStoreMap.keySet()){
                cookieStoreMap.get(key).clear();
            }
        } catch (Exception e) {
        }
    }

    public static CookieStore getCookieStore() {
        if(cookieStore == null){
            synchronized (lock) {
                if(cookieStore == null){
                    cookieStore = new BasicCookieStore();
                }
            }
        }
        return cookieStore;
    }

    //判断当前的接口是否是第一次进行调用，路径是否拥有相同的前缀
    public static synchronized CookieStore getCookieStore(String url) {
        String key;
        try {
            URL u = new URL(url);
            String path = u.getPath();
            // 只取路径的第一段作为前缀
            if (!Tools.isStrEmpty(path)) {
                String rest = path.substring(1);
                if (rest.indexOf("/") != -1) {
                    path = rest.substring(0, rest.indexOf("/"));
                } else {
                    path = "";
                }
            }
            key = u.getHost() + ":" + path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL gives the null key, which HashMap accepts, so all such URLs share
            // one store.
            key = null;
        }
        cookieStore = cookieStoreMap.get(key);
        if(cookieStore == null){
            synchronized (lock) {
                if(cookieStore == null){
                    Log.i("cookie", "新创建cookie的key为：" + key);
                    cookieStore = new BasicCookieStore();
                    cookieStoreMap.put(key, cookieStore);
                }
            }
        }
        Log.i("cookie", "cookie的key已经存在为：" + key);
        return cookieStore;
    }
}
