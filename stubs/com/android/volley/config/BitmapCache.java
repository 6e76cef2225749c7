// Stand-in for BitmapCache of the volley fork the code was written for (com.android.volley.config),
// which is not served: a memory cache of decoded bitmaps, an android.util.LruCache sized in MB by the
// bytes of its bitmaps, used as the served volley ImageLoader's ImageCache.
package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static final int MB = 1024 * 1024;

    /** An eighth of the memory the VM may use. */
    public BitmapCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    /** maxSize in MB. */
    public BitmapCache(int maxSize) {
        super(maxSize * MB);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    /** maxSize in MB; bitmaps over the new size are dropped, least recently used first. */
    public void setMaxSize(int maxSize) {
        resize(maxSize * MB);
    }

    public void clear() {
        evictAll();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
