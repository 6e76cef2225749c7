// Stand-in for VolleyCacheConfig of the volley fork the code was written for
// (com.android.volley.config), which is not served: the size of the disk cache that
// Volley.newRequestQueue(Context, VolleyCacheConfig) gives the served volley DiskBasedCache.
package com.android.volley.config;

public class VolleyCacheConfig {

    private int cacheSize = 5 * 1024 * 1024;

    /** In bytes. */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }
}
