// Replaces com.android.volley.toolbox.NetworkImageView of the served volley
// (com.mcxiaoke.volley:library 1.0.19) with the members of the fork the code was written for:
// setImageUrl(String, ImageLoader, boolean store), setNetImage(boolean) and
// setmImageContainer(ImageContainer). Stored images are loaded through the served ImageLoader (its
// memory cache and the queue's disk cache); the project uses no other member of NetworkImageView.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkImageView extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String mUrl;
    private ImageLoader mImageLoader;
    private boolean mStore = true;
    /** Whether the view shows mUrl; false while it shows a bitmap set from a local file. */
    private boolean mNetImage = false;
    private ImageLoader.ImageContainer mImageContainer;
    /** The url of the running or finished uncached load (store false). */
    private String mFetchUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    /**
     * Shows the image at url once the view has a size (at once when it has one). With store the
     * image comes through imageLoader and is kept in its caches; without store it is fetched
     * directly and kept nowhere.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, boolean store) {
        mUrl = url;
        mImageLoader = imageLoader;
        mStore = store;
        loadImageIfNecessary(false);
    }

    /** false stops the view from loading mUrl, so a bitmap set from a local file stays. */
    public void setNetImage(boolean netImage) {
        mNetImage = netImage;
    }

    /** Sets the request the view counts as current; null makes the next load request again. */
    public void setmImageContainer(ImageLoader.ImageContainer imageContainer) {
        mImageContainer = imageContainer;
    }

    private void loadImageIfNecessary(boolean inLayoutPass) {
        if (!mNetImage) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        boolean wrapWidth = lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean wrapHeight = lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            cancel();
            setImageBitmap(null);
            return;
        }
        if (mStore ? mImageContainer != null && mUrl.equals(mImageContainer.getRequestUrl())
                : mUrl.equals(mFetchUrl)) {
            return;
        }
        // Unlike volley's NetworkImageView, moving to a new url does not clear the old image; it
        // stays until the new bitmap arrives.
        cancel();
        if (mStore) {
            mImageContainer = mImageLoader.get(mUrl, new Listener(mUrl, inLayoutPass),
                    wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
        } else {
            mFetchUrl = mUrl;
            new Thread(new Fetch(mUrl)).start();
        }
    }

    private void cancel() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        mFetchUrl = null;
    }

    /** Shows a loaded bitmap unless the view has moved on to another url or a local image. */
    private void show(String url, Bitmap bitmap) {
        if (bitmap != null && mNetImage && url.equals(mUrl)) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlike volley's NetworkImageView, detaching cancels the load but leaves the current
        // bitmap shown.
        cancel();
        super.onDetachedFromWindow();
    }

    private class Listener implements ImageLoader.ImageListener {

        private final String url;
        private final boolean inLayoutPass;

        Listener(String url, boolean inLayoutPass) {
            this.url = url;
            this.inLayoutPass = inLayoutPass;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (isImmediate && inLayoutPass) {
                // no new layout request from inside a layout pass
                MAIN.post(new Show(url, response.getBitmap()));
                return;
            }
            // A null bitmap (still loading) leaves the old image, where volley's NetworkImageView
            // shows its default image.
            show(url, response.getBitmap());
        }

        /** The view keeps what it shows. */
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    private class Fetch implements Runnable {

        private final String url;

        Fetch(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                // the view keeps what it shows
            }
            MAIN.post(new Show(url, bitmap));
        }
    }

    private class Show implements Runnable {

        private final String url;
        private final Bitmap bitmap;

        Show(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            show(url, bitmap);
        }
    }
}
