/*
 * Lists the heating profiles stored on the hub so one can be opened for editing, run or removed.
 * setupView starts a SendCommandTask that queues GET_PROFILES with the cloud service, polls for
 * the reply in the background and hands it to event(). event() turns each entry of that reply into
 * a profile row inside a new HMGroupListAdapter. Run and Remove send their own commands through
 * HMUtils.SendCommandTask, naming the adapter's profileToRun. Tapping a row passes that profile to
 * the times editor through HMStatics.roomDetails rather than through the intent.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMSetTimes_copy;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMGroupListAdapter;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortRoot;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMCommandStatus;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HMProfileList extends Activity implements View.OnClickListener, HMCommandResponse {
	/**
	 * Stays null until event() has parsed the first reply, and is rebuilt on every later fetch.
	 */
	HMGroupListAdapter adapter;
	
	Button profileAdd;
	ListView profileList;

	HMLoadingDialog diag;

	Button profileRun;
	Button profileRemove;

	/**
	 * Reused across fetches and cleared at the start of each event(), so a refresh after Remove
	 * does not list profiles twice.
	 */
	ArrayList adapterList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.addprofile);
		// Created before setupView runs, because setupView shows it at once.
		diag = new HMLoadingDialog(HMProfileList.this);
		setupView();
	}

	public void setupView() {
		profileAdd = (Button) findViewById(R.id.btnAddProfile);
		profileAdd.setOnClickListener(this);
		profileList = (ListView) findViewById(R.id.listAddress);
		profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row's tag being a dataobjects.HMProfileList; any other tag type
				// makes this cast throw ClassCastException.
				com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList prof = (com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList) view.getTag();

				// The chosen profile's info is wrapped as the shared timesArrayNew on roomDetails,
				// so it is handed over through static state, not through the intent.
				HMComfortRoot root = new HMComfortRoot();
				root.box = prof.info;
				HMStatics.roomDetails.timesArrayNew = root;
				Intent inte = new Intent(HMProfileList.this, HMSetTimes_copy.class);
				inte.putExtra("profilename", prof.name.toString());
				inte.putExtra("profilezones", prof.group);
				inte.putExtra("bypass", "bypass");
				startActivity(inte);
				// Finishing here takes this list off the back stack, so returning from the editor
				// does not show the old list.
				finish();

			}

		});
		// Every call to setupView starts a new fetch and shows the dialog again, and it is also
		// re-bound when called after Remove.
		SendCommandTask task = new SendCommandTask();
		diag.show();
		task.loc = HMProfileList.this;
		task.execute();

		profileRun = (Button) findViewById(R.id.btnRunProfile);
		profileRemove = (Button) findViewById(R.id.btnRemoveProfile);

		profileRun.setOnClickListener(this);
		profileRemove.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// adapter stays null until the first fetch has returned, so Run or Remove pressed before
		// then has no profile to act on.
		if (v == profileAdd) {
			Intent inte = new Intent(HMProfileList.this, HMProfileNew.class);
			startActivity(inte);
			finish();
		} else if (v == profileRemove && adapter != null) {

			HMUtils.SendCommandTask command = new HMUtils.SendCommandTask();
			command.con = HMProfileList.this;
			// The command is a single-quoted JSON-style string built by joining text; HMProfileNew
			// removes single quotes from new names, which keeps this string well formed.
			command.command = "{'CLEAR_PROFILE':'" + adapter.profileToRun + "'}";
			command.execute();

			Toast.makeText(HMProfileList.this, "Removing Profile " + adapter.profileToRun, Toast.LENGTH_LONG).show();
			// Calls setupView again to re-fetch the list, which also binds every listener a second
			// time.
			setupView();
		} else if (v == profileRun) {
			// An empty profileToRun means no row has been chosen yet.
			if (adapter == null || adapter.profileToRun.equals("")) {
				Toast.makeText(HMProfileList.this, "Please select a profile first", Toast.LENGTH_LONG).show();
			} else {
				HMUtils.SendCommandTask command = new HMUtils.SendCommandTask();
				command.con = HMProfileList.this;
				command.command = "{'RUN_PROFILE':'" + adapter.profileToRun + "'}";
				command.execute();
				Toast.makeText(HMProfileList.this, "Running Profile " + adapter.profileToRun, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public void event(String eventResponse) {

		try {
			// The reply should be a JSON object with one key per profile, where each value holds
			// that profile as JSON.
			JSONObject finalResult = new JSONObject(new JSONTokener(eventResponse));

			Iterator<String> keys = finalResult.keys();

			adapterList.clear();
			while (keys.hasNext()) {
				String key = keys.next();

				// getString returns the text of a nested object too, so Gson can parse it whatever
				// form the value takes.
				String result = finalResult.getString(key);

				Gson gson = new Gson();
				com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList root = gson.fromJson(result,
						com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList.class);
				adapterList.add(root);
			}

			adapter = new HMGroupListAdapter(HMProfileList.this, adapterList);
			profileList.setAdapter(adapter);
			// hide rather than dismiss, because the same dialog is shown again when setupView
			// refreshes.
			diag.hide();
		} catch (Exception e) {
			diag.hide();
		}
	}

	private class SendCommandTask extends AsyncTask<String, Void, String> {
		public HMProfileList loc;
		/**
		 * Starts empty, so a failure before the first post hands "" to event().
		 */
		String responseText = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("command", "{'GET_PROFILES':0}");
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				// Queues the command; the reply is parsed as an HMCommandStatus whose COMMANDID is
				// the key used when polling.
				responseText = HMPairingActivity.performPostCall("https://thermostat-cloud.example/hm_add_command", nameValuePairs);

				Gson gson = new Gson();
				HMCommandStatus respo = gson.fromJson(responseText, HMCommandStatus.class);
				new Date().getTime();
				// Seeding "None" makes the loop run at least once; requests then go out one after
				// another, with no pause, until the reply text is no longer "None".
				responseText = "None";
				// poll until the hub has answered the queued command
				while (responseText.equals("None")) {
					HashMap<String, String> nameValuePairsResponse = new HashMap<String, String>();
					nameValuePairsResponse.put("device_id", HMStatics.device_id);
					nameValuePairsResponse.put("command_id", String.valueOf(respo.COMMANDID));
					nameValuePairsResponse.put("token", HMStatics.token);
					nameValuePairsResponse.put("devkey", HMStatics.holder);
					responseText = HMPairingActivity.performPostCall("https://thermostat-cloud.example/hm_get_response", nameValuePairsResponse);
				}

				return responseText;
			} catch (Exception e) {
				// On an exception, whatever text was last stored is returned, such as "" or
				// "None", and event() then fails to parse it.
				return responseText;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Passes the field rather than result, but both hold the same text.
			loc.event(responseText);
		}

	}
}
