package com.google.android.gms.location;

import android.content.Intent;

/**
 * Plain stand-in for Google Play Services' GeofencingEvent: reads the transition that
 * GeofencingApi.fireTransition put into the fired intent (-1 when the intent has none).
 */
public class GeofencingEvent {
	/** Name of the int extra that carries the transition (a Geofence.GEOFENCE_TRANSITION_* value). */
	public static final String EXTRA_TRANSITION = "com.google.android.gms.location.GeofencingEvent.TRANSITION";

	private final int transition;

	private GeofencingEvent(int transition) {
		this.transition = transition;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
	}

	public int getGeofenceTransition() {
		return transition;
	}
}
