/*
 * Runs the form for naming a new device and choosing its time zone, temperature format and program
 * format. On creation a background task fetches the time-zone list into respo, fills the time-zone
 * spinner from it and preselects options from the cached HMStatics.stateDCB. Next starts
 * SendCommandTask: unless the "skip" extra is set, it registers the device with the hub service,
 * then queues the format commands and, for any zone but "Other", the time-zone, DST and NTP
 * commands. Its reply reaches event(), which opens zone pairing. For "Other", Next also opens
 * HMSetTime with the current clock and closes this form at once.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimezoneRoot;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.util.Date;
import java.util.HashMap;

/*
    Creates a new Heatmiser device profile.
*/
public class HMNewDevice extends Activity implements OnClickListener, HMCommandResponse{
	
	Button next, cancel;
	EditText deviceName;
	Spinner timeZone,temp,program;
	HMTimezoneRoot respo;
	/**
	 * Indexed by the program spinner's position, so the spinner's entries must follow this order
	 * for SET_FORMAT to send the chosen format.
	 */
	static String[] formats= new String[4];

	static {
		formats[0]="7DAY";
		formats[1]="5DAY/2DAY";
		formats[2]="24HOURSFIXED";
		formats[3]="NONPROGRAMMABLE";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_newdevice);
		
		deviceName  = (EditText) findViewById(R.id.editTextTime);
		
		next  = (Button) findViewById(R.id.btnNext);
		next.setOnClickListener(this);
		
		cancel  = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(this);

		timeZone  = (Spinner) findViewById(R.id.spinTimeZone);

