/*
 * Shows an AMap 2D map as a native widget and configures it from string properties when render
 * runs: camera center and zoom, satellite and traffic layers, caller-supplied polylines, a driving
 * route between geocoded addresses, and a one-shot user location fix. render builds the MapView
 * and takes its AMap, and every setter depends on that AMap. setOriginPointAndDestination sends
 * asynchronous geocode requests, and their answers fill the origin and destination. The second
 * answer calls searchLine, whose drive-route answer fills pointArray; makePolyline then draws that
 * route and moves the camera. The fields count, asked, pointArray and the current location are
 * shared across these callbacks and decide where a route starts.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeMap extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 5883991469963294578L;

    private MapView mapView;

    private AMap aMap;

    /**
     * Zoom kept for every camera move; set from the "zoom" property in createAMapOptions and by
     * setZoom, and read by makePolyline.
     */
    private float currZoom;

    //定位类
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Last location fix. A value of 0 in both coordinates means no fix yet, and then searchLine,
     * makePolyline and setOriginPointAndDestination use the geocoded origin instead.
     */
    private double currentLocationLatitude;

    private double currentLocationLongtitude;

    //地理编码
    private GeocodeSearch geocodeSearch;

    /**
     * Filled by the answer to the first address asked (order 0); a route starts here only when no
     * location fix exists.
     */
    private LatLonPoint origionLatLonPoint;

    private LatLonPoint destinaLatLonPoint;

    /**
     * Number of non-empty geocoder answers so far; the answer that finds it at 1 starts the route
     * search, and render resets it to 0.
     */
    private int count;

    // The order of the next address asked (0 the origin, 1 the destination).
    private int asked;

    private RouteSearch routeSearch;

    /**
     * Route points as text, one per drive step. It is reset only in render, so a later route
     * search appends to the earlier points.
     */
    private JSONArray pointArray;


    public NativeMap(BaseActivity context) {
        super(context);
    }


    private AMapOptions createAMapOptions() {
        // Both properties are optional: a missing or empty center falls back to the fixed
        // coordinate below, and a missing zoom gives 15; a non-numeric zoom throws
        // NumberFormatException from Float.parseFloat.
        String center = getProperty("center");
        String zoom = getProperty("zoom");

        LatLng latlng;

        if (center != null && !center.equals("")) {
            latlng = coventPosition(center);
        } else {
            latlng = new LatLng(31.238068, 121.501654);
        }

        float zoomLevel = 15;

        if (zoom != null && !zoom.equals("")) {
            zoomLevel = Float.parseFloat(zoom);
        }

        // Stored so later camera moves in makePolyline keep the starting zoom until setZoom
        // changes it.
        this.currZoom = zoomLevel;
        CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(zoomLevel).build();

        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.camera(position);
        return aMapOptions;
    }


    @Override
    public void creatUi() {

    }

    public void geocodeSearchWithAddressAndCity(String shortTitle, String currRegion) {
        // asked++ gives each request its order before the asynchronous call, so an answer's role
        // follows the order of requests, not the order of answers.
        final int order = asked++;
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                // The geocoder answers asynchronously: each answer takes the role of its request's
                // order, the first address asked being the origin and the second the destination,
                // and count, the answers so far, starts the route search at the second answer.
                // Answers after the second only increase count.
                if (result.getGeocodeAddressList().size() != 0) {
                    // 第一个结果为起点，第二个为终点
                    if (order == 0) {
                        Log4j.debug("进入count == 0");
                        origionLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();

                    }
                    if (order == 1) {
                        Log4j.debug("进入count == 1");
                        destinaLatLonPoint = result.getGeocodeAddressList().get(0).getLatLonPoint();
                    }
                    // Example: if the destination (order 1) answers first, count goes from 0 to 1
                    // with no search; the origin's answer then sees count 1 and calls searchLine
                    // with both points set. An empty answer leaves count unchanged, so a failed
                    // lookup means no route.
                    if (count == 1) {
                        searchLine();
                    }
                    count++;

                }
            }

        });
        GeocodeQuery query = new GeocodeQuery(shortTitle, currRegion);
        // A new GeocodeSearch is made for each request, so each listener keeps its own order.
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    public void makePolyline() {
        PolylineOptions options = new PolylineOptions();
        // Each entry holds the first point of one drive step, in the text form saved by
        // searchLine. For example, "[1.5,2.5" gives latitude 1.5 and longitude 2.5 once the "[" is
        // stripped.
        for (int i = 0; i < pointArray.size(); i++) {
            String temp = pointArray.getString(i);
            String[] arr = temp.split(",");

            double latitude = Double.parseDouble(arr[0].replace("[", ""));
            double longitude = Double.parseDouble(arr[1]);
            options.add(new LatLng(latitude, longitude));
        }
        Polyline polyline = aMap.addPolyline(options);
        polyline.setWidth(6);
        polyline.setColor(Color.RED);


        // With a location fix the camera centers on it; otherwise it is placed from the origin's
        // latitude and the destination's longitude. Either way it keeps currZoom.
        if (currentLocationLatitude != 0d && currentLocationLongtitude != 0d) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(currentLocationLatitude, currentLocationLongtitude)).zoom(currZoom).build()));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(origionLatLonPoint.getLatitude(), destinaLatLonPoint.getLongitude())).zoom(currZoom).build()));
        }
        aMap.invalidate();
    }


    @Override
    public void render() {

        mapView = new MapView(context, this.createAMapOptions());
        mapView.onCreate(null);//必须要写
        this.setNativeWidget(mapView);


        // The AMap is taken from each new MapView, so a second render draws on the map shown.
        aMap = mapView.getMap();

        //标记数
        count = 0;

        // A fresh array per render, so routes drawn after this render start from no points.
        pointArray = new JSONArray();
        super.render();
        // The setters run after super.render and in this order, and a null property leaves its
        // setting alone. setOriginPointAndDestination reads the location before
        // setShowsUserLocation asks for one, so only a fix from an earlier request can make the
        // route start at the user.
        setSatellite(getProperty("satellite"));
        setTraffic(getProperty("traffic"));
        setPolylineArray(getProperty("polylineArray"));
        setOriginPointAndDestination(getProperty("pointArray"));
        setShowsUserLocation(getProperty("showsUserLocation"));

    }

    public void searchLine() {

        // The answer arrives asynchronously in onDriveRouteSearched; the start is the current
        // location when a fix exists, else the geocoded origin.
        routeSearch = new RouteSearch(context);
        Log4j.debug("路径规划");
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
                // Only an answer with rCode 0 and at least one path is drawn, and only its first
                // path is used.
                if (rCode == 0) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        DrivePath drivePath = result.getPaths().get(0);
                        for (int i = 0; i < drivePath.getSteps().size(); i++) {
                            DriveStep step = drivePath.getSteps().get(i);
                            // Only the text before the first ", " of each step's polyline is kept,
                            // giving one point per step; makePolyline parses that text back into
                            // coordinates.
                            String p = step.getPolyline().toString();
                            String[] arr = p.split(", ");
                            p = arr[0];
                            pointArray.add(p);
                        }
                        Log4j.debug("长度为", String.valueOf(pointArray.size()));
                        makePolyline();
                    }
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

            }
        });

        RouteSearch.FromAndTo fromAndTo ;
        if (currentLocationLatitude != 0d && currentLocationLongtitude != 0d) {
            fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(currentLocationLatitude, currentLocationLongtitude), destinaLatLonPoint);
        } else {
            fromAndTo = new RouteSearch.FromAndTo(origionLatLonPoint, destinaLatLonPoint);
        }

        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);

    }

    public void setMarker(String str) {
        // Expects an object with "pos" ("longitude,latitude") and an optional "icon" loaded
        // through ImageUtil's local cache. With no icon, a default marker of hue 210 is drawn;
        // markers are never draggable.
        JSONObject jsonObject = JSONObject.parseObject(str);
        String icon = jsonObject.getString("icon");
        String pos = jsonObject.getString("pos");
        if (icon != null && !"".equals(icon)) {
            aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.fromBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(icon, context, false))).draggable(false));
        } else {
            aMap.addMarker(new MarkerOptions().position(coventPosition(pos)).icon(BitmapDescriptorFactory.defaultMarker(210)).draggable(false));
        }
    }

    public void setOriginPointAndDestination(String str) {
        // A null value does nothing, and an empty array takes the else branch and sends no
        // request.
        if (str != null) {
            JSONArray array = JSONArray.parseArray(str);
            if (array.size() == 1 && currentLocationLatitude != 0d && currentLocationLongtitude != 0d) {
                // With one address and a known current location, count and asked start at 1 so the
                // single answer is taken as the destination and the route runs from the current
                // location.
                count = 1;
                asked = 1;
                JSONObject jsonObject = array.getJSONObject(0);
                Log4j.debug("进入if语句");
                geocodeSearchWithAddressAndCity(jsonObject.getString("address"), jsonObject.getString("city"));
            }else {
                // Example: for two addresses, the first request gets order 0 (origin) and the
                // second order 1 (destination). With one address and no fix, the single answer
                // only sets the origin and no route follows, because count is 0 when it arrives.
                count = 0;
                asked = 0;
                Log4j.debug("进入else语句");
                for (int i = 0; i < array.size(); i++) {
                    Log4j.debug("进入for循环");
                    JSONObject jsonObject = array.getJSONObject(i);
                    geocodeSearchWithAddressAndCity(jsonObject.getString("address"), jsonObject.getString("city"));
                }
                Log4j.debug("传进来的数组长度为", String.valueOf(array.size()));
            }
        }
    }

    public void setPolylineArray(String str) {
        if (str != null) {
            // Each element holds a "lineArray" of points with string "latitude" and "longitude",
            // parsed as float. "lineWidth" is converted by Tools.dip2px, and "lineColor" goes
            // through Color.parseColor, which throws IllegalArgumentException on unknown color
            // text.
            JSONArray array = JSONArray.parseArray(str);
            for (int i = 0; i < array.size(); i++) {
                JSONObject mainObj = array.getJSONObject(i);
                JSONArray pointsArray = mainObj.getJSONArray("lineArray");
                PolylineOptions options = new PolylineOptions();
                for (int j = 0; j < pointsArray.size(); j++) {
                    JSONObject obj = pointsArray.getJSONObject(j);
                    float longitude = Float.parseFloat(obj.getString("longitude"));
                    float latitude = Float.parseFloat(obj.getString("latitude"));
                    options.add(new LatLng(latitude, longitude));
                }
                Polyline polyline = aMap.addPolyline(options);

                String lineWidth = mainObj.getString("lineWidth");
                String lineColor = mainObj.getString("lineColor");
                polyline.setWidth(Tools.dip2px(context, lineWidth));
                polyline.setColor(Color.parseColor(lineColor));
            }
            aMap.invalidate();
        }
    }

    public void setSatellite(String value) {
        // Any non-null value other than "true" selects the normal map.
        if (value != null) {
            // 卫星地图模式
            if ("true".equals(value)) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            } else {
                // 普通地图模式(默认)
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        }
    }

    public void setShowsUserLocation(String value) {
        if (value != null) {
            if ("true".equals(value)) {
                // The proxy is created once, so later "true" calls send no new request.
                if (mLocationManagerProxy == null) {
                    mLocationManagerProxy = LocationManagerProxy.getInstance(context);
                    mLocationManagerProxy.setGpsEnable(true);
                    mLocationManagerProxy.requestLocationUpdates("lbs", -1, 10, new AMapLocationListener() {
                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {

                        }

                        @Override
                        public void onProviderEnabled(String provider) {

                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log4j.debug("地图定位失败");
                            // Event names are the model id followed by the event name, so each map
                            // instance reports to its own callbacks.
                            EventManager.callBack(getContext(), getModelId() + "onFailureUpdateUserLocation", "");
                        }

                        @Override
                        public void onLocationChanged(Location location) {

                        }

                        @Override
                        public void onLocationChanged(AMapLocation location) {
                            if (location != null) {
                                currentLocationLatitude = location.getLatitude();
                                currentLocationLongtitude = location.getLongitude();
                                EventManager.callBack(getContext(), getModelId() + "onSuccessUpdateUserLocation", currentLocationLatitude, currentLocationLongtitude);
                                // The listener removes itself after the first non-null fix, so
                                // only one fix is taken; because the proxy stays non-null, no
                                // later call asks again.
                                mLocationManagerProxy.removeUpdates(this);
                            }
                        }
                    });
                }
            } else {
                // 隐藏定位层并且不可触发定位,地图上定位按钮不可点击
                aMap.setMyLocationEnabled(false);
            }
        }
    }

    public void setTraffic(String value) {
        // Any non-null value other than "true" turns traffic off.
        if (value != null) {
            if ("true".equals(value)) {
                aMap.setTrafficEnabled(true);
            } else {
                aMap.setTrafficEnabled(false);
            }
        }
    }

    public void setZoom(String str) {
        // Stored so makePolyline's later camera moves use this zoom; a non-numeric string throws
        // NumberFormatException.
        currZoom = Float.parseFloat(str);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
    }


    /**
     * 将经纬度字符串转换成经纬度坐标
     */
    private LatLng coventPosition(String location) {
        // The text is "longitude,latitude": "2.5,1.5" gives LatLng(1.5, 2.5). Values are parsed as
        // float, and text without a comma throws ArrayIndexOutOfBoundsException.
        String[] str = location.split(",");
        return new LatLng(Float.parseFloat(str[1]), Float.parseFloat(str[0]));
    }

}
