package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Play Services' BitmapDescriptorFactory: makes BitmapDescriptors.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
