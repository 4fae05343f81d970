/*
 * Lists the saved heating profiles held by the cloud command service and lets the user open, add,
 * remove or run one. setupView shows the loading dialog and starts SendCommandTask, which posts a
 * GET_PROFILES command and then polls until the reply is no longer "None". onPostExecute hands
 * that text to event, which turns each top-level JSON value into a profile object, rebuilds the
 * adapter and shows or hides the run and remove buttons. Remove and run send their commands
 * through HMUtils.SendCommandTask, using the name the adapter holds in profileToRun. Tapping a row
 * puts the profile's times into the shared HMStatics.roomDetails and opens HMSetTimes_copy.
 */
package com.zenletro.engineroom.heatmiserneoss;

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

public class HMProfileList extends Activity implements	View.OnClickListener, HMCommandResponse{
Button profileAdd,profileRemove,profileRun;
HMLoadingDialog diag;
ListView profileList;
/**
 * Reused on every reload; event clears it before refilling, so repeated fetches do not pile up
 * duplicate rows.
 */
ArrayList adapterList=new ArrayList();
HMGroupListAdapter adapter;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addprofile);
        // Must exist before setupView, which shows it at once.
        diag=new HMLoadingDialog(this);
        setupView();
    }
    
    public void setupView()
    {
    	profileAdd=(Button) findViewById(R.id.btnAddProfile);
    	profileAdd.setOnClickListener(this);
        profileList=(ListView)findViewById(R.id.listAddress);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			// The row view's tag is cast to the profile data object, so a row tagged with anything
			// else would throw ClassCastException here.
			com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList prof=( com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList) view.getTag();
			HMComfortRoot root=new HMComfortRoot();
			root.box=prof.info;
			// Stored in the shared static room details before startActivity so the times editor
			// can read this profile's schedule.
			HMStatics.roomDetails.timesArrayNew=root;
			Intent inte=new Intent(HMProfileList.this, HMSetTimes_copy.class);
			inte.putExtra("profilename", prof.name.toString());
			inte.putExtra("profilezones", prof.group);
			inte.putExtra("bypass", "bypass");
			startActivity(inte);
			// Finishing removes the list from the back stack, so leaving the editor does not
			// return to this screen.
			finish();
			}
        	
        });
        // A task instance can be executed only once, so every call of setupView builds a fresh
        // one.
        SendCommandTask task=new SendCommandTask();
        diag.show();
        task.loc=this;
        task.execute();
        
        profileRun=(Button) findViewById(R.id.btnRunProfile);
        profileRemove=(Button) findViewById(R.id.btnRemoveProfile);
        profileRun.setOnClickListener(this);
        profileRemove.setOnClickListener(this);
        
        
    }
    @Override
	public void onClick(View v) {
    	if(v==profileAdd)
    	{
    	Intent inte=new Intent(this, HMProfileNew.class);
    	startActivity(inte);
    	finish();
    	}else if(v==profileRemove)
    	{
    		// profileToRun is empty until a row is selected in the adapter, so an empty name means
    		// nothing is chosen; with no list fetched there is no adapter either.
    		if(adapter != null && adapter.profileToRun.length()>0)
    		{
    		HMUtils.SendCommandTask command=new HMUtils.SendCommandTask();
			command.con=this;
			// The profile name is placed straight inside single quotes in the command text.
			command.command="{'CLEAR_PROFILE':'"+adapter.profileToRun+"'}";
			command.execute();
			Toast.makeText(this, "Removing Profile "+adapter.profileToRun, Toast.LENGTH_LONG).show();
			// Shows the dialog again and fetches a fresh list; the clear command runs in its own
			// separate task.
			this.setupView();
				}
    		else
    		{
    			Toast.makeText(this, "Please select a profile", Toast.LENGTH_LONG).show();
    		}
    	}else if(v==profileRun)
    	{
    		if(adapter == null || adapter.profileToRun.equals(""))
    		{
    			Toast.makeText(this, "Please select a profile first", Toast.LENGTH_LONG).show();	
    		}else
    		{
    		HMUtils.SendCommandTask command=new HMUtils.SendCommandTask();
			command.con=this;
			command.command="{'RUN_PROFILE':'"+adapter.profileToRun+"'}";
			command.execute();
			Toast.makeText(this, "Running Profile "+adapter.profileToRun, Toast.LENGTH_LONG).show();
			
			this.finish();
    		}
    	}
		
	}
    
    /**
     * Runs the fetch off the UI thread: one post queues the command, then repeated posts ask for
     * its reply.
     */
    private  class SendCommandTask extends AsyncTask<String, Void, String> {
		
		
		/**
		 * Must be set before execute, because onPostExecute calls event on it.
		 */
		public HMProfileList loc;
		/**
		 * Holds the latest reply; onPostExecute reads this field, which matches the returned
		 * value.
		 */
		String responseText="";
		@Override
		protected String doInBackground(String... params) {
		
			try {
				HashMap<String,String> nameValuePairs =new HashMap<String,String>();
				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("command", "{'GET_PROFILES':0}");
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				responseText=HMPairingActivity.performPostCall("https://thermostat-cloud.example/hm_add_command", nameValuePairs);
				Gson gson=new Gson();
				// The queued command's COMMANDID is the key used to ask for its reply.
				HMCommandStatus respo=gson.fromJson(responseText, HMCommandStatus.class);
				new Date().getTime();
				// Seeding with "None" makes the loop below run at least once.
				responseText="None";
				// Poll until the hub has a response for the queued command
				while(responseText.equals("None"))
				{
					// A fresh map on each pass, and no pause between polls; the loop ends only on
					// a reply other than "None" or on an exception.
					nameValuePairs=new HashMap<String,String>();
					
					nameValuePairs.put("device_id", HMStatics.device_id);
					nameValuePairs.put("command_id", String.valueOf(respo.COMMANDID));
					nameValuePairs.put("token", HMStatics.token);
					nameValuePairs.put("devkey", HMStatics.holder);
					
					responseText=HMPairingActivity.performPostCall("https://thermostat-cloud.example/hm_get_response", nameValuePairs);
				}
					return responseText;

			} catch (Exception e) {
			}
			// After an exception this is whatever the last reply was, possibly "None", which event
			// then fails to parse and simply hides the dialog.
			return responseText;
		}

		@Override
		protected void onPostExecute(final String result) {
			loc.event(responseText);
		}

	}
	@Override
	public void event(String eventResponse) {
		
		try{
			// Each top-level key holds one profile; for example, a reply with keys "Home" and
			// "Away" yields two rows, each value read back as text and parsed by Gson.
			JSONObject finalResult=new JSONObject(new JSONTokener(eventResponse));
			Iterator<String> keys=finalResult.keys();
		
			String result;
			int count=0;
			adapterList.clear();
			while(keys.hasNext()) {
				String key = keys.next();
				result=finalResult.getString(key);
				Gson gson=new Gson();
				com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList root=gson.fromJson(result, com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList.class);
				adapterList.add(root);
				count++;
			} 
			// With no profiles there is nothing to run or remove, so both buttons are hidden.
			if(count<1)
			{
				this.profileRun.setVisibility(View.GONE);
				this.profileRemove.setVisibility(View.GONE);
			}else
			{
			this.profileRun.setVisibility(View.VISIBLE);
			this.profileRemove.setVisibility(View.VISIBLE);
	    	}
			 // A new adapter replaces the old one on every reload, together with whatever
			 // selection it held.
			 adapter = new HMGroupListAdapter(this, adapterList);
		    	profileList.setAdapter(adapter);
		    	
		    	diag.hide();	
		}catch(Exception e)
		{
			diag.hide();
		}
	}
}
