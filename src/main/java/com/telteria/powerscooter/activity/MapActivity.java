/*
 * Shows an AMap map that follows the device, with this activity acting as the map's location
 * source. Enabling my-location in initMap makes the map call activate. activate starts network
 * location updates every 60000 ms or 10 m and keeps the map's listener, which receives each
 * error-free fix. onPause calls deactivate to stop and destroy the location proxy, and the MapView
 * is passed each lifecycle call.
 */
package com.telteria.powerscooter.activity;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.telteria.powerscooter.support.BaseActivity;

public class MapActivity extends BaseActivity implements AMapLocationListener, LocationSource {
	
    private MapView mapView;
    private AMap map;
    private OnLocationChangedListener locationChangedListener;
    private LocationManagerProxy locationManagerProxy;

    private void initMap() {
    	// The map is configured only once, with zoom level 16 as the starting camera.
    	if (this.map == null) {
    		this.map = mapView.getMap();
    		this.map.setLocationSource(this);
    		this.map.getUiSettings().setMyLocationButtonEnabled(true);
    		this.map.setMyLocationEnabled(true);
    		this.map.getUiSettings().setCompassEnabled(true);
    		this.map.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
    		this.map.moveCamera(CameraUpdateFactory.zoomTo(16));
    	}
    }

	@Override
	public void activate(OnLocationChangedListener listener) {
		
		this.locationChangedListener = listener;
		// A proxy is created only when none exists, so repeated activation does not stack update
		// requests; deactivate resets it to null.
		if (this.locationManagerProxy == null) {
			this.locationManagerProxy = LocationManagerProxy.getInstance(this);
			this.locationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		
		this.locationChangedListener = null;
		if (this.locationManagerProxy != null) {
			this.locationManagerProxy.removeUpdates(this);
			this.locationManagerProxy.destroy();
		}
		this.locationManagerProxy = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The no-title feature must be requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_map);
		this.mapView = (MapView) this.findViewById(R.id.map);
		
		this.mapView.onCreate(savedInstanceState);
		this.initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Forwards only fixes with error code 0, and only while a listener is held; other codes
		// are logged under the AmapErr tag.
		if (this.locationChangedListener != null && location != null) {
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				this.locationChangedListener.onLocationChanged(location);
			} else {
				String errorMessage = location.getAMapException().getErrorCode() + "";
				Log.e("AmapErr","Location ERR:" + errorMessage);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground.
		this.deactivate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
