// Stand-in for the AMap map SDK, which no registry here serves: builds camera changes.
package com.amap.api.maps;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
