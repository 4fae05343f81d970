/*
 * Broadcast receiver that registers stored geofences with Google Play location services. Each
 * onReceive builds a fresh GoogleApiClient with this instance as its callback, then starts an
 * asynchronous connect. When the connection succeeds, onConnected reads comma-separated ids from
 * config and looks each up in SimpleGeofenceStore. Every geofence found adds two Geofence objects
 * to mList and triggers a registration call whose PendingIntent broadcasts the
 * GeofenceEventReceiver action. onConnected depends on onReceive having already set context and
 * mList.
 */
package com.zenletro.engineroom.heatmiserneoss.receivers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofence;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofenceStore;

import java.util.ArrayList;
import java.util.Collections;

public class GeoSetup extends BroadcastReceiver implements HMCommandResponse, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {
    /**
     * Set in onReceive and used later by onConnected for the store, the config lookup and the
     * PendingIntent.
     */
    Context context;
    /**
     * Accumulates geofences across the loop in onConnected, and is replaced with an empty list on
     * every broadcast.
     */
    ArrayList<Geofence> mList;
    public static final String GEOFENCE_EVENTS = "com.zenletro.engineroom.nuheatss2.receivers.GeofenceEventReceiver";
    public static GeofenceEventReceiver loc;
    public static HMMeshInfo[] devices;
    public static String device_id;
    public static String token = "";
    public static String direction = "";
    public static String username = "";
    public static String command;
    /**
     * Both inCommand and outCommand start with the same opening text for a SET_TEMP command.
     */
    public static String inCommand = "{'SET_TEMP':[";
    public static String outCommand = "{'SET_TEMP':[";
    public static String responseText = "";
    public static int directionCall = 0;
    public static SimpleGeofence fence;
    private LocationManager locationManager;
    /**
     * Rebuilt on every broadcast, so each broadcast makes its own connection.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Android needs a public no-arg constructor to instantiate a receiver declared in the
     * manifest.
     */
    public GeoSetup() {
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // This instance is registered as both the connection and the failure listener, and
        // LocationServices.API supplies GeofencingApi.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // The list is reset before connecting so that onConnected starts from an empty set.
        mList = new ArrayList<>();
        // The connect call is asynchronous, and its result arrives through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void event(String response) {
    }

    /**
     * A failed connection is ignored, so no geofences get registered for that broadcast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Snapshots the current contents of mList into a request, so the result depends on how far the
     * loop has advanced.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence fires an enter event as soon
        // as the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mList);
        return builder.build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Get the geofence parameters for each geofence
        SimpleGeofenceStore store = new SimpleGeofenceStore(context);
        // The setting is a comma-separated id list, for example "12,34" gives ids "12" and "34". A
        // missing setting splits into one empty id.
        String gf = HMUtils.getConfigEntry(context, "geodeviceid", "");
        String[] data = gf.split(",");
        for (String dataId : data) {
            SimpleGeofence geo = store.getGeofence(dataId);
            // Ids the store cannot resolve are skipped without any registration.
            if (geo != null) {
                // Each stored geofence yields two Geofence objects, built with arguments 0 and 1.
                mList.add(geo.toGeofence(0));
                mList.add(geo.toGeofence(1));
                Intent filtered = new Intent("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
                filtered.setAction("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
                filtered.putExtra("Location", geo.getname());
                filtered.putExtra("deviceID", geo.getId());
                // Request code 0 and the same action are reused, so with FLAG_UPDATE_CURRENT each
                // iteration rewrites the extras of one shared PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        filtered, PendingIntent.FLAG_UPDATE_CURRENT);

                Collections.singletonList(HMStatics.device_id);
                // Each call passes all of mList accumulated so far. With ids A and B, the second
                // call submits A's two fences again along with B's.
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), pendingIntent);
            }
        }
    }

    /**
     * Suspension is ignored, and nothing is re-registered here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }


}
