/*
 * Handles geofence broadcasts for heating zones: on a dwell or exit transition it asks a server
 * whether anyone is home, then posts a SET_TEMP command for the fence's zones or shows a
 * notification. onReceive stores the context, fence, device id, direction and user name in static
 * fields, then starts SendCommandGeo. Its onPostExecute builds the commands, posts a notification
 * and may start SendCommandTask. A 401 reply to that task starts HMUtils.LoginTask with this
 * receiver as the callback, and event() resends the command with the new token. Manual fences wait
 * for the notification's Set Temp action, which re-enters onReceive with a skip extra, while
 * Cancel re-enters with a cancel extra.
 */
package com.zenletro.engineroom.heatmiserneoss.receivers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoTrigger;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMStatus;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofence;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofenceStore;

import java.util.HashMap;

public class GeofenceEventReceiver extends BroadcastReceiver implements HMCommandResponse {
	public static Context context;
	public static final String GEOFENCE_EVENTS = "com.zenletro.engineroom.heatmiserneoss.receivers.GeofenceEventReceiver";
	/**
	 * Both are rebuilt from scratch in SendCommandGeo.onPostExecute before use; these initial
	 * values are only the shared prefix.
	 */
	public static String inCommand = "{'SET_TEMP':[";
	public static String outCommand = "{'SET_TEMP':[";
	/**
	 * command, token and username are set by onReceive and SendCommandGeo and read later by the
	 * background tasks, so they must be assigned before a task is executed; responseText is shared
	 * by all three task classes.
	 */
	public static String command,responseText="",token="",username="";
	public static String device_id;
	private LocationManager locationManager;
	public static HMMeshInfo[] devices;
	/**
	 * Notification id taken from the uid extra; the same id is used to post the notification and
	 * to cancel it.
	 */
	public static int requestCode=0;
	public String direction="";
	/**
	 * trys counts the delayed resends of SendCommandTask and goes back to 0 on any parsed reply
	 * that is not 401; trysGeo counts the resends of SendCommandGeo after a failed reply, capped
	 * at 5.
	 */
	public static int trys=0, trysGeo=0;
	public static String locationInfo;
	public int directionCall=0;
	public static SimpleGeofence fence;
	Handler handler;
	public GeofenceEventReceiver loc;
	static Notification notification = null;
	static NotificationManager notificationManager;
	/**
	 * Set on each broadcast so the static tasks can hand a receiver to LoginTask as the callback
	 * for event().
	 */
	static GeofenceEventReceiver instance;

