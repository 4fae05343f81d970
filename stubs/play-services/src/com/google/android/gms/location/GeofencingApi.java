package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for Google Play Services' GeofencingApi: nothing watches the device's position.
 * addGeofences keeps each fence with its PendingIntent by request id (a later fence with the same
 * id replaces the earlier one), whether the client is connected or not, and always succeeds. A
 * test reads the kept fences with getRegisteredGeofences and plays a transition with
 * fireTransition.
 */
public class GeofencingApi {
	private static final Map<String, Registration> registrations = new LinkedHashMap<>();

	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
			PendingIntent pendingIntent) {
		Context context = client.getContext().getApplicationContext();
		for (Geofence geofence : request.getGeofences()) {
			registrations.put(geofence.getRequestId(), new Registration(geofence, pendingIntent, context));
		}
		return new PendingResult<Status>(new Status(0));
	}

	/**
	 * The kept fences, in the order their request ids were first added.
	 */
	public static List<Geofence> getRegisteredGeofences() {
		List<Geofence> geofences = new ArrayList<>();
		for (Registration registration : registrations.values()) {
			geofences.add(registration.geofence);
		}
		return geofences;
	}

	/**
	 * The PendingIntent kept with the fence of this request id, or null if there is none.
	 */
	public static PendingIntent getRegisteredPendingIntent(String requestId) {
		Registration registration = registrations.get(requestId);
		return registration == null ? null : registration.pendingIntent;
	}

	/**
	 * Sends the PendingIntent kept with the fence of this request id, with the transition (a
	 * Geofence.GEOFENCE_TRANSITION_* value) added in the extra GeofencingEvent reads.
	 */
	public static void fireTransition(String requestId, int transition) throws PendingIntent.CanceledException {
		Registration registration = registrations.get(requestId);
		Intent fillIn = new Intent();
		fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
		registration.pendingIntent.send(registration.context, 0, fillIn);
	}

	/**
	 * Forgets every kept fence.
	 */
	public static void clearRegisteredGeofences() {
		registrations.clear();
	}

	private static class Registration {
		final Geofence geofence;
		final PendingIntent pendingIntent;
		final Context context;

		Registration(Geofence geofence, PendingIntent pendingIntent, Context context) {
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
			this.context = context;
		}
	}
}
