// Replaces com.android.volley.toolbox.Volley of the served volley (com.mcxiaoke.volley:library
// 1.0.19) with the member of the fork the code was written for: newRequestQueue(Context,
// VolleyCacheConfig). The queue is built from the served library's DiskBasedCache, BasicNetwork and
// HurlStack; the project uses no other member of Volley.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

public class Volley {

    /**
     * A queue whose disk cache lives in the app's cache dir ("volley") with the configured size;
     * the caller starts it. Later changes to config do not reach the queue.
     */
    public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        return new RequestQueue(new DiskBasedCache(cacheDir, config.getCacheSize()),
                new BasicNetwork(new HurlStack()));
    }
}
