/*
 * Lists the heating groups defined on the hub, opens a group's zone selection when a row is
 * tapped, and opens the group-name screen from the add button. setupView runs on create, on resume
 * and on return from a child screen. Each run rebinds the views and starts a SendCommandTask,
 * which queues GET_GROUPS, polls for the hub's reply and hands it to event on the main thread.
 * event reads the reply as a JSON object whose keys are group names and whose values are arrays of
 * zone names. It builds one list row and one HMProfile per group.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMGroupListAdapter;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMCommandStatus;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfile;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMGroupList extends Activity implements OnClickListener,
		HMCommandResponse {

	ListView list;
	HMGroupListAdapter adapter;
	/**
	 * Profiles are keyed by row position, starting at 0, in the same order the rows are built in
	 * event.
	 */
	HashMap profiles = new HashMap<Integer, HMProfile>();
	Button addGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addgroups);
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any child screen returns, whatever its request or result code.
		if (adapter != null)
			adapter.notifyDataSetInvalidated();
		setupView();
	}

	public void setupView() {
		addGroup = (Button) this.findViewById(R.id.btnAddGroup);
		addGroup.setOnClickListener(this);
		list = (ListView) findViewById(R.id.listAddress);
		list.setCacheColorHint(Color.TRANSPARENT);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag holds the group's row; profiles are keyed by position.
				HMStatics.profileID = position;
				// The group's name and zones are read back from the tapped row's tag and passed on
				// to the selection screen.
				Intent inte = new Intent(HMGroupList.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type", 5);
				inte.putExtra("groupname", ((HMProfileList) view.getTag()).name);
				inte.putExtra("groupzones", ((HMProfileList) view.getTag()).group);
				startActivity(inte);
			}
		});

		SendCommandTask commandTask = new SendCommandTask();
		commandTask.con = this;
		commandTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Uses request code 1; HMGroupName returns result 1 after a group is created, but
		// onActivityResult here reloads on any result.
		Intent inte = new Intent(this, HMGroupName.class);
		startActivityForResult(inte, 1);
	}

	@Override
	public void event(String eventResponse) {
		try {

			// Expects a shape like {"Upstairs":["Bed 1","Bath"]}; any other shape throws and is
			// caught, leaving the list as it was.
			JSONObject finalResult = new JSONObject(new JSONTokener(
					eventResponse));
			Iterator<String> keys = finalResult.keys();
			ArrayList<HMProfileList> rows = new ArrayList<HMProfileList>();
			int x = 0;
			while (keys.hasNext()) {
				HashMap<String, String> ht = new HashMap<String, String>();
				HMProfile profile = new HMProfile();
				profile.profileName = keys.next();
				JSONArray objects = (JSONArray) finalResult
						.get(profile.profileName);
				for (int i = 0; i < objects.length(); i++) {
					// Each zone name is stored as both key and value, so duplicate names collapse
					// to one; row.group takes the key set, whose order need not follow the array.
					ht.put(objects.getString(i), objects.getString(i));
				}
				profile.ints = ht;
				HMProfileList row = new HMProfileList();
				row.name = profile.profileName;
				row.group = ht.keySet().toArray(new String[0]);
				rows.add(row);
				profiles.put(x, profile);
				x++;
			}
			// A new adapter is built on every reload instead of updating the old one.
			list.setAdapter(adapter = new HMGroupListAdapter(this, rows));

		} catch (Exception e) {

		}
	}

	private class SendCommandTask extends AsyncTask<String, Void, String> {
		/**
		 * Single-quoted JSON sent as the command text.
		 */
		public String command = "{'GET_GROUPS':0}";
		public Context con;
		String responseText = "";

		@Override
		protected String doInBackground(String... urls) {

			// Returned when any step throws; event then fails to parse it and the list is left
			// unchanged.
			String s = "NULL";

			try {

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("command", command);
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://neohub.example/hm_add_command", nameValuePairs);

				Gson gson = new Gson();
				// The COMMANDID in this reply identifies the queued command in each polling
				// request.
				HMCommandStatus respo = gson.fromJson(responseText,
						HMCommandStatus.class);
				@SuppressWarnings("unused")
				long now = new Date().getTime();
				responseText = "None";
				// Poll until the hub has answered the queued command
				while (responseText.equals("None")) {
					// The loop ends when a reply is anything other than "None", or when a call
					// throws, which skips to returning "NULL".
					HashMap<String, String> nameValuePairsResponse = new HashMap<String, String>();

					nameValuePairsResponse.put("device_id", HMStatics.device_id);
					nameValuePairsResponse.put("command_id",
							String.valueOf(respo.COMMANDID));
					nameValuePairsResponse.put("token", HMStatics.token);
					nameValuePairsResponse.put("devkey", HMStatics.holder);

					responseText = HMPairingActivity.performPostCall(
							"https://neohub.example/hm_get_response",
							nameValuePairsResponse);

				}

				s = responseText;

			} catch (Exception e) {

			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The raw reply, or "NULL" after a failure, is shown as a toast before it is parsed.
			Toast.makeText(con, result, Toast.LENGTH_LONG).show();

			event(result);

		}

	}

}
