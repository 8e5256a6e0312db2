// Stand-in for Google Play services, which no registry here serves. Fused location is handed on to
// the phone's LocationManager: GPS at high accuracy, else the network provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        // Ignores the fastest interval and takes an unconnected client, which Play services
        // refuses with IllegalStateException.
        LocationManager locationManager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener forward = listener::onLocationChanged;
        client.addLocationListener(forward);
        locationManager.requestLocationUpdates(provider, request.interval, 0, forward);
    }
}
