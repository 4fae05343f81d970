package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Google Play Services' GeofencingRequest: the geofences to register and the
 * initial trigger, made with GeofencingRequest.Builder.
 */
public class GeofencingRequest {
	public static final int INITIAL_TRIGGER_ENTER = 1;

	private final List<Geofence> geofences;
	private final int initialTrigger;

	private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = geofences;
		this.initialTrigger = initialTrigger;
	}

	public List<Geofence> getGeofences() {
		return geofences;
	}

	public int getInitialTrigger() {
		return initialTrigger;
	}

	public static class Builder {
		private final List<Geofence> geofences = new ArrayList<>();
		private int initialTrigger;

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		/**
		 * Copies the fences, so later changes to the caller's list do not reach the request.
		 */
		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		public GeofencingRequest build() {
			// No fences gives an empty request here; Play Services' build throws instead.
			return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
		}
	}
}
