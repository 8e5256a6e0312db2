// Stand-in for the Google Maps SDK, which no registry here serves: the map's controls.
package com.google.android.gms.maps;

public class UiSettings {
    boolean compassEnabled = false;
    boolean myLocationButtonEnabled = false;

    // compass
    public void a(boolean enabled) {
        compassEnabled = enabled;
    }

    // my-location button
    public void b(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
