// Stand-in for the AMap location SDK, which no registry here serves: a fix from the phone's
// LocationManager, as AMap hands it to its listeners.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /**
     * Every fix reports error code 0; AMap gives a nonzero code when positioning fails.
     */
    private final AMapLocException exception = new AMapLocException(0);

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
