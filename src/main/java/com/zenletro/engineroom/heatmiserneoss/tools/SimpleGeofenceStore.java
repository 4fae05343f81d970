/*
 * Stores each SimpleGeofence as Gson JSON under its id in the "SimpleGeofences" preferences.
 * Setting an id again replaces the old entry, and getGeofence gives null for an id that was never
 * set or has been cleared.
 */
package com.zenletro.engineroom.heatmiserneoss.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps one SimpleGeofence per location in the app's preferences, so the receivers can read it.
 */
public class SimpleGeofenceStore {
	private final SharedPreferences prefs;

	public SimpleGeofenceStore(Context con) {
		prefs = con.getSharedPreferences("SimpleGeofences", Context.MODE_PRIVATE);
	}

	public SimpleGeofence getGeofence(String id) {
		String json = prefs.getString(id, null);
		return (json == null) ? null : new Gson().fromJson(json, SimpleGeofence.class);
	}

	public void setGeofence(String id, SimpleGeofence fence) {
		// commit writes synchronously, so the entry is stored before the method returns.
		prefs.edit().putString(id, new Gson().toJson(fence)).commit();
	}

	public void clearGeofence(String id) {
		prefs.edit().remove(id).commit();
	}
}
