package com.google.android.gms.location;

/**
 * Plain stand-in for Google Play Services' Geofence: a circular region with a request id and the
 * transitions it reports, made with Geofence.Builder. It keeps what the builder was given.
 */
public class Geofence {
	public static final long NEVER_EXPIRE = -1L;
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;

	private final String requestId;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;
	private final int transitionTypes;
	private final int loiteringDelay;

	private Geofence(Builder builder) {
		requestId = builder.requestId;
		latitude = builder.latitude;
		longitude = builder.longitude;
		radius = builder.radius;
		expirationDuration = builder.expirationDuration;
		transitionTypes = builder.transitionTypes;
		loiteringDelay = builder.loiteringDelay;
	}

	public String getRequestId() {
		return requestId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Radius in metres.
	 */
	public float getRadius() {
		return radius;
	}

	public long getExpirationDuration() {
		return expirationDuration;
	}

	public int getTransitionTypes() {
		return transitionTypes;
	}

	public int getLoiteringDelay() {
		return loiteringDelay;
	}

	public static class Builder {
		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private long expirationDuration;
		private int transitionTypes;
		private int loiteringDelay;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setLoiteringDelay(int loiteringDelayMs) {
			this.loiteringDelay = loiteringDelayMs;
			return this;
		}

		/**
		 * Unlike Play Services, whose build() throws IllegalArgumentException when a required
		 * value (request id, circular region, transition types or expiration duration) was not
		 * set, this stub checks nothing and builds a fence from whatever the builder holds, such
		 * as a null id or zero radius.
		 */
		public Geofence build() {
			return new Geofence(this);
		}
	}
}
