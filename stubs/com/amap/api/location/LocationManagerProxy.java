// Stand-in for the AMap location SDK: no positioning service of its own. It answers from the
// platform LocationManager: "lbs" listens to the network provider (and to GPS when setGpsEnable(true)),
// any other name to that platform provider; fixes, and the last known fix if there is one, reach
// the AMapLocationListener as AMapLocation on the main thread. A negative minTime asks for one fix.
// Providers that are off at request time are not listened to. Each getInstance call gives its own
// proxy, so destory() ends only that proxy's requests.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        this.gpsEnable = enable;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        final boolean once = minTime < 0;
        final LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (once) {
                    removeUpdates(listener);
                }
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        listeners.put(listener, platformListener);

        List<String> wanted = new ArrayList<String>();
        if ("lbs".equals(provider)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable) {
                wanted.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            wanted.add(provider);
        }
        List<String> available = locationManager.getProviders(true);
        Location last = null;
        for (String name : wanted) {
            if (!available.contains(name)) {
                continue;
            }
            locationManager.requestLocationUpdates(name, Math.max(minTime, 0), minDistance, platformListener, Looper.getMainLooper());
            Location known = locationManager.getLastKnownLocation(name);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            final Location lastFix = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.get(listener) == platformListener) {
                        platformListener.onLocationChanged(lastFix);
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void destory() {
        for (LocationListener platformListener : listeners.values()) {
            locationManager.removeUpdates(platformListener);
        }
        listeners.clear();
    }
}
