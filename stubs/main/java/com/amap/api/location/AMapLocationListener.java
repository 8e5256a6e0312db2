// Stand-in for the AMap location SDK, which no registry here serves: the listener that AMap
// hands its fixes to; it is also an android LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
