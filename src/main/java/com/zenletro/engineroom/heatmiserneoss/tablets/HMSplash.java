/*
 * Shows a start-up screen for three seconds, then routes the user by stored config: to the terms
 * page, to the intro, or through an automatic login. onCreate() loads profiles and holidays and
 * schedules the Runnable r. r reads the VERIFIED and USERNAME entries and, when both are set,
 * starts HMUtils.LoginTask with the stored credentials and this activity as loc. event() handles
 * the login reply, filling HMStatics with the parsed response, credentials and token before
 * opening the locations screen or a remembered device.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMLocations;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSplash extends Activity implements HMCommandResponse  {
	/**
	 * the splash screen shown at start-up
	 */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  
	  
	  setContentView(R.layout.splash_tablet);
	  
	  HMUtils.setupProfiles(this);
	  HMUtils.setupHolidays(this);
	  
	  Handler handle = new Handler();
	  // The Handler is created on the main thread, so r runs there after 3000 ms.
	  handle.postDelayed(r, 3000);
	  
	 }
	 
	 /**
	  * After the splash delay: shows the terms, the intro, or logs in with the stored account
	  */
	 Runnable r = new Runnable() {

		 @Override
		 public void run() {
			 
			 // Any non-empty VERIFIED value counts as accepted terms; HMWebView stores it.
			 if(!HMUtils.getConfigEntry(HMSplash.this, "VERIFIED", "").equals("")){
					
					if(!HMUtils.getConfigEntry(HMSplash.this, "USERNAME", "").equals("")){
						HMUtils.LoginTask send = new HMUtils.LoginTask();
						send.loc = HMSplash.this;
						send.password = HMUtils.getConfigEntry(HMSplash.this, "PASSWORD", "");
						send.username = HMUtils.getConfigEntry(HMSplash.this,  "USERNAME", "");
						send.execute();
					}
					else {
						Intent login = new Intent(HMSplash.this,HMIntro.class);
						startActivity(login);
						finish();
					}
				}
				
				else {
					Intent login = new Intent(HMSplash.this,HMWebView.class);
					startActivity(login);
					finish();
				}

		 }
		  
	  };
	  @Override
	  public void onConfigurationChanged( Configuration newConfig ){
		  super.onConfigurationChanged( newConfig );
		}

	@Override
	public void event(String response) {
		// An empty reply is treated as no connection. Malformed JSON, a missing STATUS or a
		// missing device list throws inside the try and falls to the generic failure path, and all
		// three cases end on HMLogin.
		if (response.length() > 0) {
			try {
				Gson gson = new Gson();
				HMStatics.locationsList =  gson.fromJson(response, HMLoginResponse.class);

				if (HMStatics.locationsList.STATUS.intValue() == 1) {

					boolean autoLogin = false;

					HMStatics.username = HMUtils.getConfigEntry(this,
							"USERNAME", "");
					HMStatics.password = HMUtils.getConfigEntry(this,
							"PASSWORD", "");
					HMStatics.token = HMStatics.locationsList.TOKEN;

					Intent intent = null;

					if (HMUtils.isTabletDevice(HMSplash.this)) {
						intent = new Intent(HMSplash.this,
								com.zenletro.engineroom.heatmiserneoss.HMLocations.class);
					} else {
						intent = new Intent(HMSplash.this,
								HMLocations.class);
					}

					// The skip flag from the launching intent is passed on unchanged.
					if (getIntent().hasExtra("skip")) {
						intent.putExtra("skip", true);
					}

					
					// If the stored autologin id matches a device in the reply, that device
					// becomes HMStatics.device and a SendCommandDevice task starts instead of the
					// locations screen. The loop stops at the first match, and an empty entry
					// matches nothing.
					String autoLoginMac = HMUtils.getConfigEntry(HMSplash.this, "autologin", "");

					for(HMDevice dev : HMStatics.locationsList.devices){
						if(!autoLoginMac.equals("")){
							if(dev.deviceid.equals(autoLoginMac)){
								autoLogin = true;
								HMUtils.SendCommandDevice device = new HMUtils.SendCommandDevice();
								HMStatics.device = dev;
								device.deviceid = autoLoginMac;
								device.act = this;
								device.execute();
								break;
							}
						}
					}

					// In the autologin case the splash screen is not finished here.
					if (!autoLogin) {
						startActivity(intent);
						finish();
					}

				} else {
					Toast.makeText(
							HMSplash.this,
							"Login failed please check your password and try again",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(HMSplash.this, com.zenletro.engineroom.heatmiserneoss.HMLogin.class));
					finish();
				}
			} catch (Exception e) {
				Log.v("ERROR", e.toString());
				Toast.makeText(HMSplash.this, "Login failed please again", Toast.LENGTH_LONG).show();
				startActivity(new Intent(HMSplash.this, com.zenletro.engineroom.heatmiserneoss.HMLogin.class));
				finish();
			}
		} else {
			Toast.makeText(HMSplash.this, "Login failed please check your internet connection",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(HMSplash.this, com.zenletro.engineroom.heatmiserneoss.HMLogin.class));
			finish();
		}
	}

}
