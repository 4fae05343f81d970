/*
 * Lets the user switch away mode on or off for every device except those of type 128, start a
 * holiday lasting the number of days picked in a spinner, or cancel a running holiday. onCreate
 * reads the AWAY and HOLIDAY flags of the first entry in HMUtils.meshStats.devices to decide which
 * controls to show, then attaches three click listeners. Each listener builds a command string and
 * hands it to a new HMUtils.SendCommandTask, with this activity as its context, before closing the
 * screen (the away toggle only closes it once a command is built).
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.SendCommandTask;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Displays the Away / Holiday dialog.
 * Allows the user to switch away mode on or off for all devices, or to set or cancel a holiday.
 *
 */
public class HMAwaySelection extends Activity implements OnClickListener{
	ToggleButton awayPerm;
	Button confirm, cancel;
	Spinner spinnerHoliday;
	HMLoadingDialog diag;
	
	//also handles cancel holiday
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mesh_away);
		
		//set up the loading dialog
		diag = new HMLoadingDialog(this);
		
		spinnerHoliday = (Spinner) findViewById(R.id.spinDays);
		awayPerm = (ToggleButton)findViewById(R.id.perminantlyAway);
		confirm = (Button)findViewById(R.id.btnSave);
		cancel = (Button)findViewById(R.id.btnCancel);
		// Hidden by default; only the holiday branch below makes it visible.
		cancel.setVisibility(View.GONE);
		
		//check if the device is away
		if(HMUtils.meshStats.devices[0].AWAY){
			// Only the first device's flag is read; when it is away, the holiday controls are
			// hidden so the away toggle is the only choice left.
			awayPerm.setChecked(true);
			confirm.setVisibility(View.GONE);
			spinnerHoliday.setVisibility(View.GONE);
			this.findViewById(R.id.txtMiddle).setVisibility(View.GONE);
		} else {
			awayPerm.setChecked(false);
		}
		
		//check if the device is on holiday
		if(HMUtils.meshStats.devices[0].HOLIDAY){
			// Runs after the away check, so a holiday state also hides the away row and leaves the
			// cancel button as the only control, whatever the away flag was.
			confirm.setVisibility(View.GONE);
			spinnerHoliday.setVisibility(View.GONE);
			cancel.setText("Cancel Holiday");
			this.findViewById(R.id.rowPermAway).setVisibility(View.GONE);
			this.findViewById(R.id.txtMiddle).setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
		}
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//cancel the holiday
				diag.loadingText.setText("Sending");
		    	diag.show();
				String command = "{'CANCEL_HOLIDAY':0}";
				SendCommandTask send = new SendCommandTask();
				send.command = command;
				send.con = HMAwaySelection.this;
				send.execute();
				diag.dismiss();
				finish();
			}
		});
		confirm.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				//start and end timestamp will be generated from the selected value of spinnerHoliday
				String selectedItem = spinnerHoliday.getSelectedItem().toString().replace(" Days", "").replace(" Day", "");
				int selectedInt = Integer.valueOf(selectedItem);
				// The start is taken once, so the start and end strings come from the same
				// instant.
				Date dt = new Date();
				Date endDay = new Date();
				Calendar c = Calendar.getInstance(); 
				c.setTime(dt); 
				// Calendar.DATE adds whole days, so the end keeps the current time of day and the
				// month or year rolls over when needed.
				c.add(Calendar.DATE, selectedInt);
				endDay = c.getTime();
				// Packs hours, minutes, seconds, day, month and four-digit year into one
				// 14-character string with no separators.
				SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssddMMyyyy");
				String strDate = sdfDate.format(dt);
				String strEndDate = sdfDate.format(endDay);
				
				String command = "{'HOLIDAY':['"+strDate+"','"+strEndDate+"','']}";

				SendCommandTask send = new SendCommandTask();
				send.command = command;
				send.con = HMAwaySelection.this;
				send.execute();
				Toast.makeText(HMAwaySelection.this, "Setting holiday", Toast.LENGTH_LONG).show();
				finish();
			}
		});
		awayPerm.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
			// implement away
	    		String[] included = new String[HMUtils.meshStats.devices.length];
	    		int includedCount = 0;
	    		// The array is sized for every device but filled from index 0 only, so any slots
	    		// left over by skipped devices stay null at the end.
	    		for(int i = 0; i < HMUtils.meshStats.devices.length; i ++)
	    		{
	    			if(HMUtils.meshStats.devices[i].DEVICE_TYPE != 128)
	      			{
    					String id = HMUtils.meshStats.devices[i].device;
    					included[includedCount] = id;
    					includedCount ++;
	      			}
	    		}
	    		
	    		// When every device has type 128 nothing is sent and the screen stays open.
	    		if(includedCount > 0)
	    		{
	    			//set away
		    		String command = "";
		    		// A ToggleButton flips its state before its click listener runs, so isChecked
		    		// gives the state the user just chose.
		    		if(awayPerm.isChecked()){
		    			command = "{'AWAY_ON': [";
		    			Toast.makeText(HMAwaySelection.this, "Setting Away", Toast.LENGTH_LONG).show();
		    		}else{
		    			command = "{'AWAY_OFF': [";
		    			Toast.makeText(HMAwaySelection.this, "Cancelling Away", Toast.LENGTH_LONG).show();
		    		}
	    			int x = 0;
	    				for(String st : included)
	    				{
	    					// Because ids are packed at the front, the null check only skips
	    					// trailing slots and x > 0 puts a comma before every id but the first,
	    					// so ids A and B give {'AWAY_ON': ['A','B']}.
	    					if(st != null)
	    					{
	    						if(x > 0)
	    						{
	    							command += ",";
	    						}
	    						command += "'" + st + "'";
	    					}
	    					x++;
	    				}
	    				command += "]}";
	    		SendCommandTask send = new SendCommandTask();
	    		send.command = command;
	    		send.con = HMAwaySelection.this;
	    		send.execute();
	    		finish();
	    		}
	    	}
		});
	}	
	@Override
	public void onClick(View v) {
	}
}
