/*
 * Collects sign-up details, checks them on the device, posts them on a background task and acts on
 * the server's JSON reply. A click on the sign-up button shows the loading dialog and starts
 * SendCommandTask. Its onPostExecute passes the reply text to event and then dismisses the dialog.
 * In event, any STATUS other than 500 stores the e-mail and password in config and opens HMLogin
 * three seconds later. STATUS 500 reveals the password-reset link, and unreadable text shows a
 * connection error.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMSignup extends Activity implements OnClickListener, HMCommandResponse {
	EditText editName, editUsername, editPassword, editEmail, editPasswordConfirm;
	Button signUp, cancel;
	Boolean focusedCity = false;
	HMLoadingDialog diag;
	Boolean focAddressOne = false;

	/**
	 * The loading dialog is built once here and reused for every sign-up attempt, so its text is
	 * set before it is ever shown.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_signup);
		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		diag = new HMLoadingDialog(this);
		diag.loadingText.setText("Creating Account.");
		editName = (EditText) findViewById(R.id.editName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editUsername = (EditText) findViewById(R.id.editUsername);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editPasswordConfirm = (EditText) findViewById(R.id.editPasswordConfirm);

		signUp = (Button) findViewById(R.id.btnSignup);
		signUp.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: cancel, then e-mail format, then password match and length, so
		// each click shows at most one toast. The length must be more than 4, so "abcd" is refused
		// and "abcde" accepted.
		if (v == cancel) {
			finish();
		} else if (HMUtils.isValidEmail(editEmail.getText().toString())) {
			if (editPasswordConfirm.getText().toString().equals(editPassword.getText().toString())
				&& editPassword.getText().length() > 4) {
				diag.show();
				// A fresh task is built on every click because an AsyncTask instance can only be
				// executed once. loc is set before execute so that onPostExecute can call back
				// into this activity.
				SendCommandTask sendSignup = new SendCommandTask();
				sendSignup.loc = this;
				sendSignup.execute();
			} else {
				Toast.makeText(this, "Please ensure passwords match and are greater than 4 characters in length", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "Invalid Email", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void event(String eventResponse) {
		try {
			JSONObject jobj = new JSONObject(new JSONTokener(eventResponse));
			int responseCode = jobj.getInt("STATUS");
			// STATUS 500 means the e-mail address is already registered
			if (responseCode != 500) {
				final Runnable runner = new Runnable() {
					public void run() {
						Intent inte = new Intent(HMSignup.this, HMLogin.class);
						inte.putExtra("username", editEmail.getText().toString());
						// The config USERNAME is lower-cased to match what was posted, while the
						// intent extra above keeps the case as typed.
						HMUtils.storeConfigEntry(HMSignup.this, "USERNAME", editEmail.getText().toString().toLowerCase());
						HMUtils.storeConfigEntry(HMSignup.this, "PASSWORD",
							editPassword.getText().toString());
						startActivity(inte);
						finish();
					}
				};
				// The Handler is created on the UI thread, so the delayed switch to login also
				// runs there, three seconds after the reply arrives.
				Handler handle = new Handler();
				handle.postDelayed(runner, 3000);
			} else {
				Toast
					.makeText(this,
						"This email address is already in use."
								+ " If you have forgotten your password, click Reset Password below.",
						Toast.LENGTH_LONG).show();
				// The reset link stays hidden until a 500 reply comes in, and its listener is
				// attached again on each such reply.
				findViewById(R.id.passwordReset).setVisibility(View.VISIBLE);
				findViewById(R.id.passwordReset).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HMSignup.this, HMPasswordReset.class);
							startActivity(intent);
						}
					});

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An empty or unreadable reply: the request failed and no account was made.
			Toast.makeText(this, "Account creation failed please check your internet connection", Toast.LENGTH_LONG).show();
		}
	}

	private class SendCommandTask extends AsyncTask<String, Void, String> {
		/**
		 * This starts empty, so a failed post returns "", which event cannot parse and therefore
		 * reports as a connection failure.
		 */
		String responseText = "";

		public HMSignup loc;

		@Override
		protected String doInBackground(String... urls) {
			try {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				// The e-mail is lower-cased and trimmed, then sent as both USERNAME and EMAIL, and
				// NAME is always sent empty.
				nameValuePairs.put("USERNAME", editEmail.getText().toString().toLowerCase().trim());
				nameValuePairs.put("NAME", "");
				nameValuePairs.put("PASSWORD", editPassword.getText().toString());
				nameValuePairs.put("EMAIL", editEmail.getText().toString().toLowerCase().trim());
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				responseText = HMPairingActivity.performPostCall(
					"https://hub-service.example/hm_create_user", nameValuePairs);

			} catch (Exception e) {
			}
			return responseText;

		}

		@Override
		protected void onPostExecute(String result) {
			// This passes the field rather than result, but both hold the same string because
			// doInBackground returns the field. The dialog is dismissed only after event has run.
			loc.event(responseText);
			diag.dismiss();
		}
	}
}
