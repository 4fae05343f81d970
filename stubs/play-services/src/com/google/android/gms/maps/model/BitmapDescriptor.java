package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Google Play Services' BitmapDescriptor: names the image of a marker (a
 * drawable resource id). Nothing is drawn.
 */
public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
