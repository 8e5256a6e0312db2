// Stand-in for the Google Maps SDK, which no registry here serves: the map's controls.
package com.google.android.gms.maps;

public class UiSettings {
    boolean compassEnabled = false;
    boolean myLocationButtonEnabled = false;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
