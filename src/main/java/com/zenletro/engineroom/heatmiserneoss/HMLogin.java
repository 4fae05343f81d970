/*
 * Logs an account in: the button runs HMUtils.LoginTask with this screen as its receiver, and the
 * reply text comes back to event on the main thread. A reply with STATUS 1 fills the session in
 * HMStatics, saves the credentials to settings and opens HMLocations, passing any "skip" extra on.
 * Any other reply leaves the user here with a toast.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

/**
 * Logs an account in and opens its location list.
 */
public class HMLogin extends Activity implements HMCommandResponse {
	EditText username, password;
	HMLoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_login);
		loadingDialog = new HMLoadingDialog(this);
		username = (EditText) findViewById(R.id.editUsername);
		password = (EditText) findViewById(R.id.editPassword);
		// A username handed in by the caller wins over the saved one; with neither, the field
		// starts empty.
		username.setText(getIntent().hasExtra("username") ? getIntent().getStringExtra("username")
				: HMUtils.getConfigEntry(this, "USERNAME", ""));

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				HMUtils.LoginTask send = new HMUtils.LoginTask();
				send.loc = HMLogin.this;
				send.username = username.getText().toString();
				send.password = password.getText().toString();
				send.execute();
			}
		});
	}

	@Override
	public void event(String response) {
		loadingDialog.dismiss();
		HMLoginResponse login = null;
		// A failed call replies with "", which Gson turns into null; unparsable text throws and is
		// ignored, so both end at the failure toast.
		try {
			login = new Gson().fromJson(response, HMLoginResponse.class);
		} catch (Exception ex) {
		}
		if (login == null || login.STATUS != 1) {
			Toast.makeText(this, "Login failed please check your password and try again", Toast.LENGTH_LONG).show();
			return;
		}
		HMStatics.locationsList = login;
		HMStatics.username = username.getText().toString();
		HMStatics.password = password.getText().toString();
		HMStatics.token = login.TOKEN;
		// The saved username is lower-cased, while HMStatics.username keeps the case as typed.
		HMUtils.storeConfigEntry(this, "USERNAME", HMStatics.username.toLowerCase());
		HMUtils.storeConfigEntry(this, "PASSWORD", HMStatics.password);
		Intent intent = new Intent(this, HMLocations.class);
		if (getIntent().hasExtra("skip")) {
			intent.putExtra("skip", true);
		}
		startActivity(intent);
		// Finishing keeps the login screen off the back stack behind the location list.
		finish();
	}
}
