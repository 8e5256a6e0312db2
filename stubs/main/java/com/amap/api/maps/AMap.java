// Stand-in for the AMap map SDK, which no registry here serves. Drawing a map is not rebuilt: it
// keeps the state the screen gives it, its own position from its location source and its zoom.
package com.amap.api.maps;

import android.location.Location;

public class AMap {
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;

    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource = null;
    private Location myLocation = null;
    private int myLocationType = 0;
    private float zoom = 10;

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            // Keeps the source's fix for getMyLocation but draws no marker, unlike AMap, which
            // shows it on the map.
            locationSource.activate(location -> myLocation = location);
        } else {
            locationSource.deactivate();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public float getZoom() {
        return zoom;
    }
}
