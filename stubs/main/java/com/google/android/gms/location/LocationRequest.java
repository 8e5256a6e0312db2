// Stand-in for Google Play services, which no registry here serves: how often and how exactly
// fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Takes any value; Play services throws IllegalArgumentException for an unknown priority.
     */
    public LocationRequest setPriority(int value) {
        priority = value;
        return this;
    }
}
