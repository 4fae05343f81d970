/*
 * Shows a 120-second countdown while waiting for a new device to join. By default a thread listens
 * on UDP port 1979 for a packet holding {"MAC":, stores the MAC and token in HMStatics and opens
 * HMNewDevice. With "iszone" or "repeater" it instead polls the hub's device-status service every
 * two seconds. It opens HMZoneAdded when the named zone appears, or when the repeater count rises
 * above HMStatics.repeaterCount. One Timer drives both the countdown and the polling, so
 * cancelling it stops both.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/*
    Countdown timer displayed whilst pairing a new neo WI-FI connected device
    with the Heatmiser App.
 */

public class HMPairingCountdown extends Activity {
	Timer timer ;
	Button cancel;
	DatagramSocket sr;
	
	
	@SuppressWarnings("unused")
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(sr!=null) sr.close();
		// Cancelling here also stops the status polling scheduled on the same timer.
		timer.cancel();
		timer=null;
		interval = 120;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pairingcountdown);
		// Pads to two digits, so 5 shows as "05".
		final DecimalFormat nft = new DecimalFormat("#00.###");
		if(getIntent().hasExtra("iszone"))
		{
			isZone=true;
			zoneName=getIntent().getExtras().getString("zoneName");
			// Replaces the layout set just above; the Cancel button is then looked up in whichever
			// layout is current.
			setContentView(R.layout.mesh_addzonecountdown);
			ImageView image = (ImageView)findViewById(R.id.imgLeftArrow);
			image.setBackgroundResource(R.drawable.leftarrow);
			ImageView imageTwo = (ImageView)findViewById(R.id.imgRightArrow);
			imageTwo.setBackgroundResource(R.drawable.rightarrow);
			ImageView imageThree = (ImageView)findViewById(R.id.imgTick);
			imageThree.setBackgroundResource(R.drawable.tickanimation);
			AnimationDrawable frameAnimation = (AnimationDrawable) image.getBackground();
			frameAnimation.start();
			AnimationDrawable frameAnimation1 = (AnimationDrawable) imageTwo.getBackground();
			frameAnimation1.start();
			AnimationDrawable frameAnimation2 = (AnimationDrawable) imageThree.getBackground();
			frameAnimation2.start();

		}
		else if(getIntent().getBooleanExtra("repeater", false)==true){
			ImageView image = (ImageView)findViewById(R.id.imgAnimation);
			image.setVisibility(View.GONE);
			isZone=true;
		}


		timer = new Timer();
		cancel = (Button)findViewById(R.id.btnPost);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
				
			}
		});
		// Counting down on the timer thread while updating the label on the UI thread, since views
		// may only be touched there.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				setInterval();
				Runnable runner = new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						try {

							// For interval 75: 75000 ms is 1 minute, and 75 − 60 leaves 15
							// seconds, giving "01:15".
							String hms = String.format("%s:%s",nft.format(TimeUnit.MILLISECONDS.toMinutes(interval*1000)),nft.format(TimeUnit.MILLISECONDS.toSeconds(interval*1000) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(interval*1000))));
							TextView time = (TextView)findViewById(R.id.txtCountDownValue);
							time.setText(hms);
							// Closing the socket also ends a receive() still blocked in th.
							if(interval <=(0))	{if(sr!=null) sr.close();finish();};
						}
						catch (Exception e) {

						}
					}
				};
				runOnUiThread(runner);
			}
		}, 1000, 1000);
		if(!isZone)
			th.start();
		else
		{
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					SendCommandDevice send = new SendCommandDevice();
					send.loc=HMPairingCountdown.this;
					send.execute();
				}
			},2000,2000);
		}
	}
	
	/**
	 * Seconds left; onDestroy resets it to 120.
	 */
	int interval =120;
	/**
	 * launch stops HMZoneAdded from being opened twice when polls already running finish after a
	 * match.
	 */
	Boolean isZone=false,launch=true;
 	String zoneName ="";
 	int statCount =0;
	/**
	 * Cancelling at 1 lets the current tick finish, so the decrement to 0 is the last tick and its
	 * runner closes the screen.
	 */
	private final int setInterval() {
		if (interval <=1)
			timer.cancel();
		return --interval;
    }

	Thread th = new Thread(){
		public void run(){
			WifiManager.MulticastLock ml = null;
			try{ 
				WifiManager wim =  (WifiManager)getSystemService(Context.WIFI_SERVICE);
				ml = wim.createMulticastLock("HEATMISER");
				ml.acquire();
				sr = new DatagramSocket(1979,null);
				// Reads at most five packets, skipping any without the MAC marker. If none of the
				// five carries it, the thread ends and the countdown runs out.
				for(int packets=0;packets<5;packets++)
				{
					byte[] buf = new byte[256];
					DatagramPacket packet = new DatagramPacket(buf,buf.length);
					sr.receive(packet);
					// The whole 256-byte buffer is decoded; trim() also drops the trailing NUL
					// characters it leaves behind.
					String received =(new String(packet.getData())).replace(" ", "").trim();
					if(received.contains("{\"MAC\":"))
					{
						sr.close();
						Gson gson = new Gson();
						HMResponse respo  = gson.fromJson(received,HMResponse.class);
						HMStatics.deviceSetupID=respo.MAC;
						HMStatics.device_id=respo.MAC;
						HMStatics.addtoken=respo.token;
						HMDevice deviceTemp=  new HMDevice();
						deviceTemp.deviceid=respo.MAC;
						deviceTemp.type="0";
						HMStatics.device=deviceTemp;
						Intent inte = new Intent(HMPairingCountdown.this,HMNewDevice.class);
						startActivity(inte);
						finish();
						break; 
					} 
				}
				sr.close();
				ml.release();
			}catch(Exception err )
			{ // Cancel or the countdown running out close the socket: the lock goes too.
				if(ml != null && ml.isHeld()) ml.release();
				// Toast needs a Looper on the calling thread, and this is a plain Thread.
				Looper.prepare(); //To display Toast 
					Toast.makeText(HMPairingCountdown.this, err.toString(), Toast.LENGTH_LONG).show();
					Log.v("ERROR", err.toString());
			}
		}};
		
		/**
		 * responseText stays "" when the POST throws. Gson then yields null, and the resulting
		 * exception is logged in onPostExecute, so that poll is simply skipped.
		 */
		private class SendCommandDevice extends AsyncTask<String, Void, String> {
			
			String responseText = "";
			String deviceid;
			public HMPairingCountdown loc;
			@Override
			protected String doInBackground(String... params) {
				try {

					HashMap<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("device_id", HMStatics.deviceSetupID);
					nameValuePairs.put("token", HMStatics.token);
					nameValuePairs.put("devkey", HMStatics.holder);
					nameValuePairs.put("vendorid", HMStatics.vendorid);
					nameValuePairs.put("devicetypeid", "2");
			    	responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_device_status", nameValuePairs);

				}
				catch(Exception err)
				{
				}
					return responseText;
			}
			@Override
			protected void onPostExecute(String result) {
				String line = result;
				// Slashes and backslashes become spaces, and single quotes become double quotes,
				// so Gson can parse the reply.
				line= line.replace("/", " ").replace("'", "\"").replace("\\", " ");
					try{
					Gson gson = new Gson();
					HMMeshThermostats stat  = gson.fromJson(line,HMMeshThermostats.class);
				// Repeaters are counted afresh in each poll's reply.
				statCount = 0;
				for(int i=0;i<stat.devices.length;i++)
				{
					// Only entries with DEVICE_TYPE 128 are counted.
					if(stat.devices[i].DEVICE_TYPE==128)
					{
						statCount++;
					}
					if( (!(getIntent().getExtras().getBoolean("repeater")))&&(zoneName.equals(stat.devices[i].device)))
					{
						Intent inte = new Intent(HMPairingCountdown.this,HMZoneAdded.class);
						inte.putExtra("zonename",zoneName); 
						if(getIntent().hasExtra("inApp"))
							inte.putExtra("inApp", true);
						timer.cancel();
						if(launch)
						{
							launch=false;
							startActivity(inte);
							finish();
						}
						break;
					}
					else if((getIntent().getExtras().getBoolean("repeater"))&(statCount>HMStatics.repeaterCount))
					{
						Intent inte = new Intent(HMPairingCountdown.this,HMZoneAdded.class);
						inte.putExtra("zonename", zoneName);
						inte.putExtra("repeater", true);
						if(getIntent().hasExtra("inApp"))
							inte.putExtra("inApp", true);
						timer.cancel();
						startActivity(inte);
						finish();
						break;
					}
				}
					}
					catch(Exception err)
					{
						Log.e("ERROR","MESSAGE TEXT : "+line);
					}
				}
			}
		
	
	
}
