/*
 * Shows a Google map that follows the device using fused location. onCreate asks the map fragment
 * for the map asynchronously and builds a location client. onResume connects that client and
 * onPause disconnects it. Once connected, onConnected requests high-accuracy updates, and each fix
 * recentres the camera if onMapReady has already stored the map.
 */
package com.telteria.powerscooter.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.telteria.powerscooter.support.BaseActivity;

public class MapEnActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback,
		GoogleMap.OnMyLocationButtonClickListener {

	/**
	 * Shared by all instances: updates about every 5000 ms with high accuracy, accepted as often
	 * as every 16 ms when fixes are available sooner.
	 */
	private static final LocationRequest locationRequest = LocationRequest.create().
			setInterval(1000L * 5).
			setFastestInterval(16L).
			setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private GoogleMap googleMap = null;
	private GoogleApiClient googleApiClient = null;
	
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Recentres the camera on each fix without changing the zoom, once the map is ready.
		if (googleMap != null) {
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
		LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, MapEnActivity.locationRequest, this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map run its default behaviour of moving to the device location.
		return false;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setCompassEnabled(true);
		map.setMyLocationEnabled(true);
		map.setOnMyLocationButtonClickListener(this);
		// Sets zoom 16 once; later fixes only pan the camera, so any zoom the user picks is kept.
		map.moveCamera(CameraUpdateFactory.zoomTo(16));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_map_en);

	    SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager()
	                                        .findFragmentById(R.id.mapEn);
	    mapFragment.getMapAsync(this);

	    this.googleApiClient = new GoogleApiClient.Builder(this)
	    	.addApi(LocationServices.API)
	    	.addConnectionCallbacks(this)
	    	.addOnConnectionFailedListener(this)
	    	.build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disconnecting ends the update stream, so fixes arrive only while the screen is in the
		// foreground.
		this.googleApiClient.disconnect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.googleApiClient.connect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
