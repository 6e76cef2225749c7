/*
 * Plays a video in an Android VideoView; render loads the "url" property, and start, pause and
 * stop pass straight to the view. creatUi must run before any of them, since the view is made
 * there.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.widget.VideoView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeVideo extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private VideoView nativeView = null;

    public NativeVideo(BaseActivity ctx) {
        super(ctx);

    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void creatUi() {
        nativeView = new VideoView(context);
        this.setNativeWidget(nativeView);
    }

    public void pause() {
        nativeView.pause();
    }

    @Override
    public void render() {
        super.render();
        this.setUrl(this.getProperty("url"));
    }

    public void setUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            // The URL is resolved through ResourceManager and then parsed as a Uri; a null or
            // empty URL leaves the current source.
            url = ResourceManager.getResourcePathFormRes(url);
            Uri uri = Uri.parse(url);
            nativeView.setVideoURI(uri);
        }
    }

    /**
     * The body is empty and does not call the base class, so a value given here is not stored.
     */
    public void setValue(String value) {
    }

    public void start() {
        nativeView.start();
    }

    public void stop() {
        nativeView.stopPlayback();
    }
}
