/*
 * Checks the map screens opened from the dashboard's map image. With the zh-rCN qualifier it leads
 * to MapActivity on AMap, following network fixes; otherwise it leads to MapEnActivity on a Google
 * map fed by GPS requests every 5000 ms. Both start at zoom 16 and ignore fixes once paused. fix
 * builds a timestamped location for a provider, and locations fetches the LocationManager whose
 * shadow delivers it.
 */
package com.telteria.powerscooter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class MapTest extends ScreenTest {
    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static LocationManager locations(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaTheAMapScreenFollowsNetworkFixes() throws Exception {
        MainActivity main = dashboard();
        main.findViewById(R.id.mapImage).performClick();
        MapActivity screen = next(main);
        AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
        assertEquals(16f, map.getZoom(), 0);

        Location here = fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
        shadowOf(locations(screen)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.23, map.getMyLocation().getLatitude(), 1e-9);

        controller(screen).pause();
        // Even after 61 seconds of looper time following the pause, a new fix does not move the
        // shown location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(locations(screen)).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.23, map.getMyLocation().getLatitude(), 1e-9);
    }

    @Test
    public void aFixBeforeTheGoogleMapIsReadyIsPassedOver() throws Exception {
        // Built directly, the screen gets a fix before any map is ready. The test passes if
        // onLocationChanged returns without throwing.
        MapEnActivity screen = Robolectric.buildActivity(MapEnActivity.class).create().start().resume().get();
        screen.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 51.5, -0.12));
    }

    @Test
    public void elsewhereTheGoogleMapScreenMovesItsCameraToEachFix() throws Exception {
        MainActivity main = dashboard();
        main.findViewById(R.id.mapImage).performClick();
        MapEnActivity screen = next(main);
        SupportMapFragment fragment = (SupportMapFragment) screen.getFragmentManager()
                .findFragmentById(R.id.mapEn);
        // A one-element array lets the callback hand out the map it receives.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(map -> ready[0] = map);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ready[0];
        assertEquals(16f, map.getZoom(), 0);
        assertTrue(shadowOf(locations(screen)).getLegacyLocationRequests(LocationManager.GPS_PROVIDER)
                .stream().anyMatch(request -> request.getIntervalMillis() == 5000L));

        shadowOf(locations(screen)).simulateLocation(fix(LocationManager.GPS_PROVIDER, 51.5, -0.12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5, map.getCameraTarget().latitude, 1e-9);

        controller(screen).pause();
        shadowOf(locations(screen)).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.85, 2.35));
        shadowOf(Looper.getMainLooper()).idle();
        // The camera stays at 51.5 after the pause, and the map instance is the same one.
        assertEquals(51.5, map.getCameraTarget().latitude, 1e-9);
        assertSame(map, ready[0]);
    }
}
