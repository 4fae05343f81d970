/*
 * Collects the name for a new zone, or fixes it to "Repeater", and sets up the device before
 * pairing. Next disables itself and runs SendCommandTask. That task posts the zone title for
 * HMStatics.deviceSetupID, then queues five settings commands to the same device: temperature
 * format, program format, time zone 0, daylight saving off and network time off. When it ends, an
 * in-app session just closes; otherwise SendCommandDevice checks the location's devices and moves
 * on to the offline menu or the geo-state step. The event callback opens HMPairingCountdown with
 * the zone name and repeater flag.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.SendMultiCommandTask;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

public class HMPairingNewZone extends Activity implements OnClickListener, HMCommandResponse
{
	Button next, cancel;
	EditText zoneName;
	HMLoadingDialog diag;
	/**
	 * True when the screen was opened for a repeater, and passed on to the countdown as its
	 * "repeater" extra.
	 */
	boolean repeater = false;
	/**
	 * Start of the zone-title command; the request completes it with the entered name twice, so
	 * "Kitchen" gives {'ZONE_TITLE':['Kitchen','Kitchen']}.
	 */
	String command = "{'ZONE_TITLE':[";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.mesh_newzone);
		
		if(HMUtils.isTabletDevice(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		next = (Button)findViewById(R.id.btnNext);
		cancel = (Button)findViewById(R.id.btnCancelPair);
		zoneName = (EditText)findViewById(R.id.editTextTime);
		cancel.setVisibility(View.GONE);
		
		// For a repeater the name is fixed, the field is locked and the login details table is
		// hidden.
		if(getIntent().hasExtra("isRepeater"))
		{
			zoneName.setText("Repeater");
			zoneName.setEnabled(false);
			repeater = true;
			findViewById(R.id.tblLoginDetails).setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView1)).setText("Press Connect below and then Press Connect on the neoX Repeater");
			next.setText("Connect");
			cancel.setText("Cancel");
		}
		
		next.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		diag = new HMLoadingDialog(this);
		// The dialog is built once here and shown for each request; in this class only event
		// cancels it.
		diag.loadingText.setText("Please Wait");
	}
	@Override
	public void onClick(View v) 
	{
		if(v == next)
		{
			// Disabling Next stops a second tap from sending the commands twice; it is not enabled
			// again in this class.
			v.setEnabled(false);
			SendCommandTask command = new SendCommandTask();
			command.execute();
			diag.show();
		}
		else
		{
			// Cancel without "inApp" runs the same status check as a finished Next.
			if(getIntent().hasExtra("inApp"))
			{
				finish();
			}
			else
			{
				diag.show();
				Intent inte = new Intent(HMPairingNewZone.this,HeatMiserActivity.class);
				SendCommandDevice device = new SendCommandDevice();
				device.deviceid = HMStatics.deviceSetupID;
				device.execute();
			}
		}
	}
	private class SendCommandTask extends AsyncTask<String, Void, String> 
	{
        String responseText = "";
        public Context con;
        
        @Override
        protected String doInBackground(String... urls) 
        {
            try 
            {
    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
    			
    			nameValuePairs.put("device_id", HMStatics.deviceSetupID);
    			nameValuePairs.put("token", HMStatics.token);
    			nameValuePairs.put("devkey", HMStatics.holder);
    			nameValuePairs.put("vendorid", HMStatics.vendorid);
    			nameValuePairs.put("devicetypeid", "2");
    			// Backslashes and quotes escaped for the single-quoted text.
    			String name = HMUtils.quoted(zoneName.getText().toString());
    			nameValuePairs.put("command", command + "'" + name + "','"  + name + "']}");
    			
    			responseText = HMPairingActivity.performPostCall("https://thermo-cloud.example/hm_add_command", nameValuePairs);  
    			// Each of the five settings commands runs as its own task addressed to the same
    			// setup device id, and none waits for another.
    			String deviceslock = HMStatics.deviceSetupID;
    			
    			SendMultiCommandTask command = new SendMultiCommandTask();
        		command.command = "{'SET_TEMP_FORMAT':'" + HMStatics.stateDCB.CORF  + "'}";
        		command.deviceid = deviceslock;
        		command.con = HMPairingNewZone.this;
        		command.execute();
        		
        		SendMultiCommandTask command2 = new SendMultiCommandTask();
        		// HMUtils.formats turns the stored program-format index into the text the command
        		// carries.
        		command2.command = "{'SET_FORMAT':'" + HMUtils.formats[HMStatics.stateDCB.PROGFORMAT]  + "'}";
        		command2.con = HMPairingNewZone.this;
				command2.deviceid = deviceslock;
        		command2.execute();
        		
        		SendMultiCommandTask command3 = new SendMultiCommandTask();
        		command3.command = "{'TIME_ZONE': 0}";
        		command3.con = HMPairingNewZone.this;
        		command3.deviceid = deviceslock;
        		command3.execute();
        		
        		SendMultiCommandTask command4 = new SendMultiCommandTask();
        		command4.command = "{'DST_ON':0}";
        		command4.deviceid = deviceslock;
        		command4.con = HMPairingNewZone.this;
        		command4.execute();
        		
        		SendMultiCommandTask command5 = new SendMultiCommandTask();
        		command5.command = "{'NTP_ON':0}";
        		command5.con = HMPairingNewZone.this;
				command5.deviceid = deviceslock;
        		command5.execute();
            } 
            catch (Exception e) 
            {
            }
            // The result is always empty, so onPostExecute does not depend on whether the posts
            // succeeded.
            return "";
        }
        @Override
        protected void onPostExecute(String result) 
        {
        	// Runs on the UI thread after the posts; an in-app session closes here, otherwise the
        	// status check decides the next screen.
        	if(getIntent().hasExtra("inApp"))
			{
				finish();
			}
			else
			{
				diag.show();
				SendCommandDevice device = new SendCommandDevice();
				device.deviceid = HMStatics.deviceSetupID;
				device.execute();
			}
        }
	}
	/**
	 * Asks the cloud for the devices of the location in HMStatics.device_id, not the setup device,
	 * and picks the next screen from the reply.
	 */
	public class SendCommandDevice extends AsyncTask<String, Void, String> 
	{
        String responseText = "";
        String deviceid;
        
        @Override
        protected String doInBackground(String... params) 
        {
            try 
            {
    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
    			nameValuePairs.put("device_id", HMStatics.device_id);
    			nameValuePairs.put("token", HMStatics.token);
    			nameValuePairs.put("devkey", HMStatics.holder);
    			nameValuePairs.put("vendorid", HMStatics.vendorid);
    			nameValuePairs.put("devicetypeid", "2");
    			
    			responseText = HMPairingActivity.performPostCall("https://thermo-cloud.example/hm_device_status", nameValuePairs);  
            } 
            catch (Exception e) 
            {
            }
            return responseText;
        }
        @Override
        protected void onPostExecute(String result) 
        {
            String s = result;
            try
            {
            	s = s.replace("/", " ");		
        		s = s.replace("'", "\"");
        		s = s.replace("\\"," ");
        		// The test ignores case, so a reply with STATUS anywhere in it takes this branch
        		// instead of being parsed as a device list.
        		if(s.toLowerCase().contains("status"))
        		{
        			//Return back to offline mode only
        			Intent inte = new Intent(HMPairingNewZone.this,HMOffline.class);
    				startActivity(inte);
    				finish();
        		}
        		else
        		{
		            Gson gson = new Gson();
		            HMMeshThermostats stat = gson.fromJson(s, HMMeshThermostats.class);
		            // A non-empty list is kept in HMUtils.meshStats and HMLocations' geo-state
		            // task carries on; an empty or missing list only shows a hint and the screen
		            // stays.
		            if(stat.devices != null && stat.devices.length > 0)
		            {
		            	HMUtils.meshStats = stat;
		    			Log.v("CLOSE SOCKET", "SOCKET CLOSED");
		    			HMLocations.SendGeoStateTask task = new HMLocations.SendGeoStateTask();
		    			task.con = HMPairingNewZone.this;
		    			task.execute();
		            }
		            else
		            {
		            	Toast.makeText(HMPairingNewZone.this, "neoHub required at least one thermostat or timer to proceed, please pair your device first", Toast.LENGTH_SHORT).show();
		            }
        		}
            }
            catch(Exception err)
            {
            	// When parsing fails, the raw reply itself is shown as the message.
            	Toast.makeText(HMPairingNewZone.this, result, Toast.LENGTH_LONG).show();
            }
        }
	}
	/**
	 * The HMCommandResponse callback opens the countdown for this zone or repeater, cancels the
	 * loading dialog and closes this screen.
	 */
	@Override
	public void event(String eventResponse) 
	{
		//Launch Pairing screen, except add this zone to it!
		Intent inte = new Intent(HMPairingNewZone.this,HMPairingCountdown.class);
		if(getIntent().hasExtra("inApp"))
		{
			inte.putExtra("inApp", true);
		}
		// The countdown gets "iszone" unless "isRepeater" is present and true; a repeater gets
		// only "repeater" set, so it keeps the pairing layout and is detected by repeater count.
		if(!getIntent().hasExtra("isRepeater") || !getIntent().getExtras().getBoolean("isRepeater"))
		{
			inte.putExtra("iszone", true);
		}
		inte.putExtra("zoneName", zoneName.getText().toString());
		inte.putExtra("repeater", repeater);
		startActivity(inte);
		diag.cancel();
		
		finish();
	}
}
