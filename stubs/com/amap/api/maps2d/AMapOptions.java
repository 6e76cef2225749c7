// Stand-in for the AMap 2D map SDK: the options a MapView is made with (its first camera).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class AMapOptions {

    CameraPosition camera;

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
