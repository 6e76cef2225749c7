// Stand-in for the AMap 2D map SDK: no map renderer. The map view is a plain FrameLayout whose
// AMap (made in onCreate from the options' camera) keeps what it is given; nothing is drawn.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMapOptions options;

    private AMap map;

    public MapView(Context context, AMapOptions options) {
        super(context);
        this.options = options;
    }

    // No saved map state is kept, so the bundle is not read.
    public void onCreate(Bundle savedInstanceState) {
        map = new AMap(this, options.camera);
    }

    public AMap getMap() {
        return map;
    }
}
