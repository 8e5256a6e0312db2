// Stand-in for the AMap location SDK, which no registry here serves: the provider names.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
