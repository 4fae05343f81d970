/*
 * Collects an email and password, posts them to a create-user endpoint off the UI thread, and
 * reacts to the reply. onClick() either closes the screen or shows the loading dialog and starts
 * SendCommandTask. The task builds the form, performs the POST in doInBackground, then hands the
 * reply text to event() in onPostExecute and dismisses the dialog. event() parses the STATUS field
 * and either moves on to the login screen or offers a password reset.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.HMLogin;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMSignup extends Activity implements OnClickListener, HMCommandResponse {
	Button signUp;
	Button cancel;
	EditText editEmail;
	EditText editName;
	EditText editPassword;
	EditText editUsername;
	Boolean focusedCity = false;
	Boolean focAddressOne = false;
	HMLoadingDialog diag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_signup);

		diag = new HMLoadingDialog(this);
		diag.loadingText.setText("Creating Account.");
		editName = (EditText) findViewById(R.id.editName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editUsername = (EditText) findViewById(R.id.editUsername);
		editEmail = (EditText) findViewById(R.id.editEmail);
		
		signUp = (Button) findViewById(R.id.btnSignup);
		signUp.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Any click that is not on Cancel counts as a sign-up.
		if (v == cancel) {
			finish();
		} else {
			diag.show();
			SendCommandTask sendSignup = new SendCommandTask();
			sendSignup.loc = this;
			sendSignup.execute();
		}
	}
	
	private class SendCommandTask extends AsyncTask<String, Void, String> {
		String responseText = "";
		public HMSignup loc;
		@Override
		protected String doInBackground(String... uri) {
			String responseText = "";
			try {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				// The email, lowercased and trimmed, is sent as both USERNAME and EMAIL, and NAME
				// is sent empty.
				nameValuePairs.put("USERNAME", editEmail.getText().toString().toLowerCase().trim());
				nameValuePairs.put("NAME", "");
				nameValuePairs.put("PASSWORD", editPassword.getText().toString());
				nameValuePairs.put("EMAIL", editEmail.getText().toString().toLowerCase().trim());
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				responseText = HMPairingActivity.performPostCall("https://hub.example/hm_create_user", nameValuePairs);

			} catch (Exception e) {
				// an empty response is handled by event()
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, which lets event() show toasts and start
			// activities.
			loc.event(result);
			diag.dismiss();
		}
	}

	@Override
	public void event(String eventResponse) {
		try {
			JSONObject obj = new JSONObject(new JSONTokener(eventResponse));
			// Only STATUS 500 is read as an email already in use; any other number is treated as
			// success. A reply without STATUS throws JSONException and ends in the failure toast
			// below.
			int stat = obj.getInt("STATUS");
			if(stat!=500){
				Toast.makeText(this, "Account creation confirmed - "+getString(R.string.verifyemail), Toast.LENGTH_LONG).show();
				Intent inte = new Intent(HMSignup.this, HMLogin.class);
				// Passes the email as the username extra, matching the USERNAME sent in the form.
				inte.putExtra("username", editEmail.getText().toString());
				startActivity(inte);
				finish();
			}
			else {
				Toast.makeText(this, "This email address is already in use. If you have forgotten your password, click Reset Password below.", Toast.LENGTH_LONG).show();
				findViewById(R.id.passwordReset).setVisibility(View.VISIBLE);
				// Shows the reset link and wires it so that a tap opens HMPasswordReset and closes
				// the sign-up screen.
				findViewById(R.id.passwordReset).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HMSignup.this, HMPasswordReset.class);
						startActivity(intent);
						finish();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An empty or unreadable reply: the request failed and no account was made.
			Toast.makeText(this, "Account creation failed please check your internet connection", Toast.LENGTH_LONG).show();
		}
	}

}
