// Stand-in for the AMap 2D map SDK: a polyline on the map; keeps its points, width (pixels) and
// colour. Nothing is drawn.
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final List<LatLng> points;

    private float width;

    private int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