		temp  = (Spinner) findViewById(R.id.spinTempForm);	
		program  = (Spinner) findViewById(R.id.spinProgramForm);	
		// "skip" hides the name field and also makes SendCommandTask leave out the registration
		// call and event() leave out zone pairing.
		if(getIntent().hasExtra("skip"))
			deviceName.setVisibility(View.GONE);
		new getTimeZones().execute();

	}

	@Override
	public void onClick(View v) {
		if(v!=cancel)
		{
			// Next waits for the time zones: nothing to send before they are listed.
			if(timeZone.getSelectedItemPosition()<0)
				return;
			// Spinner positions line up with respo.result because onPostExecute builds the adapter
			// from it in the same order.
			if(!(respo.result[timeZone.getSelectedItemPosition()].TimeZoneId.equals("Other")))
			{	
				SendCommandTask exe = new SendCommandTask();
				exe.loc= this;
				exe.execute();
			}
			else
			{ 
				SendCommandTask exe = new SendCommandTask();
				exe.loc= this;
				exe.execute();
				// Both paths send the settings; this one also hands the device clock to HMSetTime,
				// since "Other" supplies no GMT offset.
				Intent inte = new Intent(this,HMSetTime.class);
				Time now = new Time();
				now.setToNow();
				// The year goes as its offset from 2000, and Time counts months from 0, so January
				// is sent as 1.
				inte.putExtra("year", now.year-2000); 
				inte.putExtra("month", now.month+1);
				inte.putExtra("day", now.monthDay);
				inte.putExtra("hour", now.hour);
				inte.putExtra("min", now.minute);
				startActivity(inte);
				// Closing here before the send completes makes isFinishing() true in event(), so
				// zone pairing is not opened on this path.
				finish();
			}
		}
		else
			finish();
	}
	
	@Override
	public void event(String eventResponse) {
		// Other has already opened the set-clock screen and closed this one.
		if(!getIntent().hasExtra("skip") && !isFinishing())
		{ 
			Intent inte = new Intent(this,HMPairingNewZone.class); 
			startActivity(inte);
		}
		finish();
	}
	
	/**
	 * POSTs with no parameters and parses the JSON reply into the shared respo. Any exception is
	 * swallowed and leaves respo unset, and onPostExecute reads respo rather than the returned
	 * string.
	 */
	private class getTimeZones extends AsyncTask<String, Void, String> {
		
		String responseText = "";
		public HMProfileList loc;
		@Override
		protected String doInBackground(String... params) {
			try {
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_time_zones", nameValuePairs);
	    	  Gson gson = new Gson();
				respo  = gson.fromJson(responseText, HMTimezoneRoot.class);
				new Date().getTime();
				responseText="None";

			}
			catch(Exception err)
			{
			}
				return responseText;
		}
		@Override
		protected void onPostExecute(String result) {
			// No list (no reply, or one that is not a list): the form waits without time zones.
			if(respo==null || respo.result==null)
				return;
			String[] options=new String[respo.result.length];
			for(int i=0;i<respo.result.length;i++)
			{	
				options[i] = respo.result[i].TimeZoneId;
			}
			ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(HMNewDevice.this,android.R.layout.simple_spinner_item, options);
			timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timeZone.setAdapter(timeZoneAdapter);
			// Preselects from the cached device state. A non-"C" unit picks the second temperature
			// entry; a nonzero TIMEZONE picks zone 1, but NTP not running then picks zone 2, which
			// wins when both hold. PROGFORMAT 1 and 2 pick formats 2 and 1.
			if(HMStatics.stateDCB!=null)
			{
				if(!HMStatics.stateDCB.CORF.equalsIgnoreCase("C"))
					temp.setSelection(1);
				if(HMStatics.stateDCB.TIMEZONE!=0)
					timeZone.setSelection(1);
				if(!HMStatics.stateDCB.NTP.equalsIgnoreCase("running"))
					timeZone.setSelection(2);
				if(HMStatics.stateDCB.PROGFORMAT==(1))
					program.setSelection(2);
				else if(HMStatics.stateDCB.PROGFORMAT==(2))
					program.setSelection(1);
			}
		}
	}
	
	
	/**
	 * Reads the form's widgets from its background thread. The five HMUtils tasks are started from
	 * here and not awaited, so event() may run before they finish.
	 */
	private class SendCommandTask extends AsyncTask<String, Void, String> {
		
		String responseText = "";
		public HMNewDevice loc;
		@Override
		protected String doInBackground(String... params) {
			try {
				if(!getIntent().hasExtra("skip"))
				{
					HashMap<String, String> nameValuePairs = new HashMap<String, String>();
					nameValuePairs.put("NAME", deviceName.getText().toString());
					nameValuePairs.put("USERNAME", HMStatics.username.toString());
					// Strips a leading {"MAC": prefix and every closing brace and space from the
					// stored setup ID.
					nameValuePairs.put("DEVICEID", HMStatics.deviceSetupID.replace("{\"MAC\":", "").replace("}", "").replace(" ", "").trim());
					nameValuePairs.put("DEVICETOKEN", HMStatics.addtoken);
					nameValuePairs.put("TOKEN", HMStatics.token);
					nameValuePairs.put("devkey", HMStatics.holder);
					nameValuePairs.put("vendorid", HMStatics.vendorid);
					nameValuePairs.put("devicetypeid", "2");
					responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_add_device", nameValuePairs);
				}
				HMUtils.SendCommandTask  send = new HMUtils.SendCommandTask();
				// For example, program position 1 sends {'SET_FORMAT':'5DAY/2DAY'}; the
				// temperature command sends the spinner's own text.
				send.command="{'SET_TEMP_FORMAT':'"+temp.getSelectedItem().toString()+"'}";
				send.con=HMNewDevice.this;
				send.execute();
				
				HMUtils.SendCommandTask  send1 = new HMUtils.SendCommandTask();
				send1.command="{'SET_FORMAT':'"+formats[program.getSelectedItemPosition()]+"'}";;
				send1.con=HMNewDevice.this;
				send1.execute();
				
				// The GMT value goes in unquoted. With "Other" the zone, DST and NTP commands are
				// skipped, and the clock is left to HMSetTime.
				if(!(respo.result[timeZone.getSelectedItemPosition()].TimeZoneId.equals("Other")))
				{
					HMUtils.SendCommandTask  send2 = new HMUtils.SendCommandTask();
					send2.command="{'TIME_ZONE': "+respo.result[timeZone.getSelectedItemPosition()].GMT+"}";;
					send2.con=HMNewDevice.this;
					send2.execute();
					
					HMUtils.SendCommandTask  send3 = new HMUtils.SendCommandTask();
					send3.command="{'DST_ON':0}";;
					send3.con=HMNewDevice.this;
					send3.execute();
					
					HMUtils.SendCommandTask  send4 = new HMUtils.SendCommandTask();
					send4.command="{'NTP_ON':0}";;
					send4.con=HMNewDevice.this;
					send4.execute();
				}
				
			}
			catch(Exception err)
			{
				// A failed call: the form stays open, so Next can be tapped again.
				responseText = null;
			}
				return responseText;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result only comes from the catch above; with "skip" the result is "", which
			// still reaches event().
			if(result != null)
				loc.event(responseText);
		}
	}

	

}