	private LocationListener getLocation = new LocationListener() {
		@SuppressLint("NewApi")
		@Override
		public void onLocationChanged(Location location) {
		}
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}
		public void onProviderEnabled(String s) {
		}
		public void onProviderDisabled(String s) {
		}
	};
	private LocationListener listener = new LocationListener() {
		@SuppressLint("NewApi")
		@Override
		public void onLocationChanged(Location location) {
		}
		public void onStatusChanged(String s, int i, Bundle bundle) {
		}
		public void onProviderEnabled(String s) {
		}
		public void onProviderDisabled(String s) {
		}
	};



	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx;
		Log.e("EVENTFIRED","EVENTFIRED");
		instance = this;
		loc=this;
		// getInt yields 0 when uid is absent, so such events post under notification id 0.
		requestCode = intent.getExtras().getInt("uid");
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		// Cancel path, sent by the notification's Cancel action, which carries the id to remove.
		if (intent.hasExtra("cancel")) {
			notificationManager.cancel(requestCode);
		}else if (intent.hasExtra("skip")) {
			direction = (String) intent.getExtras().get("direction");
			directionCall = intent.getExtras().getInt("directionCall");
			// transition 4 is treated as arriving
			if (directionCall==Geofence.GEOFENCE_TRANSITION_DWELL){
				locationInfo = context.getResources().getString(R.string.arrivingnotification) + intent.getStringExtra("Location");
			}else{
				locationInfo = context.getResources().getString(R.string.leavingnotification) + intent.getStringExtra("Location");
			}

			fence = (SimpleGeofence)intent.getExtras().get("fence");
			device_id = fence.getId();
			loc = this;
			username = HMUtils.getConfigEntry(context,"USERNAME","");
			SendCommandGeo send = new SendCommandGeo();
			send.directionCall=directionCall;
			send.direction=direction;
			send.doManual=false;
			send.execute();
		}else{
			// Raw geofence event path; the transition type is first sent to the debug endpoint,
			// and any failure there is ignored so it cannot stop the trigger.
			GeofencingEvent geoIntent = GeofencingEvent.fromIntent(intent);
			try{
				SendDebug send = new SendDebug();
				send.debug="Event fired type :" + String.valueOf(geoIntent.getGeofenceTransition());
				device_id = intent.getStringExtra("deviceID");
				send.execute();
			}catch (Exception err){}
			try{
				// Enter transitions are ignored; only dwell (arriving, direction 1) and any other
				// transition, such as exit (leaving, direction 0), go on.
				if (geoIntent.getGeofenceTransition()!=Geofence.GEOFENCE_TRANSITION_ENTER){
					if (geoIntent.getGeofenceTransition()== Geofence.GEOFENCE_TRANSITION_DWELL){
						locationInfo = context.getResources().getString(R.string.arrivingnotification) + intent.getStringExtra("Location");
					}else{
						locationInfo = context.getResources().getString(R.string.leavingnotification) + intent.getStringExtra("Location");
					}
					if (geoIntent.getGeofenceTransition()== Geofence.GEOFENCE_TRANSITION_DWELL){
						direction="1";
					}else{
						direction="0";
					}
					directionCall = geoIntent.getGeofenceTransition();

					SimpleGeofenceStore geoStore = new SimpleGeofenceStore(context);
					// The fence is looked up by the deviceID extra; if none is stored, fence is
					// null and the next line throws into the catch, which reports the error
					// instead.
					fence = geoStore.getGeofence(intent.getStringExtra("deviceID"));
					device_id = fence.getId();
					if (fence.getType().equals("Manual")){
					}
					username = HMUtils.getConfigEntry(context,"USERNAME","");
					SendCommandGeo send = new SendCommandGeo();
					send.directionCall=directionCall;
					send.direction=direction;
					send.execute();
				}
			}catch (Exception err){
				try{
					SendDebug send = new SendDebug();
					send.debug="ERROR " + err.toString();
					device_id = intent.getStringExtra("deviceID");
					send.execute();
				}catch (Exception err2){
					Log.e("ERROR",err2.toString());
				}
			}
		}
	}

	/**
	 * Posts device_id and the debug text; the reply is not used.
	 */
	public static class SendDebug extends AsyncTask<String, Void, String> {
		public int directionCall=0;
		public String debug="";

		@Override
		protected String doInBackground(String... urls) {

			try{
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("device_id",device_id);
				nameValuePairs.put("debug",debug);
				responseText = HMPairingActivity.performPostCall("https://hub.example/hm_debug", nameValuePairs);
			}catch (Exception err){}
			return responseText;
		}

		@Override
		protected void onPostExecute(final String result) {


		}
	}
	/**
	 * Posts the static command for location device_id, with the token and the comma-separated zone
	 * list held in devices.
	 */
	public static class SendCommandTask extends AsyncTask<String, Void, String> {
		public String devices = "";

		@Override
		protected String doInBackground(String... urls) {

			// A post that throws returns "", not the reply of an earlier call.
			responseText="";
			try{
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("location_id",device_id);
				nameValuePairs.put("command",command);
				nameValuePairs.put("token",token);
				nameValuePairs.put("devices",devices);
				nameValuePairs.put("devkey",HMStatics.holder);
				nameValuePairs.put("vendorid",HMStatics.vendorid);
				nameValuePairs.put("devicetypeid","2");
				responseText = HMPairingActivity.performPostCall("https://hub.example/hm_ss_multicommand", nameValuePairs);
			}catch (Exception err){}
			return responseText;
		}

		@Override
		protected void onPostExecute(final String result) {
			try{
				Gson g = new Gson();
				HMStatus stat = g.fromJson(result,HMStatus.class);
				// A 401 status means the token was refused; event() receives the login reply and
				// resends the command.
				if (stat.STATUS == 401) {
					HMUtils.LoginTask send = new HMUtils.LoginTask();
					send.password = HMUtils.getConfigEntry(context, "PASSWORD", "");
					send.username = HMUtils.getConfigEntry(context, "USERNAME", "");
					send.loc = instance;
					send.execute();
				}else{
					trys=0;
				}
			}catch (Exception err){
				// An empty or unparsable reply lands here, because Gson returns null for an empty
				// string and stat.STATUS then throws; at most five resends follow while trys stays
				// below 5.
				if (trys<5){
					// The retry waits a minute on the main looper, not by sleeping on the UI thread,
					// and goes to the same zones. With no log-in in this process yet (a fence event
					// started it) it keeps its token, and a refused one logs in as above.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SendCommandTask send = new SendCommandTask();
							if (HMStatics.locationsList != null) token=HMStatics.locationsList.TOKEN;
							send.devices = devices;
							send.execute();
						}
					}, 60000);
					trys=trys+1;
				}
			}
		}
	}
	public static class SendCommandGeo extends AsyncTask<String, Void, String> {
		public int directionCall=0;
		public String direction="";
		public boolean doManual = true;

		@Override
		protected String doInBackground(String... urls) {
			// This local counter shadows the static trys, so these five attempts do not touch
			// SendCommandTask's retry count.
			int trys = 0;
			responseText="";
			while (responseText.equals("")&&trys<5){
				try{
					// Once trysGeo is above zero, every attempt waits five seconds first, which
					// spaces out the resends started from onPostExecute.
					if (trysGeo>0){
						Thread.sleep(5000);
					}
					HashMap<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("device_id",device_id);
					nameValuePairs.put("token",token);
					nameValuePairs.put("direction",direction);
					nameValuePairs.put("username",username);
					nameValuePairs.put("devkey", HMStatics.holder);
					nameValuePairs.put("vendorid", HMStatics.vendorid);
					nameValuePairs.put("devicetypeid","2");
					responseText = HMPairingActivity.performPostCall("https://hub.example/hm_trigger_geo", nameValuePairs);
					// An empty reply counts as a try too, so the loop ends.
					trys=trys+1;
				}catch (Exception err){
					// A thrown post also counts as a try and waits five seconds, so at most five
					// posts are made per task.
					trys=trys+1;
					try{
						Thread.sleep(5000);
					}catch (Exception errr){}
				}
			}

			return responseText;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final String result) {
			try{
				Gson g = new Gson();
				HMGeoTrigger stat = g.fromJson(result,HMGeoTrigger.class);
				// Any ISHOME other than "0" only shows the arriving or leaving notification, and
				// no command is sent.
				if (!stat.ISHOME.equals("0")) {
					notification = new Notification.Builder(context).setContentTitle(locationInfo).setContentText("").setSmallIcon(R.drawable.icon).setLights(Color.argb(0, 255, 165, 0),500,500).setAutoCancel(true).build();
					notificationManager.notify(requestCode, notification);
				}else {
					// The zone states in the reply decide which of the fence's zones are included.
					devices = stat.INFO.devices;
					String[] update = fence.getDevices().split(",");
					inCommand = "{'SET_TEMP':[";
					outCommand = "{'SET_TEMP':[";
					outCommand = outCommand + fence.getOutCommand() + "," + "[";
					inCommand = inCommand + fence.getinCommand() + "," + "[";
					boolean added = false;
					// A fence zone is kept only if the reply lists it and it is not away, on
					// standby or on holiday, and a zone matched by several entries is added once
					// per match. Example: in command 21 with zones A,B both active gives
					// {'SET_TEMP':[21,['A','B']]}, and with none active the result is
					// {'SET_TEMP':[21,[]]}.
					for (int i = 0; i < update.length; i++) {
						String st = update[i];
						for (int d = 0; d < devices.length; d++) {
							if (devices[d].deviceid.equals(st)) {
								if (!devices[d].AWAY&&!devices[d].STANDBY&&!devices[d].HOLIDAY) {
									// Commas go only between entries, so the list never starts
									// with one.
									if (added) {
										outCommand = outCommand + "," ;
										inCommand = inCommand + "," ;
									}
									outCommand = outCommand +"'" + st + "'";
									inCommand = inCommand +"'" + st + "'";
									added = true;
								}
							}
						}
					}
					outCommand = outCommand + "]]" + "}";
					inCommand = inCommand + "]]" + "}";
					// Intent for the Set Temp action; it holds everything onReceive needs to rerun
					// the trigger with doManual=false.
					Intent skipIntent = new Intent(GEOFENCE_EVENTS);
					skipIntent.setAction(GEOFENCE_EVENTS);
					skipIntent.putExtra("fence", fence);
					skipIntent.putExtra("direction", direction);
					skipIntent.putExtra("directionCall", directionCall);
					skipIntent.putExtra("skip", true);
					skipIntent.putExtra("Location", fence.getname());
					// Request code 0 would hand back the geofences' own PendingIntent and its extras; Cancel takes 2.
					PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					PendingIntent cIntent = PendingIntent.getBroadcast(context, 2, new Intent(GEOFENCE_EVENTS).putExtra("cancel", true).putExtra("uid", requestCode), PendingIntent.FLAG_UPDATE_CURRENT);
					// Dwell sends the in command, and any other transition sends the out command.
					if (directionCall == Geofence.GEOFENCE_TRANSITION_DWELL) {
						SendCommandTask s = new SendCommandTask();
						command = inCommand;
						device_id = fence.getId();
						s.devices = fence.getDevices();
						// The token comes from HMStatics.token here, while event() and the delayed
						// retry use the login response's TOKEN.
						token = HMStatics.token;
						// A Manual fence on a first run only prompts, and nothing is sent until
						// Set Temp is tapped; otherwise the command goes out at once.
						if (fence.getType().equals("Manual")&&doManual ){
							notification = new Notification.Builder(context).setContentTitle(locationInfo).setContentText(context.getResources().getString(R.string.tempadjustnotification)+ " " + fence.getinCommand()).setSmallIcon(R.drawable.icon).setLights(Color.argb(0, 255, 165, 0),500,500).setAutoCancel(true).
									addAction(R.drawable.geo_icon,"Set Temp", pIntent).addAction(android.R.drawable.star_off, "Cancel", cIntent)
									.build();
						}else{
							notification = new Notification.Builder(context).setContentTitle(locationInfo).setContentText(context.getResources().getString(R.string.tempadjustnotification)+ " " + fence.getinCommand()).setSmallIcon(R.drawable.icon).setLights(Color.argb(0, 255, 165, 0),500,500).setAutoCancel(true).build();
							s.execute();
						}
						// Both dwell branches share this single notify.
						notificationManager.notify(requestCode, notification);
					} else {
						SendCommandTask s = new SendCommandTask();
						command = outCommand;
						device_id = fence.getId();
						s.devices = fence.getDevices();
						token = HMStatics.token;
						if (fence.getType().equals("Manual")&&doManual){
							notification = new Notification.Builder(context).setContentTitle(locationInfo).setContentText(context.getResources().getString(R.string.tempadjustnotification)+ " " +  fence.getOutCommand()).setSmallIcon(R.drawable.icon).setLights(Color.argb(0, 255, 165, 0),500,500).setAutoCancel(true).
									addAction(R.drawable.geo_icon, "Set Temp", pIntent).addAction(android.R.drawable.star_off, "Cancel", cIntent)
									.build();
							notificationManager.notify(requestCode, notification);
						}else{
							notification = new Notification.Builder(context).setContentTitle(locationInfo).setContentText(context.getResources().getString(R.string.tempadjustnotification)+ " " +  fence.getOutCommand()).setSmallIcon(R.drawable.icon).setLights(Color.argb(0, 255, 165, 0),500,500).setAutoCancel(true).build();
							notificationManager.notify(requestCode, notification);
							s.execute();
						}
					}
				}
			}catch (Exception err){
				// Any failure, including a null or unparsable reply, starts a fresh SendCommandGeo
				// up to five times in all; it copies direction and directionCall, while doManual
				// keeps its default of true.
				if (trysGeo<5){
					trysGeo=trysGeo+1;
					SendCommandGeo send = new SendCommandGeo();
					send.directionCall=directionCall;
					send.direction=direction;
					send.execute();
				}
			}
		}
	}
	/**
	 * Callback from LoginTask with the raw login reply.
	 */
	@Override
	public void event(String data) {
		// An empty reply is ignored; a STATUS of 1 stores the login and resends the current static
		// command to the fence's zones with the new token.
		if (data.length()>0){
			try{
				Gson g = new Gson();
				HMStatics.locationsList = g.fromJson(data,HMLoginResponse.class);
				if (HMStatics.locationsList.STATUS == 1){
					SendCommandTask s = new SendCommandTask();
					token=HMStatics.locationsList.TOKEN;
					s.devices = fence.getDevices();
					s.execute();
				}
			}catch (Exception err){}
		}
	}
}
