package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Plain stand-in for Google Play Services' LocationServices: the location api token and the two
 * location services the app uses.
 */
public class LocationServices {
	public static final Api API = new Api();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
