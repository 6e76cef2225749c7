// Stand-in for the AMap 2D map SDK: a camera position (target point and zoom level), made with
// its Builder.
package com.amap.api.maps2d.model;

public class CameraPosition {

    public final LatLng target;

    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target;

        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
