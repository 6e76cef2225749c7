// Stand-in for the AMap 2D map SDK: the map object of a MapView. It keeps the markers, polylines,
// camera position, map type, traffic and my-location settings it is given; no tiles are drawn.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView mapView;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    private final List<Polyline> polylines = new ArrayList<Polyline>();

    private CameraPosition cameraPosition;

    private int mapType = MAP_TYPE_NORMAL;

    private boolean trafficEnabled;

    private boolean myLocationEnabled;

    AMap(MapView mapView, CameraPosition cameraPosition) {
        this.mapView = mapView;
        this.cameraPosition = cameraPosition;
    }

    /**
     * Returns nothing here, unlike AMap's addMarker, which returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void invalidate() {
        mapView.invalidate();
    }
}
