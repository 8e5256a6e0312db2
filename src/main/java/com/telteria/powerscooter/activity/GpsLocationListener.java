/*
 * Turns GPS fixes into trip distance and a speed gauge reading while a scooter is connected.
 * Positions are kept in radians on MainActivity, and the great-circle distance between consecutive
 * fixes is added to metersTravelled. Each full kilometre raises the shared mileage count and
 * refreshes the mileage display. Speed is clamped to 0..30 km/h and, when it changes, turned into
 * a pointer angle that SpeedPointerRotateRunnable animates on the UI thread.
 */
package com.telteria.powerscooter.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.telteria.powerscooter.support.AppManager;

class GpsLocationListener implements LocationListener {
    final MainActivity activity;

    GpsLocationListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (AppManager.bleConnected) {
            // A position of exactly 0,0 means no fix has been stored yet, so the first fix only
            // sets the start point.
            if ((activity.latitude == 0) && (activity.longitude == 0)) {
                activity.latitude = location.getLatitude() * Math.PI / 180.0;
                activity.longitude = location.getLongitude() * Math.PI / 180.0;
            } else {
                // The earlier fix is kept in previousLatitude and previousLongitude as the start
                // point of this step.
                activity.previousLatitude = activity.latitude;
                activity.previousLongitude = activity.longitude;
                activity.latitude = location.getLatitude() * Math.PI / 180.0;
                // For example, two fixes that differ by 0.0001 rad in latitude only add about
                // 0.0001 × 6378137 ≈ 638 m.
                activity.longitude = location.getLongitude() * Math.PI / 180.0;
                // 用半正矢公式累计两次定位之间的距离（米）
                activity.metersTravelled += 2 * Math.asin(Math
                        .sqrt((Math.pow(Math.sin((activity.latitude - activity.previousLatitude) / 2), 2) + Math.cos(activity.previousLatitude) * Math.cos(activity.latitude) * Math
                                .pow(Math.sin((activity.longitude - activity.previousLongitude) / 2), 2))))
                        * 6378137.0;

            }
            // Every full 1000 m clears the total and increases mileage by 1. milesTravelled
            // becomes 0.7 times that, for example 10 gives 7.
            if ((int) (activity.metersTravelled / 1000) > 0) {
                activity.metersTravelled = 0;
                AppManager.mileage = AppManager.mileage + 1;
                activity.milesTravelled = 0.7 * AppManager.mileage;
                AppManager.mileageMiles = (int) activity.milesTravelled;
                // A speedUnit of 0 shows the raw count; any other value shows the 0.7-scaled
                // distance.
                if (AppManager.speedUnit == 0) {
                    activity.updateMileage(AppManager.mileage);
                } else {
                    activity.updateMileage(AppManager.mileageMiles);
                }
            }
            // getSpeed is in m/s, and multiplying by 3.6 gives km/h, truncated: 5.5 m/s gives 19.
            int speedKmh = (int) (location.getSpeed() * 3.6);
            if (speedKmh > 30) {
                speedKmh = 30;
            } else if (speedKmh < 1) {
                speedKmh = 0;
            }
            if (speedKmh != AppManager.speed) {
                AppManager.speed = speedKmh;
                // Each km/h is 9 degrees of pointer travel, so the 30 km/h cap gives 270 degrees.
                activity.speedPointerBase = AppManager.speed * 9;
                activity.runOnUiThread(new SpeedPointerRotateRunnable(this));
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
