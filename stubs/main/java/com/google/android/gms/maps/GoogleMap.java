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

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * Moves at once; Google Maps animates over time and returns before it ends.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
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
