/*
 * Shows the users linked to the hub in a list that is fetched once, when the screen is created. A
 * background task posts the stored device id, token, username and keys to the users endpoint and
 * returns the response text. On the main thread the text is parsed with Gson into HMGeoAdminUsers,
 * and its USERS are handed to HMGeoAdminAdapter for the list.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMGeoAdminAdapter;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoAdminUsers;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.HashMap;

public class HMGeoAdmin extends Activity {
	ListView list;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_geoadmin);

		list = (ListView) this.findViewById(R.id.listUsers);
		SendCommandTask commandTask = new SendCommandTask();
		commandTask.execute();
	}

	public class SendCommandTask extends AsyncTask<String, Void, String> {
		Activity act = null;

		String enabled = "1";
		boolean finishAct = true;

		@Override
		protected String doInBackground(String... urls) {
			// Stays empty if the post throws, because the exception is dropped.
			String responseText = "";
			try {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("username", HMStatics.username);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://neohub.example/hm_geo_users", nameValuePairs);

			} catch (Exception ex) {
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Gson gson = new Gson();
				// Gson returns null for an empty response, so a failed fetch shows up here as a
				// null-pointer exception on stat.USERS and leads to the toast.
				HMGeoAdminUsers stat = gson
						.fromJson(result, HMGeoAdminUsers.class);
				HMGeoAdminAdapter adapter = new HMGeoAdminAdapter(
						HMGeoAdmin.this, stat.USERS);
				list.setAdapter(adapter);
			} catch (Exception e) {
				Toast.makeText(HMGeoAdmin.this,
						"Error retrieving user please try again",
						Toast.LENGTH_LONG).show();
			}

		}
	}
}
