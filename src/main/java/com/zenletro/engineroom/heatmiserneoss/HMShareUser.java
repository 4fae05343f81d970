/*
 * Adds, edits or removes another user's share of the current device through the cloud service,
 * then reloads the location list and closes. With a "user" extra it edits that share: the email is
 * locked, Remove appears and the button reads Save. The type row goes to HMShareType and back
 * (request 100) to update type and expiry. The add and remove tasks each end by starting
 * SendCommandRefreshTask, which stores the new location list in HMStatics and finishes the
 * activity.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

public class HMShareUser extends Activity {

	Button btnAddUser, btnRemoveUser;
	EditText emailAddress, shareName;
	TextView Type;
	HMShares share;
	String[] shareType;
	TableRow tblRowUserType;
	/**
	 * Defaults for a new share are type 2 and expiry 0; edit mode and HMShareType's result
	 * overwrite them.
	 */
	int type = 2;
	long expiry = 0;
	
	HMLoadingDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.mesh_shareuser);

		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		dialog = new HMLoadingDialog(this);

		btnAddUser = (Button) findViewById(R.id.btnAddUser);
		btnRemoveUser = (Button) findViewById(R.id.btnRemove);
		emailAddress = (EditText) findViewById(R.id.editUsername);
		shareName = (EditText) findViewById(R.id.editUserName);
		Type = (TextView) findViewById(R.id.txtUserMode);
		shareType = getResources().getStringArray(R.array.sharearray); 
		
		tblRowUserType = (TableRow) findViewById(R.id.tblRowUserType);

		if (this.getIntent().hasExtra("user")) {
			share = (HMShares) this.getIntent().getExtras().get("user");
			// share.type is used directly as an index into sharearray, so every type value needs a
			// matching entry.
			Type.setText(shareType[share.type]);
			type = share.type;
			expiry = share.expiry;
			emailAddress.setText(share.username);
			shareName.setText(share.share_name);
			emailAddress.setEnabled(false);
			btnRemoveUser.setVisibility(View.VISIBLE);
			btnAddUser.setText("Save");
		}

		btnAddUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The task starts only when the email is valid and the share name is non-empty;
				// otherwise focus moves to the email field.
				if (HMUtils.isValidEmail(emailAddress.getText()) && shareName.getText().length() > 0) {
					dialog.show();
					SendCommandTask task = new HMShareUser.SendCommandTask();
					task.loc = HMShareUser.this;
					// Edit mode sends resend as "True"; a new share keeps the task's default
					// "False".
					if (getIntent().hasExtra("user"))
						task.resend = "True";
					task.execute();
				}
				else emailAddress.requestFocus();
			}
		});
		
		btnRemoveUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal reads share.deviceid and share.username, so it needs the edit-mode
				// share; the Remove button is made visible only in that mode.
				SendCommandRemoveTask task = new HMShareUser.SendCommandRemoveTask();
				task.loc = HMShareUser.this;
				task.execute();
				dialog.show();
			}
		});
		
		tblRowUserType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMShareUser.this, HMShareType.class);
				inte.putExtra("user", share);
				// The current share, possibly null, is passed so HMShareType can preselect its
				// role and date.
				startActivityForResult(inte, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 100) {
			// The result code itself becomes the type and indexes sharearray for the label, e.g. 3
			// when chkUser was left checked; expiry changes only when a date was picked.
			type = resultCode;
			Type.setText(shareType[type]);
			
			if (data != null && data.hasExtra("expiry")) {
			 expiry = data.getLongExtra("expiry", 0);
			}
		}
	}
	
	private class SendCommandRefreshTask extends AsyncTask<String, Void, String> {

		// This is done in a background thread
		@Override
		protected String doInBackground(String... params) {

			String responseText = "";

			try {
				HashMap nameValuePairs = new HashMap<String, String>();
				// Fetches the device list again after an add or remove; a failure is swallowed and
				// leaves responseText empty.
				nameValuePairs.put("USERNAME", HMStatics.username.toLowerCase());
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://thermostat-cloud.example/hm_get_devices", nameValuePairs);

			} catch (Exception e) {
				// error
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			Gson gson = new Gson();
			// If the response is empty, this is null and the list already held is kept.
			HMLoginResponse response = gson.fromJson(result,
					HMLoginResponse.class);

			if (response != null)
				HMStatics.locationsList = response;
			// The dialog is dismissed and the screen finished whether or not parsing produced a
			// list, so HMShareList's onResume shows whatever locationsList now holds.
			dialog.dismiss();
			HMShareUser.this.finish();
			
		}
	}
	
	private class SendCommandRemoveTask extends AsyncTask<String, Void, String> {

		String responseText = "";
		public HMShareUser loc;

		@Override
		protected String doInBackground(String... params) {

			
			try {
				HashMap nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("username", HMStatics.username.toLowerCase());
				// The share to delete is identified by the shared device and the recipient's
				// username.
				nameValuePairs.put("device_id", share.deviceid);
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("reciept_username", share.username);

				responseText = HMPairingActivity
						.performPostCall(
								"https://thermostat-cloud.example/hm_remove_share_",
								nameValuePairs);

			} catch (Exception e) {
				return responseText;
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			// The response is ignored; the refresh runs regardless of the outcome and closes the
			// screen.
			SendCommandRefreshTask refresh = new SendCommandRefreshTask();
			refresh.execute();
		}
	}

	private class SendCommandTask extends AsyncTask<String, Void, String> {

		String responseText = "";
		public HMShareUser loc;
		public String resend = "False";

		@Override
		protected String doInBackground(String... params) {

			try {
				HashMap nameValuePairs = new HashMap<String, String>();
				// Device fields come from HMStatics; type, expiry and the recipient fields come
				// from this screen.
				nameValuePairs.put("username", HMStatics.username.toLowerCase());
				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("device_name", HMStatics.device_name);
				nameValuePairs.put("token", HMStatics.token);
				// expiry is the share's own unless a date was picked during this visit.
				nameValuePairs.put("expiry", String.valueOf(expiry));
				nameValuePairs.put("type", String.valueOf(type));
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				nameValuePairs.put("reciept_username", emailAddress.getText()
						.toString());
				nameValuePairs.put("share_name", shareName.getText().toString());
				nameValuePairs.put("resend", resend);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://thermostat-cloud.example/hm_add_share", nameValuePairs);

			} catch (Exception e) {
				return responseText;
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			// The loading dialog is dismissed here, and the refresh task dismisses it again before
			// finishing.
			SendCommandRefreshTask refresh = new SendCommandRefreshTask();
			refresh.execute();
			dialog.dismiss();
		}
	}
}
