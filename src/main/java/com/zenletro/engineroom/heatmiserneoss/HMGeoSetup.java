/*
 * Lets the user define a home area for the current device and the heating behaviour tied to it.
 * The home point comes from the saved fence, the last known location, an address lookup, or
 * dragging the map marker. The user also sets two radii with a unit, outbound and inbound
 * temperatures, a mode and a set of zones. All handlers share these values through instance
 * fields. onCreate restores a saved SimpleGeofence and draws it, onResume connects the location
 * client, and onConnected places the point from the last known location. Pressing Back while the
 * toggle is on validates the settings, registers geofences through a broadcast PendingIntent, and
 * saves the fence. If the toggle was switched on in this session, Back also posts the setting with
 * SendCommandTask; unchecking the toggle clears the store and posts enabled "0".
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofence;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Location updates delivered through onLocationChanged go straight to handlelocation. The marker
 * drag callbacks are registered on the map in onCreate, and only drag end does any work.
 */
public class HMGeoSetup extends Activity implements GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks, LocationListener, GoogleMap.OnMarkerDragListener{
    private GoogleMap myMap;
	private LocationManager locationManager;
	TableRow addressLookup;
	TableRow setTempRow;
	TableRow setRadius;
	TableRow setZones;
	TableRow setInTemp;
	TableRow setOutTemp;
	CheckBox tglGeo;
	SimpleGeofenceStore store;
	/**
	 * Holds the two geofences built from a fence: id plus ":out" with an exit transition on the
	 * outer radius, and id plus ":in" with a dwell transition and a 30000 ms loitering delay on
	 * the inner radius.
	 */
	List<Geofence> mGeofenceList = new ArrayList<>();
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	String type="Auto";
	/**
	 * Radii are kept in the chosen unit, not metres; metres are always radius * multiplier. For
	 * example, 2 miles gives 2 * 1690 = 3380 m. A zero radius is replaced by 0.5 wherever it is
	 * set.
	 */
	float radiusIn =1;
	float radiusOut = 1;
	/**
	 * Comma-separated zone ids from the zone picker. An empty value means no zones, and Back
	 * refuses to save while the toggle is on.
	 */
	String included = "";
	/**
	 * 0 selects kilometres and 1 miles, matching the unit picker's index and the branch in
	 * onCreate.
	 */
	int measurementType = 0;
	/**
	 * Metres per unit: 1000 for KM and 1690 for miles. It is reset from measurementType only when
	 * a saved fence is restored or the radius dialog is confirmed.
	 */
	int multiplier = 1690;
	String measurementUnit = "";
	//temperatures stored here
	String inTemp = "20";
	/**
	 * Temperatures are kept as strings. Values from the picker look like "20.0", and Back treats
	 * "0" as unset.
	 */
	String outTemp = "16";
	Boolean isDrag = false;
	/**
	 * Geofences passed to getGeofencingRequest. handlelocation, the drag handler, the address
	 * result and Back each append two entries from toGeofence(0) and toGeofence(1).
	 */
	ArrayList<Geofence> mList;
	/**
	 * The current home point. It stays null until a saved fence, address lookup, location fix or
	 * marker drag sets it, and Back will not save while it is null.
	 */
	LatLng latestLat;
	/**
	 * Set only when the toggle is checked after the listener is attached. It decides whether Back
	 * posts to the server or simply leaves.
	 */
	boolean register = false;
	IntentFilter mFilter;
	LocationRequest mRequest;

