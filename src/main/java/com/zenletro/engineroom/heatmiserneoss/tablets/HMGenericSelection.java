/*
 * Shows one settings choice chosen by the "type" intent extra ("opt", "switchdef", "frosttemp",
 * "outdelay", "updown" or "cooltemp") and lets the user pick a new value from a spinner. Three
 * static tables keyed by those same strings give the spinner's string-array resource, the
 * instruction text resource and the current value as text. onCreate fills the spinner, shows the
 * instructions and preselects the entry matching the current value from HMStatics.roomDetails.
 * Pressing save parses the chosen entry and passes it, with this activity as context, to the
 * roomDetails setter for that type, then finishes.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.Hashtable;

public class HMGenericSelection extends Activity implements OnClickListener{
	ArrayAdapter<CharSequence> adapter;
	Button save,  cancel;
	String value = "";
	/**
	 * Type key to the string-array resource used for spinner items; "cooltemp" reuses the frost
	 * temperature array.
	 */
	static Hashtable <String, Integer> content = new Hashtable<String, Integer>();
	/**
	 * Type key to the string resource shown as the instructions text.
	 */
	static Hashtable <String, Integer> contentInstructions = new Hashtable<String, Integer>();
	/**
	 * Type key to the current setting as text, compared with spinner entries to find the one to
	 * preselect.
	 */
	static Hashtable <String, String> selectioninstructions = new Hashtable<String, String>();
	/**
	 * Runs once, when the class is first loaded, so these values reflect roomDetails at that
	 * moment; onCreate overwrites every key each time the screen opens.
	 */
	static
	{
		 content.put("opt", R.array.optstart);
		 content.put("switchdef", R.array.switchdif);
		 content.put("frosttemp", R.array.frosttemp);
		 content.put("outdelay", R.array.outdelay);
		 content.put("updown", R.array.updownlimitarray);
		 content.put("cooltemp", R.array.frosttemp);
		 
		 contentInstructions.put("opt", R.string.optstartinstructions);
		 contentInstructions.put("switchdef", R.string.switchdifferential);
		 contentInstructions.put("frosttemp", R.string.frosttemp);
		 contentInstructions.put("outdelay", R.string.outputdelaystring);
		 contentInstructions.put("updown", R.string.updown);
		 contentInstructions.put("cooltemp", R.string.cooltempstring);
		 
		 selectioninstructions.put("opt", HMStatics.roomDetails.PREHEAT_TIME);
		 selectioninstructions.put("switchdef", String.valueOf(HMStatics.roomDetails.engineerData.SWITCHING_DIFFERENTIAL));
		 selectioninstructions.put("frosttemp", String.valueOf(HMStatics.roomDetails.engineerData.FROST_TEMPERATURE));
		 selectioninstructions.put("outdelay", String.valueOf(HMStatics.roomDetails.OUTPUT_DELAY));
		 selectioninstructions.put("updown", String.valueOf(HMStatics.roomDetails.engineerData.USER_LIMIT));
		 selectioninstructions.put("cooltemp", String.valueOf(HMStatics.roomDetails.COOLING_TEMPERATURE_IN_WHOLE_DEGREES));
		 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_genericselection);
		
		// Refreshed here so preselection uses the values current when this screen opens; "opt" now
		// comes from engineerData.MAX_PREHEAT.
		selectioninstructions.put("opt", String.valueOf(HMStatics.roomDetails.engineerData.MAX_PREHEAT));
		 selectioninstructions.put("switchdef", String.valueOf(HMStatics.roomDetails.engineerData.SWITCHING_DIFFERENTIAL));
		 selectioninstructions.put("frosttemp", String.valueOf(HMStatics.roomDetails.engineerData.FROST_TEMPERATURE));
		 selectioninstructions.put("outdelay", String.valueOf(HMStatics.roomDetails.OUTPUT_DELAY));
		 selectioninstructions.put("updown", String.valueOf(HMStatics.roomDetails.engineerData.USER_LIMIT));
		 selectioninstructions.put("cooltemp", String.valueOf(HMStatics.roomDetails.COOLING_TEMPERATURE_IN_WHOLE_DEGREES));
		
		
		 // The type extra must be one of the six keys; any other value makes content.get return
		 // null, and unboxing that to int throws.
		 String[] values = getResources().getStringArray(content.get(getIntent().getStringExtra("type")));
		 adapter = ArrayAdapter.createFromResource(
         		this, content.get(getIntent().getStringExtra("type")), android.R.layout.simple_spinner_item);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         ((Spinner) findViewById(R.id.spinTempForm)).setAdapter(adapter);
         ((TextView) findViewById(R.id.txtPurposeText)).setText(contentInstructions.get(getIntent().getStringExtra("type")));
         //find the current value
         if(!getIntent().getStringExtra("type").equals("switchdef"))
         {
        	 // Entries are compared as exact strings; if none matches, the spinner keeps its
        	 // default first item.
        	 for(int i = 0; i < values.length; i++)
        	 {
        		 if(selectioninstructions.get(getIntent().getStringExtra("type")).equals(values[i]))
        		 {
        			 ((Spinner) findViewById(R.id.spinTempForm)).setSelection(i);
        			 break;
        		 }
        	 }
         }
         else
         {
        	 for(int i = 0; i < values.length; i++)
        	 {
        		 // Each entry is parsed as a float and floored before comparing, so "1.5" becomes
        		 // "1"; the first entry that floors to the stored value is selected.
        		 if(selectioninstructions.get(getIntent().getStringExtra("type")).equals(String.valueOf((int)Math.floor(Float.valueOf(values[i])))))
        		 {
        			 ((Spinner) findViewById(R.id.spinTempForm)).setSelection(i);
        			 break;
        		 }
        	 }
         }
		save = (Button)findViewById(R.id.btnSave);
		// Save is the only view given this activity as its listener.
		save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Any other view reaching this method closes the screen without saving.
		if(v == save)
		{
			// Each branch parses the chosen entry with Integer.valueOf, so those arrays must hold
			// plain integers or a NumberFormatException is thrown; only "switchdef" floors a float
			// first, so a chosen "1.5" is sent as 1.
			if(getIntent().getStringExtra("type").equals("opt"))
			{
				//set opt start
					HMStatics.roomDetails.setPreHeat(Integer.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString()), this);
					finish();
			}
			else if(getIntent().getStringExtra("type").equals("switchdef"))
			{
				//set switch differential
					HMStatics.roomDetails.setDiff((int)Math.floor(Float.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString())), this);
					finish();
			}
			else if(getIntent().getStringExtra("type").equals("frosttemp"))
			{
				//set frost temp
					HMStatics.roomDetails.setFrost(Integer.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString()), this);
					finish();
			}
			else if(getIntent().getStringExtra("type").equals("outdelay"))
			{
				//set output delay
					HMStatics.roomDetails.setOutputDelay(Integer.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString()), this);
					finish();
			}
			else if(getIntent().getStringExtra("type").equals("updown"))
			{
				//set user limit
					HMStatics.roomDetails.setUserLimit(Integer.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString()), this);
					finish();
			}
			else if(getIntent().getStringExtra("type").equals("cooltemp"))
			{
				//set user cooltemp
					HMStatics.roomDetails.setCoolTemp(Integer.valueOf(((Spinner)findViewById(R.id.spinTempForm)).getSelectedItem().toString()), this);
					finish();
			}
		}
		else
		{
			finish();
		}
	}	
}
