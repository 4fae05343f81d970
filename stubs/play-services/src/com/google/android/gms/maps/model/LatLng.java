package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Play Services' LatLng: a latitude and longitude in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// No clamping or wrapping, unlike Play Services.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