	@Override
	public void onResume() {
		super.onResume();
		// onPause disconnects the client, so every resume reconnects and onConnected runs again.
		mGoogleApiClient.connect();
	}
	@Override
	public void onBackPressed() {
		// When the toggle is off, no validation or saving is done and the activity closes
		// normally.
		if(tglGeo.isChecked()){
			if(inTemp.equals("0") || outTemp.equals("0") || radiusIn ==0 || radiusOut ==0 || latestLat ==null || included.equals("")){
				Toast.makeText(this,"Please ensure all settings have been set or switch off Geo and setup at a later date",Toast.LENGTH_LONG).show();
				return;
			}else {

				// Radii are converted to whole metres here. For example, radiusIn 0.5 in KM gives
				// (long)(0.5 * 1000) = 500.
				SimpleGeofence fence = new SimpleGeofence(HMStatics.device_id, latestLat.latitude, latestLat.longitude,
						(long) (radiusIn * multiplier), Geofence.NEVER_EXPIRE, 7, type,
						outTemp, inTemp, included, (long)(radiusOut * multiplier),HMStatics.device_name);
				Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				float[] results = new float[5];
				// results[0] receives the distance between the last known position and the fence
				// centre. With no position known it stays 0, and the direction stays "1".
				if(loc != null) Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), fence.getLatitude(), fence.getLongitude(), results);
				mList.add(fence.toGeofence(0));
				mList.add(fence.toGeofence(1));
				// Saving the unit lets onCreate read the same measurementType next time.
				HMUtils.storeConfigEntry(this,"geodeviceid",HMStatics.device_id);
				HMUtils.storeConfigEntry(this,"geomeasurementtype",String.valueOf(measurementType));
				// The extras name the device for the receiver. The uid is the current time in
				// milliseconds truncated to an int.
				Intent intent = new Intent("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
				intent.putExtra("Location",HMStatics.device_name);
				intent.putExtra("deviceID",HMStatics.device_id);
				intent.putExtra("uid",(int) System.currentTimeMillis());
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across Back
				// presses and refreshes its extras. The drag and lookup paths use the time as the
				// request code instead.
				PendingIntent pendingIntent =  PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				List list = Collections.singletonList(HMStatics.device_id);
				// Registration is asynchronous, and the callback ignores the returned status.
				PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
						mGoogleApiClient,
						getGeofencingRequest(),
						pendingIntent
				);
				result.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {

					}
				});

				// The fence is keyed by device id; onCreate reads it back under the same key.
				store.setGeofence(HMStatics.device_id, fence);


				if(register){
					// Worked case: miles, radiusOut 2 gives 3380 m. A last position 5000 m away
					// sends "0", one 1000 m away sends "1". finishAct keeps its default of true,
					// so the task closes the activity after the post.
					SendCommandTask task = new SendCommandTask();
					task.act = this;
					// Direction is "0" when the measured distance exceeds the outer radius in metres,
					// otherwise "1".
					task.direction = (results[0] > radiusOut * multiplier) ? "0" : "1";
					task.execute();
				}else{
					super.onBackPressed();
				}

			}
		}
		super.onBackPressed();
	}


	/**
	 * Reads mList, so callers must append their geofences first. Every entry accumulated so far
	 * goes into the one request.
	 */
	private GeofencingRequest getGeofencingRequest() {
		// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
		// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
		// is already inside that geofence.
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(mList);

		// Return a GeofencingRequest.
		return builder.build();
	}

	@SuppressLint("NewApi")
	@Override
	public void  onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_geo);
		// The client is only built here; onResume, which runs after onCreate, connects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(10*1000)        // 10 seconds, in milliseconds
				.setFastestInterval(1000);
		// The config value must parse as an integer. The default "1" selects miles.
		measurementType = Integer.valueOf(HMUtils.getConfigEntry(this,"geomeasurementtype","1"));
		// For device types "3" and "2" the settings button is left as the layout defines it. Every
		// other type shows it and opens HMGeoAdmin.
		if(HMStatics.device.type.equals("3") || HMStatics.device.type.equals("2")){

		}else {
			findViewById(R.id.btnFunctions).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.btnFunctions)).setBackgroundResource(R.drawable.settingsicon_100_inverted);
			findViewById(R.id.btnFunctions).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMGeoSetup.this,HMGeoAdmin.class);
					startActivity(inte);
				}
			});
		}
		myMap = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
		myMap.getUiSettings().setZoomControlsEnabled(false);
		// Wide starting view at zoom 5, used until a home point is known.
		LatLng lon = new LatLng(54.559322,-4.174804);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(lon)
				.zoom(5)
				.build();
		myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		myMap.setOnMarkerDragListener(this);


		tglGeo = (CheckBox) findViewById(R.id.tglGeoOn);
		addressLookup = (TableRow)findViewById(R.id.tblRowLocation);
		setTempRow = (TableRow)findViewById(R.id.tblRowSetTemp);
		setRadius = (TableRow)findViewById(R.id.tbLRowRadius);
		setZones = (TableRow)findViewById(R.id.tblRowGeo);
		setInTemp = (TableRow)findViewById(R.id.tblRowOutboundTemp);
		setOutTemp = (TableRow)findViewById(R.id.tblRowInboundTemp);


		// getGeofence returns null when nothing is saved for this device, and then the field
		// defaults stay.
		store = new SimpleGeofenceStore(this);
		SimpleGeofence fence = store.getGeofence(HMStatics.device_id);

		// Opens the zone-selection activity in selection mode and passes the current zone ids. The
		// chosen ids come back under request code 1.
		setZones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMGeoSetup.this,HeatMiserActivity.class);
				inte.putExtra("selection",true);
				inte.putExtra("type",100);
				inte.putExtra("groupzones",included.split(","));
				startActivityForResult(inte,1);
			}
		});

		// Restore path: stored radii are in metres and are converted back with floor. For miles,
		// 3380 / 1690 = 2, giving 2.0, while 845 / 1690 floors to 0. In KM, 2500 m becomes 2.
		if(fence != null){
			//Draw fence on map
			if(measurementType == 0){
				//metric
				multiplier = 1000;
				measurementUnit ="KM";
			}else{
				multiplier = 1690;
				measurementUnit = "miles";
			}
			radiusIn = (int)Math.floor(fence.getRadiusIn() / Float.valueOf(multiplier));
			radiusOut = (int)Math.floor(fence.getRadiusOut() / Float.valueOf(multiplier));
			type =  fence.getType();

			// A radius that floored to 0 shows as 0.5, the first entry of the radius picker.
			if(radiusIn == 0) radiusIn = 0.5f;
			if(radiusOut == 0) radiusOut = 0.5f;

			mGeofenceList.add(new Geofence.Builder()
					.setRequestId(fence.getId()+":out")
					.setCircularRegion(
							fence.getLatitude(),
							fence.getLongitude(),
							fence.getRadiusOut()
					)
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.setLoiteringDelay(30000)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
					.build());

			mGeofenceList.add(new Geofence.Builder()
					.setRequestId(fence.getId()+":in")
					.setCircularRegion(
							fence.getLatitude(),
							fence.getLongitude(),
							fence.getRadiusIn()
					)
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.setLoiteringDelay(30000)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
					.build());


			// Restoring the temperatures, zones and point lets Back's validation pass without
			// re-entering anything.
			inTemp = fence.getinCommand();
			outTemp= fence.getOutCommand();
			included = fence.getDevices();
			latestLat = new LatLng(fence.getLatitude(),fence.getLongitude());
			((TextView) findViewById(R.id.txtRadius)).setText("Out : "+String.valueOf(radiusOut) + " " + measurementUnit +" / In : " + String.valueOf(radiusIn) + " " + measurementUnit);
			((TextView) findViewById(R.id.txtSetType)).setText(fence.getType());
			((TextView) findViewById(R.id.txtInboundTemp)).setText(fence.getOutCommand() + " / " + fence.getinCommand() + " " + HMStatics.tempformat);
			((TextView) findViewById(R.id.txtZoneCount)).setText(String.valueOf(included.split(",").length) +" Zones");
        ((CheckBox) findViewById(R.id.tglGeoOn)).setChecked(true);

        // Zooms to the saved point at the same zoom level used by every later redraw.
        CameraPosition cameraPosition2 = new CameraPosition.Builder()
				.target(latestLat)
				.zoom(9)
				.build();
		myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition2));

		myMap.getUiSettings().setZoomControlsEnabled(false);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_home_button);
		// Clearing first leaves exactly one marker and two circles. The inner radius is drawn as a
		// red outline and the outer radius as a filled circle.
		myMap.clear();
		myMap.addMarker(new MarkerOptions()
				.position(new LatLng(fence.getLatitude(), fence.getLongitude())).title("Neo Hub").draggable(true).icon(icon));
		myMap.addCircle(new CircleOptions()
				.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
				.radius(radiusIn * multiplier)
				.strokeColor(Color.RED)
				.fillColor(Color.TRANSPARENT)
		);
		Color clrOrange = new Color();
		// Alpha 155 makes the outer fill translucent, and the stroke uses full alpha 255.
		int clr = clrOrange.argb(155,255,204,0);
		Color clrOrange2 = new Color();
		int clr2 = clrOrange.argb(255,255,215,0);
		myMap.addCircle(new CircleOptions()
				.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
				.radius(radiusOut * multiplier)
				.strokeColor(clr2)
				.strokeWidth(5.0f)
				.fillColor(clr)
		);
		}




		// This listener is attached after the restore path calls setChecked(true), so restoring
		// does not set register. setChecked(true) from the address-lookup result does fire it when
		// the box was unchecked.
		tglGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// update TextView
				if(isChecked){
					// The pulsing status stays visible until handlelocation accepts a fix and
					// hides it.
					register = true;
                    ((TextView) findViewById(R.id.txtStatus)).setText("Finding your location");
					Animation pulse = AnimationUtils.loadAnimation(HMGeoSetup.this, R.anim.pulse);
					((TextView) findViewById(R.id.txtStatus)).startAnimation(pulse);
					((TextView) findViewById(R.id.txtStatus)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtInboundTemp)).setText(outTemp + " / " + inTemp + " " +  HMStatics.tempformat);
				}else{
					// Unchecking clears the saved fence and posts enabled "0". finishAct is false
					// so the screen stays open, and direction keeps its default "1".
					register = false;
					List list = Collections.singletonList(HMStatics.device_id);
					store.clearGeofence(HMStatics.device_id);
					SendCommandTask task = new SendCommandTask();
					task.act = HMGeoSetup.this;
					task.enabled = "0";
					task.finishAct = false;
					task.execute();

				}
			}
		});



		// Address search; the result returns under request code 400.
		addressLookup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMGeoSetup.this,HMGeoAddressLookup.class);
				startActivityForResult(inte,400);

			}
		});

		// Mode screen for Auto or Manual, told the current mode. The result returns under request
		// code 500.
		setTempRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMGeoSetup.this,HMGeoTemp.class);
				if(type.equalsIgnoreCase("Auto")){
					inte.putExtra("auto", true);
				}else{
					inte.putExtra("auto", false);
				}
				startActivityForResult(inte,500);

			}
		});

		// Starts a chain: confirming the outer radius opens the inner radius picker.
		setRadius.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberPicker(getString(R.string.selectradius));
			}
		});

		setInTemp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberPicker(getString(R.string.selectinsettemp));
			}
		});

		setOutTemp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberPicker(getString(R.string.selectoutsettemp));
			}
		});

		// Created last in onCreate. Every reader runs later, from callbacks after the client
		// connects or the user acts.
		mList = new ArrayList<Geofence>();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If data is null, the exception is thrown before included is reset, so the previous zones
		// are kept.
		if (requestCode == 1) {
			try {
				Hashtable groups = new Hashtable((HashMap) data.getExtras().get("ids"));

				// Each non-empty key is prefixed with a comma. For example, keys "3", "" and "7"
				// build ",3,7", which becomes "3,7". The order follows the Hashtable enumeration.
				Enumeration<String> er = groups.keys();
				included = "";
				while (er.hasMoreElements()) {
					String value = er.nextElement();
					if (!value.equals("")) {
						included += "," + value;
					}

				}
				// Removes only the leading comma, since the pattern is a literal comma.
				included = included.replaceFirst(",", "");

				if(included.equals("")){
					((TextView) findViewById(R.id.txtZoneCount)).setText("No Zones");
				}else {

					((TextView) findViewById(R.id.txtZoneCount)).setText(String.valueOf(included.split(",").length) + " Zones");
				}
			} catch (Exception e) {

			}
		}else if(requestCode == 500){
			// Result code 100 selects Auto and 200 Manual; Back (no result) keeps the type shown.
			if(resultCode == 100){
				((TextView) findViewById(R.id.txtSetType)).setText(R.string.auto);
				// type takes the resource text, so the "Auto" check in the temperature row
				// listener compares against it case-insensitively.
				type = getResources().getString(R.string.auto);
			}else if(resultCode == 200){
				((TextView) findViewById(R.id.txtSetType)).setText(R.string.manual);
				type = getResources().getString(R.string.manual);
			}
		}else if(requestCode==400) {
			// Result 100 carries an Address under "geo". Anything else leaves the point unchanged.
			if (resultCode == 100) {
				Address ad = (Address) data.getExtras().get("geo");
				// Ticking the toggle here can fire its listener, which sets register so a later
				// Back posts to the server.
				latestLat = new LatLng(ad.getLatitude(),ad.getLongitude());
				((CheckBox) findViewById(R.id.tglGeoOn)).setChecked(true);
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(latestLat)
						.zoom(9)
						.build();
				myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_home_button);
				myMap.clear();
				myMap.addMarker(new MarkerOptions()
						.position(new LatLng(ad.getLatitude(), ad.getLongitude())).title("Neo Hub").draggable(true).icon(icon));

				((TextView) findViewById(R.id.txtLocation)).setText("Manually set");
				/*Fencing*/
				SimpleGeofence fence = new SimpleGeofence(HMStatics.device_id, latestLat.latitude, latestLat.longitude,
						(long) (radiusIn * multiplier), Geofence.NEVER_EXPIRE, 7, type,
						outTemp, inTemp, included, (long)(radiusOut * multiplier),HMStatics.device_name);

				mList.add(fence.toGeofence(0));
				mList.add(fence.toGeofence(1));

				Intent intent = new Intent("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
				intent.setAction("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
				intent.putExtra("Location",HMStatics.device_name);
				intent.putExtra("deviceID",HMStatics.device_id);
				intent.putExtra("uid",(int) System.currentTimeMillis());
				// Using the time as the request code gives each registration its own
				// PendingIntent.
				PendingIntent pendingIntent =  PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				List list = Collections.singletonList(HMStatics.device_id);
				// Rebuilt so the list holds only the ":out" and ":in" fences of this new point.
				mGeofenceList.clear();
				mGeofenceList.add(new Geofence.Builder()
						.setRequestId(fence.getId()+":out")
						.setCircularRegion(
								fence.getLatitude(),
								fence.getLongitude(),
								fence.getRadiusOut()
						)
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						.setLoiteringDelay(30000)
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
						.build());

				mGeofenceList.add(new Geofence.Builder()
						.setRequestId(fence.getId()+":in")
						.setCircularRegion(
								fence.getLatitude(),
								fence.getLongitude(),
								fence.getRadiusIn()
						)
						.setExpirationDuration(Geofence.NEVER_EXPIRE)
						.setLoiteringDelay(30000)
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
						.build());

				// Registered without a callback; the fence is saved to the store whatever the
				// outcome.
				LocationServices.GeofencingApi.addGeofences(
						mGoogleApiClient,
						getGeofencingRequest(),
						pendingIntent
				);


				store.setGeofence(HMStatics.device_id, fence);
			}
		}
	}

	@Override
	protected void onStart(){
		super.onStart();

	}

	@Override
	public void onConnected(Bundle bundle){
		// Without fine location permission, both location permissions are requested with code 123,
		// and this connection reads no location.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION},
					123);
		}else {

			Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			// getLastLocation may return null when no fix is known yet. In that case nothing is
			// drawn. A home point already set (saved, looked up or dragged) is kept.
			if(location != null && latestLat == null) handlelocation(location);

		}
	}

	/**
	 * Fixes with an accuracy of 5000 m or worse are ignored, leaving the status text showing. An
	 * accepted fix is drawn with the current radii, for example the defaults 1 * 1690 = 1690 m. It
	 * is appended to mList but not saved; Back does the saving.
	 */
	public void handlelocation(Location location){
		if(location.getAccuracy() < 5000)
		{
			((TextView) findViewById(R.id.txtStatus)).setVisibility(View.GONE);
			latestLat = new LatLng(location.getLatitude(),location.getLongitude());
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latestLat)
					.zoom(9)
					.build();
			myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_home_button);
			myMap.clear();
			myMap.addMarker(new MarkerOptions()
					.position(new LatLng(location.getLatitude(), location.getLongitude())).title(HMStatics.device_name).draggable(true).icon(icon));

			 /*Fencing*/
			SimpleGeofence fence = new SimpleGeofence(HMStatics.device_id, location.getLatitude(), location.getLongitude(),
					(long) (radiusIn * multiplier), Geofence.NEVER_EXPIRE, 7, type,
					outTemp, inTemp, included, (long)(radiusOut * multiplier),HMStatics.device_name);
			mList.add(fence.toGeofence(0));
			mList.add(fence.toGeofence(1));
			myMap.addCircle(new CircleOptions()
					.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
					.radius(radiusIn * multiplier)
					.strokeColor(Color.RED)
					.fillColor(Color.TRANSPARENT)
			);
			Color clrOrange = new Color();
			int clr = clrOrange.argb(155,255,204,0);
			Color clrOrange2 = new Color();
			int clr2 = clrOrange.argb(255,255,215,0);
			myMap.addCircle(new CircleOptions()
					.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
					.radius(radiusOut * multiplier)
					.strokeColor(clr2)
					.strokeWidth(5.0f)
					.fillColor(clr)
			);
		}
	}
	@Override
	public void onConnectionSuspended(int cause){

	}

	@Override
	public void onConnectionFailed(ConnectionResult result){
		// Only the user is told; no retry is made here.
		Toast.makeText(this,"Connection failed",Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disconnects only a connected client. onResume connects it again.
		if(mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();

	}

	@SuppressLint("NewApi")
	public void showNumberPicker(String title){
		LinearLayout linearLayout = new LinearLayout(HMGeoSetup.this);
		final NumberPicker aNumberPicker = new NumberPicker(HMGeoSetup.this);
		final NumberPicker aNumberPicker2 = new NumberPicker(HMGeoSetup.this);
		// Radius picker index i shows nums[i]: index 0 shows "0.5" and index n shows n. The
		// handler stores the index and maps 0 to 0.5.
		String[] nums = {"0.5","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"};
		String[] nums2 = {"KM","Mile","Meters"};
		LinearLayout.LayoutParams numPicerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams numPickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(aNumberPicker, numPickerParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(numPicerParams2);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		numPickerParams.gravity = Gravity.CENTER_HORIZONTAL;

		if(HMStatics.tempValue ==0){
			aNumberPicker.setMaxValue(35);
			aNumberPicker.setMinValue(5);
		}else{
			aNumberPicker.setMaxValue(96);
			aNumberPicker.setMinValue(41);
		}

		if(title == getString(R.string.selectradius)){
			aNumberPicker.setMaxValue(20);
			aNumberPicker.setMinValue(0);
			aNumberPicker.setDisplayedValues(nums);
			aNumberPicker.setTag(1);
			// Preselects the index from the stored value. For example, 2.0 becomes "2", which is
			// index 2, while 0.5 selects index 0.
			if(radiusOut>=1)
			aNumberPicker.setValue(Integer.valueOf(String.valueOf(radiusOut).replace(".0","")));
			else
				aNumberPicker.setValue(0);

			// The unit picker ranges over 0 to 1, so only the first two labels can be chosen.
			linearLayout.addView(aNumberPicker2,numPickerParams);
			aNumberPicker2.setDisplayedValues(nums2);
			aNumberPicker2.setMaxValue(1);
			aNumberPicker2.setMinValue(0);
			aNumberPicker2.setValue(measurementType);
		}else if(title == getString(R.string.selectinsettemp)){
			aNumberPicker.setTag(2);
			// A stored "20.0" becomes 20. A value that does not parse as an integer would throw
			// here.
			aNumberPicker.setValue(Integer.valueOf(inTemp.replace(".0", "")));
		}else if(title == getString(R.string.selectoutsettemp)){
			aNumberPicker.setTag(3);
			aNumberPicker.setValue(Integer.valueOf(outTemp.replace(".0", "")));
		}else if(title == getString(R.string.selectradiusout)){
			aNumberPicker.setMaxValue(20);
			aNumberPicker.setMinValue(0);
			aNumberPicker.setDisplayedValues(nums);
			aNumberPicker.setTag(4);
			if(radiusIn>=1)
				aNumberPicker.setValue(Integer.valueOf(String.valueOf(radiusIn).replace(".0", "")));
			else
				aNumberPicker.setValue(0);
			linearLayout.addView(aNumberPicker2,numPickerParams);
			aNumberPicker2.setDisplayedValues(nums2);

			if(measurementType ==0){
				nums2[1] = "KM";
			}else{
				nums2[0] = "Miles";
			}
			aNumberPicker2.setMaxValue(measurementType);
			aNumberPicker2.setMinValue(measurementType);
			aNumberPicker2.setValue(measurementType);
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(linearLayout);
		// Not cancelable, so only Ok or Cancel close the dialog.
		alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Outer radius and unit. For example, index 3 with Mile gives radiusOut 3,
						// multiplier 1690 and 5070 m, then the inner picker opens.
						if (((Integer) aNumberPicker.getTag()) == 1) {
							radiusOut = Float.valueOf(aNumberPicker.getValue());
							if(radiusOut ==0 ) radiusOut = 0.5f;
							measurementType = aNumberPicker2.getValue();
							multiplier = (measurementType ==1) ? 1690 : 1000 ;
							measurementUnit = (measurementType==1) ? "Miles" : "KM";
							((TextView) findViewById(R.id.txtRadius)).setText(String.valueOf(radiusOut) + " " + measurementUnit);
							showNumberPicker(getString(R.string.selectradiusout));
						} else if (((Integer) aNumberPicker.getTag()) == 2) {
							// The value is stored as a float string, so 21 becomes "21.0".
							inTemp = String.valueOf(Float.valueOf(aNumberPicker.getValue()));
							((TextView)findViewById(R.id.txtInboundTemp)).setText(outTemp + " / " + inTemp + " " + HMStatics.tempformat);
						} else if (((Integer) aNumberPicker.getTag()) == 3) {
							// Outbound temperature comes first, then the inbound picker opens.
							outTemp = String.valueOf(Float.valueOf(aNumberPicker.getValue()));
							((TextView)findViewById(R.id.txtInboundTemp)).setText(outTemp + " / " + inTemp + " " + HMStatics.tempformat);
							showNumberPicker(getString(R.string.selectinsettemp));
						} else if (((Integer) aNumberPicker.getTag()) == 4) {
							radiusIn = Float.valueOf(aNumberPicker.getValue());
							Log.e("MEASUREMENT",String.valueOf(multiplier));
							// The inner radius is refused and asked for again while it is below
							// the outer radius. For example, out 2 and in 1 is rejected, while out
							// 2 and in 3 is accepted.
							if(radiusIn<radiusOut){
								Toast.makeText(HMGeoSetup.this,"Inbound radius must be greater than outbound radius",Toast.LENGTH_LONG).show();
								showNumberPicker(getString(R.string.selectradiusout));
							}else{
								if(radiusIn ==0)  radiusIn = 0.5f;
								((TextView) findViewById(R.id.txtRadius)).setText("Out : "+String.valueOf(radiusOut) + " " + measurementUnit +" / In : " + String.valueOf(radiusIn) + " " + measurementUnit);
								// The map is redrawn only when a home point exists. Without one,
								// only the text changes.
								if(latestLat != null){
									CameraPosition cameraPosition = new CameraPosition.Builder()
											.target(latestLat)
											.zoom(9)
											.build();
									BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_home_button);
									myMap.clear();
									myMap.addMarker(new MarkerOptions()
											.position(new LatLng(latestLat.latitude, latestLat.longitude)).title(HMStatics.device_name).draggable(true).icon(icon));
									myMap.addCircle(new CircleOptions()
											.center(new LatLng(latestLat.latitude, latestLat.longitude))
											.radius(radiusIn * multiplier)
											.strokeColor(Color.RED)
											.fillColor(Color.TRANSPARENT)
									);
									Color clrOrange = new Color();
									int clr = clrOrange.argb(155,255,204,0);
									Color clrOrange2 = new Color();
									int clr2 = clrOrange.argb(255,255,215,0);
									myMap.addCircle(new CircleOptions()
											.center(new LatLng(latestLat.latitude, latestLat.longitude))
											.radius(radiusOut * multiplier)
											.strokeColor(clr2)
											.strokeWidth(5.0f)
											.fillColor(clr)
									);
								}
							}

						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Works only while the toggle is on. The dragged point is saved to the store at once with
		// the current settings, then redrawn with both circles.
		if(tglGeo.isChecked()){
			isDrag = true;
			latestLat = new LatLng(marker.getPosition().latitude,marker.getPosition().longitude);
			SimpleGeofence fence = new SimpleGeofence(HMStatics.device_id, marker.getPosition().latitude, marker.getPosition().longitude,
					(long) (radiusIn * multiplier), Geofence.NEVER_EXPIRE, 7, type,
					outTemp, inTemp, included, (long)(radiusOut * multiplier),HMStatics.device_name);
			mList.add(fence.toGeofence(0));
			mList.add(fence.toGeofence(1));

			Intent intent = new Intent("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
			intent.setAction("com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver");
			intent.putExtra("Location",HMStatics.device_name);
			intent.putExtra("deviceID",HMStatics.device_id);
			intent.putExtra("uid",(int) System.currentTimeMillis());
			PendingIntent pendingIntent =  PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			List list = Collections.singletonList(HMStatics.device_id);
			store.setGeofence(HMStatics.device_id, fence);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latestLat)
					.zoom(9)
					.build();
			myMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.geo_home_button);
			myMap.clear();

			myMap.addMarker(new MarkerOptions()
					.position(new LatLng(fence.getLatitude(), fence.getLongitude())).title(HMStatics.device_name).draggable(true).icon(icon));
			myMap.addCircle(new CircleOptions()
					.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
					.radius(radiusIn * multiplier)
					.strokeColor(Color.RED)
					.fillColor(Color.TRANSPARENT)
			);
			Color clrOrange = new Color();
			int clr = clrOrange.argb(155,255,204,0);
			Color clrOrange2 = new Color();
			int clr2 = clrOrange.argb(255,255,215,0);
			myMap.addCircle(new CircleOptions()
					.center(new LatLng(fence.getLatitude(), fence.getLongitude()))
					.radius(radiusOut * multiplier)
					.strokeColor(clr2)
					.strokeWidth(5.0f)
					.fillColor(clr)
			);
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Every update is filtered by the accuracy check in handlelocation.
		handlelocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Static nested task, so the caller must set act. Defaults: enabled "1", direction "1" and
	 * finishing the activity afterwards.
	 */
	public static class SendCommandTask extends AsyncTask<String, Void, String> {
		Activity act = null;
		String enabled ="1";
		boolean finishAct = true;
		String direction = "1";
		@Override
		protected String doInBackground(String... urls) {
			String responseText = "";
			// The fields are posted as a form through HMPairingActivity.performPostCall. Any
			// exception is swallowed and the empty response is returned.
			try {
				HashMap<String,String> nameValuePairs = new HashMap<String,String>();
				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("token",HMStatics.token);
				nameValuePairs.put("enabled",enabled);
				nameValuePairs.put("direction",direction);
				nameValuePairs.put("username",HMStatics.username);
				nameValuePairs.put("devkey",HMStatics.holder);
				nameValuePairs.put("vendorid",HMStatics.vendorid);
				nameValuePairs.put("devicetypeid","2");
				responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_set_geo", nameValuePairs);

			} catch (Exception e) {
			}
			return responseText;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs whatever the response, including an empty one after a failure.
			if(finishAct) act.finish();

		}
	}
}
