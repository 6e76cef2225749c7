// Stand-in for the AMap location SDK: the listener of LocationManagerProxy. Besides the platform
// callbacks it gets each fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
