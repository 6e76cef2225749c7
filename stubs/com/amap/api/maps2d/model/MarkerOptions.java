// Stand-in for the AMap 2D map SDK: a marker to add to the map (position, image, draggable).
package com.amap.api.maps2d.model;

public class MarkerOptions {

    private LatLng position;

    private BitmapDescriptor icon;

    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
