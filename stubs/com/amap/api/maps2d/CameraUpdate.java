// Stand-in for the AMap 2D map SDK: a camera change made by CameraUpdateFactory, either a whole
// camera position or a new zoom that keeps the current target.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {

    private final CameraPosition position;

    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder().target(current.target).zoom(zoom).build();
    }
}
