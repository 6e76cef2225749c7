// Stand-in for the AMap search SDK: no route server. A driving route search answers the listener
// later on the main thread with no paths and an error code (not 0).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    // Any code but 0 is a failure; this one stands for "no server to ask".
    private static final int ERROR_NO_SERVER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriveRouteSearched(new DriveRouteResult(new ArrayList<DrivePath>()), ERROR_NO_SERVER);
            }
        });
    }

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    // The start and end points of a route.
    public static class FromAndTo {

        private final LatLonPoint from;

        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    // A driving route request: start and end, driving mode, points to pass, areas and road to avoid.
    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;

        private final int mode;

        private final List<LatLonPoint> passedByPoints;

        private final List<List<LatLonPoint>> avoidpolygons;

        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidpolygons = avoidpolygons;
            this.avoidRoad = avoidRoad;
        }
    }
}
