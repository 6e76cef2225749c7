// Stand-in for the AMap 2D map SDK: a marker image made by BitmapDescriptorFactory, either a
// bitmap or the default marker in a hue.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap bitmap;

    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
