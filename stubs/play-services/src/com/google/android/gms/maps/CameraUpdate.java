package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Plain stand-in for Google Play Services' CameraUpdate: the camera position a map should move to.
 */
public class CameraUpdate {
	private final CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
