// Stand-in for the AMap map SDK, which no registry here serves: a change of the map's camera.
package com.amap.api.maps;

public class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
