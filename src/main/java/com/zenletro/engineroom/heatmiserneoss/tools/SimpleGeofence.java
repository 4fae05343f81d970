/*
 * An immutable record of one location's geofence, kept as JSON by SimpleGeofenceStore. toGeofence
 * turns it into the two fences the location services watch: an outer ring for leaving and an inner
 * one for arriving.
 */
package com.zenletro.engineroom.heatmiserneoss.tools;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

/**
 * The home point of a location with its two radii, the temperatures for leaving and arriving,
 * Auto or Manual, and the zones it acts on.
 */
public class SimpleGeofence implements Serializable {
	private final String id;
	private final double latitude;
	private final double longitude;
	private final long radiusIn;
	private final long radiusOut;
	private final long expiration;
	private final int transitions;
	private final String type;
	private final String outTemp;
	private final String inTemp;
	private final String devices;
	private final String name;

	/**
	 * Mind the order: radiusIn is the fourth argument but radiusOut the eleventh, after devices,
	 * so the two are easy to swap.
	 */
	public SimpleGeofence(String id, double latitude, double longitude, long radiusIn, long expiration,
			int transitions, String type, String outTemp, String inTemp, String devices, long radiusOut,
			String name) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radiusIn = radiusIn;
		this.expiration = expiration;
		this.transitions = transitions;
		this.type = type;
		this.outTemp = outTemp;
		this.inTemp = inTemp;
		this.devices = devices;
		this.radiusOut = radiusOut;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getRadiusIn() {
		return radiusIn;
	}

	public long getRadiusOut() {
		return radiusOut;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the arriving temperature, inTemp, just as getOutCommand returns outTemp.
	 */
	public String getinCommand() {
		return inTemp;
	}

	public String getOutCommand() {
		return outTemp;
	}

	public String getDevices() {
		return devices;
	}

	public String getname() {
		return name;
	}

	/** 0 is the outer fence, left on exit; 1 the inner one, reached on dwell. */
	public Geofence toGeofence(int i) {
		// The id gets a suffix so that a location's two fences stay apart. For id "12", i 0 builds
		// "12:out" with radiusOut, firing on exit; any other i builds "12:in" with radiusIn,
		// firing after 30000 ms of dwelling.
		return new Geofence.Builder()
				.setRequestId(id + ((i == 0) ? ":out" : ":in"))
				.setCircularRegion(latitude, longitude, (i == 0) ? radiusOut : radiusIn)
				.setExpirationDuration(expiration)
				.setLoiteringDelay(30000)
				.setTransitionTypes((i == 0) ? Geofence.GEOFENCE_TRANSITION_EXIT : Geofence.GEOFENCE_TRANSITION_DWELL)
				.build();
	}
}
