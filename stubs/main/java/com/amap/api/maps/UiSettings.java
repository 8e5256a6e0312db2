// Stand-in for the AMap map SDK, which no registry here serves: the map's controls.
package com.amap.api.maps;

public class UiSettings {
    boolean myLocationButtonEnabled = false;
    boolean compassEnabled = false;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
