// Stand-in for the Google Maps SDK, which no registry here serves: takes the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
