/*
 * Screen for naming a new zone. Tapping the button sends a ZONE_TITLE command for the typed name
 * to the cloud service on a background task, then shows the server's reply as a toast. The task
 * reads the device id, token, key and vendor id from HMStatics, so those must be set before the
 * button is used.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.util.HashMap;

public class HMAddZone extends Activity implements View.OnClickListener {
	EditText devicename;
	Button btnPair;
	/**
	 * Opening of the command text; the task appends the name entries and the closing brackets.
	 */
	String command = "{'ZONE_TITLE':[";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pairing);
		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		devicename = (EditText) findViewById(R.id.editTextTime);
		btnPair = (Button) findViewById(R.id.btnNext);
		btnPair.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A new task is made for each tap because an AsyncTask can only be executed once.
		HMAddZone.SendCommandTask command = new HMAddZone.SendCommandTask();
		command.con = this;
		command.command = this.command;
		command.execute();
	}

	private class SendCommandTask extends AsyncTask<String, Void, String> {
		public String command = "";
		public Context con;
		String responseText = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("device_id", HMStatics.deviceSetupID);
				data.put("token", HMStatics.token);
				data.put("devkey", HMStatics.holder);
				data.put("vendorid", HMStatics.vendorid);
				data.put("devicetypeid", "2");
				// The zone name is sent twice in the ZONE_TITLE list, its backslashes and quotes
				// escaped for the single-quoted text.
				String name = HMUtils.quoted(HMAddZone.this.devicename.getText().toString());
				// For a name with no quotes or backslashes, such as Kitchen, this gives
				// {'ZONE_TITLE':['Kitchen','Kitchen']}.
				data.put("command", command + "'"
						+ name
						+ "','"
						+ name
						+ "']}");

				// The reply is kept in a field because onPostExecute shows it rather than the
				// returned value; if anything throws, it stays empty.
				responseText = HMPairingActivity.performPostCall(
						"https://thermostat-cloud.example/hm_add_command", data);
			} catch (Exception ex) {

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(con, responseText, Toast.LENGTH_LONG).show();

		}
	}

}
