/*
 * Startup screen that routes the user by stored config three seconds after launch. With no
 * VERIFIED entry it opens the terms page, and with no USERNAME it opens the intro. Otherwise a
 * background login runs and reports back through event. event parses the reply with Gson into the
 * shared HMStatics state and copies the credentials and token there. It then opens HMLocations, or
 * starts a device command if a stored autologin id matches a returned device. Empty or unreadable
 * replies re-post the same runnable, for three attempts in all, before the screen closes.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSplash extends Activity implements HMCommandResponse {
	Handler handle;
	/**
	 * Counts failed login attempts for this activity instance. Each failure adds one, and a retry
	 * is posted only while the count is below 3.
	 */
	int tries = 0;
	Runnable r = new Runnable() {

		@Override
		public void run() {
			if (!HMUtils.getConfigEntry(HMSplash.this, "VERIFIED", "").equals("")) {
				if (!HMUtils.getConfigEntry(HMSplash.this, "USERNAME", "").equals("")) {
					HMUtils.LoginTask send = new HMUtils.LoginTask();
					send.loc = HMSplash.this;
					send.password = HMUtils.getConfigEntry(HMSplash.this, "PASSWORD", "");
					send.username = HMUtils.getConfigEntry(HMSplash.this, "USERNAME", "");
					send.execute();
				} else {
					Intent login = new Intent(HMSplash.this, HMIntro.class);
					startActivity(login);
					finish();
				}
			} else {
				Intent login = new Intent(HMSplash.this, HMWebView.class);
				startActivity(login);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
		// Profiles and holidays are set up here, before the delayed routing runs.
		HMUtils.setupProfiles(this);
		HMUtils.setupHolidays(this);
		handle = new Handler();
		handle.postDelayed(r, 3000);

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void event(String response) {
		if (response.length() > 0) {
			try {
				Gson gson = new Gson();
				HMStatics.locationsList = gson.fromJson(response, HMLoginResponse.class);
				// Only STATUS 1 counts as success; any other parsed status sends the user back to
				// the login screen.
				if (HMStatics.locationsList.STATUS == 1) {
					boolean autoLogin = false;
					HMStatics.username = HMUtils.getConfigEntry(this, "USERNAME", "");
					HMStatics.password = HMUtils.getConfigEntry(this, "PASSWORD", "");
					HMStatics.token = HMStatics.locationsList.TOKEN;
					Intent intent;
					if (HMUtils.isTabletDevice(HMSplash.this)) {
						intent = new Intent(this, HMLocations.class);
					} else {
						intent = new Intent(this, HMLocations.class);
					}
					if (getIntent().hasExtra("skip")) {
						intent.putExtra("skip", true);

					}
					// With an empty autologin entry no device can match, so autoLogin stays false
					// and the locations screen opens.
					final String autoLoginMac = HMUtils.getConfigEntry(this, "autologin", "");
					for (HMDevice dev : HMStatics.locationsList.devices) {
						if (!autoLoginMac.equals("")) {
							if (dev.deviceid.equals(autoLoginMac)) {
								autoLogin = true;
								HMUtils.SendCommandDevice device = new HMUtils.SendCommandDevice();
								device.deviceid = autoLoginMac;
								// HMStatics.device is set before the command starts, and on this
								// path the activity does not finish itself.
								HMStatics.device = dev;
								device.act = this;
								device.execute();
								break;
							}
						}
					}
					if (!autoLogin) {
						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(this, "Login failed please check your password and try again",
						Toast.LENGTH_LONG).show();
					startActivity(new Intent(this, HMLogin.class));
					finish();
				}
			} catch (Exception ex) {
				Log.v("ERROR", ex.toString());
				tries++;
				Toast.makeText(this, "Login failed please again", Toast.LENGTH_LONG).show();
				// For example, the first failure makes tries 1 and retries, the second makes it 2
				// and retries, and the third makes it 3 and closes.
				if (tries < 3) {
					handle.postDelayed(r, 3000);
				} else {
					finish();
				}
			}
		} else {
			tries++;
			Toast.makeText(this, "Login failed please check your internet connection",
				Toast.LENGTH_SHORT).show();
			if (tries < 3) {
				handle.postDelayed(r, 3000);
			} else {
				finish();
			}
		}
	}
}
