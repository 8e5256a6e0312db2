// Stand-in for the AMap location SDK, which no registry here serves. It hands the work on to the
// phone's LocationManager: AMap's network positioning becomes the network provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        String androidProvider = LocationProviderProxy.AMapNetwork.equals(provider)
                ? LocationManager.NETWORK_PROVIDER : provider;
        LocationListener forward = (Location location) -> listener.onLocationChanged(new AMapLocation(location));
        removeUpdates(listener);
        listeners.put(listener, forward);
        locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, forward);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destroy() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
    }
}
