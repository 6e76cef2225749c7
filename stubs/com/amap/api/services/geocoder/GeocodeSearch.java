// Stand-in for the AMap search SDK: no geocode server. Every search answers the listener later on
// the main thread with an empty address list and an error code (not 0).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class GeocodeSearch {

    // Any code but 0 is a failure; this one stands for "no server to ask".
    private static final int ERROR_NO_SERVER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGeocodeSearched(new GeocodeResult(new ArrayList<GeocodeAddress>()), ERROR_NO_SERVER);
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
