package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Plain stand-in for Google Play Services' FusedLocationProviderApi: the last location is the
 * platform LocationManager's last known GPS location, else its last known network location, else
 * null.
 */
public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
