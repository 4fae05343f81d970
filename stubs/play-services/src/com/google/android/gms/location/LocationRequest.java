package com.google.android.gms.location;

/**
 * Plain stand-in for Google Play Services' LocationRequest: the settings of a location update
 * request. The app builds one but never requests updates with it, so it only keeps the values.
 */
public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority;
	private long interval;
	private long fastestInterval;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		// Negative values are kept here; Play Services throws for them.
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}
}
