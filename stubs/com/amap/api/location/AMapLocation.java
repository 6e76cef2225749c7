// Stand-in for the AMap location SDK: a location fix handed to AMapLocationListener. It is the
// platform fix it was made from (provider, latitude, longitude, accuracy, time ...).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
