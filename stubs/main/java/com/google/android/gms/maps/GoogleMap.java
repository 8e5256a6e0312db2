// Stand-in for the Google Maps SDK, which no registry here serves. Drawing a map is not rebuilt:
// it keeps the camera's target and zoom that the screen sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled = false;
    private OnMyLocationButtonClickListener myLocationButtonClickListener = null;
    private LatLng cameraTarget = null;
    private float zoom = 2;

    // UI settings
    public UiSettings a() {
        return uiSettings;
    }

    // my location layer
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // animate the camera
    public void a(CameraUpdate update) {
        b(update);
    }

    // move the camera
    public void b(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
