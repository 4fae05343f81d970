/*
 * Runs a two-minute pairing countdown and watches for the new device in one of two ways. For a
 * plain pairing, the listener thread waits for a UDP broadcast carrying the device's MAC and
 * pairing token; registerDevice then asks the cloud to add it and opens HMZoneAdded on STATUS 1.
 * For a new zone or repeater, a timer task polls the device-status endpoint every two seconds, and
 * SendCommandDevice opens HMZoneAdded once the named zone appears or the repeater count grows. One
 * Timer carries both the countdown and the polling, so cancelling it stops both; the socket field
 * is shared with Cancel, which closes it to end the listener.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMStatus;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HMPairingCountdown extends Activity
{
	Button cancel;
	DatagramSocket sr;
	Timer timer;
	/**
	 * Seconds left on the countdown; each one-second tick lowers it through setInterval, and the
	 * label shows it as minutes and seconds.
	 */
	int interval = 120;
	/**
	 * Set for a new zone or a repeater; when true, the device is found by polling the cloud
	 * instead of listening for a broadcast.
	 */
	Boolean isZone = false;
	/**
	 * Guards the zone branch so HMZoneAdded is started once, even if several overlapping polls
	 * match the zone name.
	 */
	Boolean launch = true;
	String zoneName = "";
	/**
	 * Repeaters (DEVICE_TYPE 128) counted in the latest status reply, compared with
	 * HMStatics.repeaterCount to spot a newly joined repeater.
	 */
	int statCount = 0;
	/**
	 * Retries after an unparsable status reply; it is never reset, so failures add at most five
	 * extra requests over the screen's life.
	 */
	int refreshCount = 0;
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(sr!=null) sr.close();
		// Cancelling the shared timer stops both the countdown ticks and any status polling once
		// the screen is gone.
		timer.cancel();
		timer = null;
		interval = 120;
	}
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	public void onCreate(Bundle saved)
	{
		super.onCreate(saved);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.pairingcountdown);
		
		if(HMUtils.isTabletDevice(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
			// The pattern pads to at least two integer digits, so 5 minutes 7 seconds shows as
			// "05:07".
			final DecimalFormat nft = new DecimalFormat("#00.###");
		
				// A zone pairing swaps in the add-zone layout and starts its three frame
				// animations; this must happen before the Cancel button and countdown label are
				// looked up, since findViewById searches whichever layout is current.
				if(getIntent().hasExtra("iszone"))
				{
						isZone = true;
						zoneName = getIntent().getExtras().getString("zoneName");
						setContentView(R.layout.mesh_addzonecountdown);
						ImageView image = (ImageView)findViewById(R.id.imgLeftArrow); 
						image.setBackgroundResource(R.drawable.leftarrow);
						ImageView imageTwo = (ImageView)findViewById(R.id.imgRightArrow); 
						imageTwo.setBackgroundResource(R.drawable.rightarrow);
						ImageView imageThree = (ImageView)findViewById(R.id.imgTick); 
						imageThree.setBackgroundResource(R.drawable.tickanimation);
						AnimationDrawable frameAnimation = (AnimationDrawable) image.getBackground();
						AnimationDrawable frameAnimationTwo = (AnimationDrawable) imageTwo.getBackground();
						AnimationDrawable frameAnimationThree = (AnimationDrawable) imageThree.getBackground();
						frameAnimation.start();
						frameAnimationTwo.start();
						frameAnimationThree.start();
						
				}
				else
				{
					// A repeater keeps the pairing layout but hides its animation, and is polled
					// like a zone; zoneName stays empty for it.
					if(getIntent().getBooleanExtra("repeater", false))
					{
						ImageView image = (ImageView)findViewById(R.id.imgAnimation); 
							image.setVisibility(View.GONE);
						isZone = true;
					}
				}
			timer = new Timer();
		cancel = (Button)findViewById(R.id.btnPost);
		cancel.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				try
				{
					sr.close();
				}
				catch(Exception err)
				{
				}
				// Without the "inApp" extra, Cancel opens HMLocations before closing; with it, the
				// screen only closes.
				if(!getIntent().hasExtra("inApp"))
				{
					Intent inte = new Intent(HMPairingCountdown.this,HMLocations.class);
					startActivity(inte);
				}
				finish();
			}
		});
		// Ticks once a second after a one-second delay; setInterval runs on the timer thread and
		// the label update is posted to the UI thread, since views can only be changed there.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() 
			{
				setInterval();
				Runnable runner = new Runnable(){
					@SuppressLint("NewApi")
					@Override
					public void run() 
					{
						try
						{
							// Worked example: after the first tick interval is 119, giving 1
							// minute and 119 − 60 = 59 seconds, shown as "01:59".
							String value = String.format ("%s:%s", nft.format(TimeUnit.MILLISECONDS.toMinutes(interval * 1000)), nft.format(TimeUnit.MILLISECONDS.toSeconds(interval * 1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(interval * 1000))));
							((TextView)findViewById(R.id.txtCountDownValue)).setText(value);
							// Zero is reached on the tick where setInterval found interval at 1,
							// cancelled the timer and returned 0, so this branch is entered once.
							if(interval <= 0)
							{
								sr.close();
								finish();
							}
						}
						catch(Exception err)
						{}
					}};
					runOnUiThread(runner);
			}
		}, 1000, 1000);
		
		// Only plain pairing listens for the broadcast; zone and repeater pairings poll the cloud
		// on the same timer every two seconds instead.
		if(!isZone)
		{
			/*Listen for pairing Broadcast*/
			th.start();
		}
		else
		{
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() 
				{
					SendCommandDevice device = new SendCommandDevice();
					device.loc = HMPairingCountdown.this;
					device.execute();
				}
			}, 2000,2000);
		}
	}
	
	/**
	 * Started only for plain pairing. It binds UDP port 1979 on all local addresses and holds a
	 * Wi-Fi multicast lock so broadcast packets are not filtered out, reading up to 1000 packets
	 * or until one carries a MAC.
	 */
	Thread th = new Thread(){
		@Override
		public void run() 
		{
			WifiManager.MulticastLock ml = null;
			try
			{
		 // Gives this thread a Looper, which Toast.makeText in the catch needs when called off the
		 // UI thread.
		 Looper.prepare();
		    WifiManager wifi;
			wifi = (WifiManager)getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
			ml = wifi.createMulticastLock("HEATMISER");
			ml.acquire();
			sr = new DatagramSocket(1979, null);
		    sr.setBroadcast(true);
		    int i = 0;
		    while(i < 1000)
			{
			    byte[] buf = new byte[256];
			    DatagramPacket packet = new DatagramPacket(buf, buf.length);
			    sr.receive(packet);
			    // The string spans the whole 256-byte buffer, so the unused tail is zero bytes,
			    // which trim strips because they fall below a space; removing spaces first lets
			    // the MAC test match JSON written with spaces.
			    String received = new String(packet.getData());
			    received = received.replace(" ", "");
			    received = received.trim();
			    if(received.contains("{\"MAC\":"))
			    {
			    			// Setting i to 1000, followed by the i++ below, ends the loop after
			    			// this packet.
			    			i = 1000;
			    			Gson gson = new Gson();
			    			HMResponse respo = gson.fromJson(received, HMResponse.class);
			    			// The pairing token is kept in HMStatics.addtoken, which
			    			// registerDevice sends as "pairingtoken"; the MAC becomes the device
			    			// id.
			    			HMStatics.addtoken = respo.token;
			    			registerDevice device = new registerDevice();
			    			device.deviceid = respo.MAC;
			    			device.pairToken = respo.token;
			    			device.execute();
			    }
			    i++;
			}
		    sr.close();
		    ml.release();
			}
			catch(Exception err)
			{
				// Cancel, Back or the countdown running out close the socket: the lock goes too.
				if(ml != null && ml.isHeld()) ml.release();
				Toast.makeText(HMPairingCountdown.this, err.toString(), Toast.LENGTH_LONG).show();
				Log.v("ERROR", err.toString());
			}
		}  };
	/**
	 * Lowers the countdown by one and returns the new value; when called with interval at 1 or
	 * less it cancels the whole timer, stopping the status polling as well as the ticks.
	 */
	private final int setInterval()
	{
		if(interval <= 1)
		{
			timer.cancel();
		}
		return --interval;
	}
	
	/**
	 * Polls the cloud for the status of HMStatics.deviceSetupID, then in onPostExecute on the UI
	 * thread decides whether the awaited zone or repeater has joined.
	 */
	private class SendCommandDevice extends AsyncTask<String, Void, String> 
	{
        String responseText = "";
        String deviceid;
        public HMPairingCountdown loc;
        
        @Override
        protected String doInBackground(String... params) 
        {
            try 
            {
    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
    			nameValuePairs.put("device_id", HMStatics.deviceSetupID);
    			nameValuePairs.put("token", HMStatics.token);
    			nameValuePairs.put("devkey", HMStatics.holder);
    			nameValuePairs.put("vendorid", HMStatics.vendorid);
    			nameValuePairs.put("devicetypeid", "2");
    			// Any failure leaves responseText empty, and onPostExecute then handles it as an
    			// unparsable reply.
    			responseText = HMPairingActivity.performPostCall("https://thermo-cloud.example/hm_device_status", nameValuePairs);
            } 
            catch (Exception e) 
            {
            }
            return responseText;
        }
        @Override
        protected void onPostExecute(String result) 
        {
            String s = result;
            // Slashes and backslashes become spaces and single quotes become double quotes so Gson
            // can read the reply as JSON; for example {'devices':[...]} becomes {"devices":[...]}.
            s = s.replace("/", " ");		
    		s = s.replace("'", "\"");
    		s = s.replace("\\"," ");
            Gson gson = new Gson();
            try
            {
	            // An empty reply makes Gson return null, so reading devices throws and the retry
	            // branch below runs.
	            HMMeshThermostats stat = gson.fromJson(s, HMMeshThermostats.class);
	            // Repeaters are counted afresh in each poll's reply.
	            statCount = 0;
	            for(int i = 0; i < stat.devices.length; i++)
				{
	            	// DEVICE_TYPE 128 marks a repeater in the status reply.
	            	if(stat.devices[i].DEVICE_TYPE == 128)
	            	{
	            		statCount++;
	            	}
	            	// The repeater test sits inside the loop, so HMZoneAdded opens as soon as the
	            	// running count passes the stored count, without scanning the remaining
	            	// devices.
	            	if(getIntent().getExtras().getBoolean("repeater"))
            		{
            			if(statCount > HMStatics.repeaterCount)
    	            	{
    	            		Intent inte = new Intent(HMPairingCountdown.this,HMZoneAdded.class);
    						inte.putExtra("zonename", zoneName);
    						inte.putExtra("repeater", true);
    						if(getIntent().hasExtra("inApp"))
    						{
    							inte.putExtra("inApp", true);
    						}
    						timer.cancel();
    						startActivity(inte);
    						finish();
    		    			break;
    	            	}
            		}
	            	else if(zoneName.equals(stat.devices[i].device))
	            	{
	            		//Boot up new stat!
	            		HMStatics.locationsList = null;
	            		Intent inte = new Intent(HMPairingCountdown.this,HMZoneAdded.class);
						inte.putExtra("zonename", zoneName);
						if(getIntent().hasExtra("inApp"))
						{
							inte.putExtra("inApp", true);
						}
						timer.cancel();
						if(launch)
						{
							launch = false;
							startActivity(inte);
							finish(); 
						}
		    			break;
	                  }
				}
            }
            catch(Exception err)
            {
            	//Couldnt find device so try again, x number of times!
            	if(refreshCount < 5)
            	{
            		Log.e("ERROR", "MESSAGE TEXT : " + s);
            		SendCommandDevice device = new SendCommandDevice();
        			device.loc = HMPairingCountdown.this;
        			device.deviceid = deviceid;
        			device.execute();
        			refreshCount++;
            	}
            }
        }
	
	}
	/**
	 * Registers the device found by broadcast with the cloud under the current user and location.
	 * It opens HMZoneAdded only when the reply has STATUS 1; any other reply, or one Gson cannot
	 * parse, leaves the countdown running.
	 */
	private class registerDevice extends AsyncTask<String, Void, String> 
	{
        String responseText = "";
        String deviceid;
        String pairToken = "";
        public HMPairingCountdown loc;
        
        @Override
        protected String doInBackground(String... params) 
        {
            try 
            {
    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
    			nameValuePairs.put("userid", HMStatics.username);
    			nameValuePairs.put("token", HMStatics.token);
    			nameValuePairs.put("pairingtoken", HMStatics.addtoken);
    			nameValuePairs.put("devkey", HMStatics.holder);
    			nameValuePairs.put("location_id", HMStatics.device_id);
    			nameValuePairs.put("device_id", deviceid);
    			nameValuePairs.put("vendorid", HMStatics.vendorid);
    			nameValuePairs.put("devicetypeid", "2");
    			
    			// The MAC becomes the setup device id, which the status polls and
    			// HMPairingNewZone's commands read.
    			HMStatics.deviceSetupID = deviceid;
    			
    			responseText = HMPairingActivity.performPostCall("https://thermo-cloud.example/hm_ss_add_stat", nameValuePairs);  
            } 
            catch (Exception e) 
            {
            }
            return responseText;
        }
        @Override
        protected void onPostExecute(String result) 
        {
            String s = result;
            s = s.replace("/", " ");		
    		s = s.replace("'", "\"");
    		s = s.replace("\\"," ");
            Gson gson = new Gson();
            try
            {
				HMStatus stat = gson.fromJson(s, HMStatus.class);
				if(stat.STATUS == 1)
				{
					Intent inte = new Intent(HMPairingCountdown.this,HMZoneAdded.class);
					if(getIntent().hasExtra("inApp"))
						inte.putExtra("inApp", true);
					startActivity(inte);
					finish();
					//Device pair complete
				}
            }
            catch(Exception err)
            {
            	
            }
        }
    }	
}
