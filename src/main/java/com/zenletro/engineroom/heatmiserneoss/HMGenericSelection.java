/*
 * Lets the user pick one engineer setting from a spinner and saves it through
 * HMStatics.roomDetails. The "type" intent extra selects, from three static tables keyed by the
 * same six strings, the string-array resource for the spinner, the instruction text, and the
 * current value as text. onCreate refreshes the current values, fills the spinner and preselects
 * the entry that matches the current value. Pressing save parses the chosen entry, calls the
 * setter for that type and closes the screen. A type missing from the tables makes the lookups
 * return null and onCreate fail.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.util.Hashtable;

public class HMGenericSelection extends Activity implements
		OnClickListener {
	ArrayAdapter<CharSequence> adapter;
	/**
	 * Maps each type key to its string-array resource; "frosttemp" and "cooltemp" share the same
	 * array.
	 */
	static Hashtable<String, Integer> content = new Hashtable<String, Integer>();
	/**
	 * Maps each type key to the string resource shown as the purpose text above the spinner.
	 */
	static Hashtable<String, Integer> contentInstructions = new Hashtable<String, Integer>();
	/**
	 * Holds the current value of each setting as text, which is compared with the spinner entries
	 * to find the one to preselect.
	 */
	static Hashtable<String, String> selectioninstructions = new Hashtable<String, String>();

	static {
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
		// These values are read once, when the class loads; onCreate overwrites all six keys
		// before any lookup uses them.
		selectioninstructions.put("opt",
				HMStatics.roomDetails.PREHEAT_TIME);
		selectioninstructions.put("switchdef", String.valueOf(HMStatics.roomDetails.engineerData.SWITCHING_DIFFERENTIAL));
		selectioninstructions.put("frosttemp",
				String.valueOf(HMStatics.roomDetails.engineerData.FROST_TEMPERATURE));
		selectioninstructions.put("outdelay", String.valueOf(HMStatics.roomDetails.OUTPUT_DELAY));
		selectioninstructions.put("updown", String.valueOf(HMStatics.roomDetails.engineerData.USER_LIMIT));
		selectioninstructions.put("cooltemp",
				String.valueOf(HMStatics.roomDetails.COOLING_TEMPERATURE_IN_WHOLE_DEGREES));
	}

	Button save;
	Button cancel;
	String value = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (HMUtils.isTabletDevice(this))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.mesh_genericselection);
		// Reloads the current values from roomDetails each time the screen opens, so the
		// preselection shows the present settings rather than those at class load.
		selectioninstructions.put("opt",
				String.valueOf(HMStatics.roomDetails.engineerData.MAX_PREHEAT));
		selectioninstructions.put("switchdef", String.valueOf(HMStatics.roomDetails.engineerData.SWITCHING_DIFFERENTIAL));
		selectioninstructions.put("frosttemp",
				String.valueOf(HMStatics.roomDetails.engineerData.FROST_TEMPERATURE));
		selectioninstructions.put("outdelay", String.valueOf(HMStatics.roomDetails.OUTPUT_DELAY));
		selectioninstructions.put("updown", String.valueOf(HMStatics.roomDetails.engineerData.USER_LIMIT));
		selectioninstructions.put("cooltemp",
				String.valueOf(HMStatics.roomDetails.COOLING_TEMPERATURE_IN_WHOLE_DEGREES));

		// The raw entries are kept beside the adapter so the loops below can compare text and find
		// the matching index.
		String[] myResArray = getResources().getStringArray(
				content.get(this.getIntent().getStringExtra("type")));

		adapter = ArrayAdapter.createFromResource(this,
				content.get(this.getIntent().getStringExtra("type")),
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) this.findViewById(R.id.spinTempForm))
				.setAdapter(adapter);
		// Show the instructions for this setting
		((TextView) this.findViewById(R.id.txtPurposeText)).setText(contentInstructions
				.get(this.getIntent().getStringExtra("type")));
		// Set the correct value in the spinner
		if (!this.getIntent().getStringExtra("type").equals("switchdef"))

			for (int i = 0; i < myResArray.length; i++) {
				// Plain types match by exact text, e.g. a current value "5" selects the entry "5";
				// if no entry matches, the spinner stays at index 0.
				if (selectioninstructions.get(
						this.getIntent().getStringExtra("type")).equals(
						myResArray[i])) {
					((Spinner) this.findViewById(R.id.spinTempForm))
							.setSelection(i);
					break;
				}
			}
		else {
			// Differential entries may hold decimals, so each is floored to a whole number before
			// comparing: with entries "0.5" and "1.0" and a current value of 1, they floor to "0"
			// and "1", and index 1 is selected.
			for (int i = 0; i < myResArray.length; i++) {
				if (selectioninstructions.get(
						this.getIntent().getStringExtra("type")).equals(
						String.valueOf((int) Math.floor(Float
								.valueOf(myResArray[i]))))) {
					((Spinner) this.findViewById(R.id.spinTempForm))
							.setSelection(i);
					break;
				}
			}
		}
		// Save is the only view given this listener here.
		save = (Button) this.findViewById(R.id.btnSave);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			if (this.getIntent().getStringExtra("type").equals("opt")) {
				// Integer.valueOf needs whole-number text, so the arrays for these types must not
				// hold decimals or this throws NumberFormatException.
				HMStatics.roomDetails.setPreHeat(Integer.valueOf((((Spinner) this
						.findViewById(R.id.spinTempForm)).getSelectedItem())
						.toString()), this);
				this.finish();
			} else if (this.getIntent().getStringExtra("type")
					.equals("switchdef")) {
				// The differential is floored in the same way as during preselection, so an entry
				// "1.5" is saved as 1.
				HMStatics.roomDetails.setDiff((int) Math.floor(Float
						.valueOf((((Spinner) this
								.findViewById(R.id.spinTempForm))
								.getSelectedItem()).toString())), this);
				this.finish();
			} else if (this.getIntent().getStringExtra("type")
					.equals("frosttemp")) {
				HMStatics.roomDetails.setFrost(Integer.valueOf((((Spinner) this
						.findViewById(R.id.spinTempForm)).getSelectedItem())
						.toString()), this);
				this.finish();
			} else if (this.getIntent().getStringExtra("type")
					.equals("outdelay")) {
				HMStatics.roomDetails.setOutputDelay(Integer
						.valueOf((((Spinner) this
								.findViewById(R.id.spinTempForm))
								.getSelectedItem()).toString()), this);
				this.finish();
			} else if (this.getIntent().getStringExtra("type")
					.equals("updown")) {
				HMStatics.roomDetails.setUserLimit(Integer
						.valueOf((((Spinner) this
								.findViewById(R.id.spinTempForm))
								.getSelectedItem()).toString()), this);
				this.finish();
			} else if (this.getIntent().getStringExtra("type")
					.equals("cooltemp")) {
				HMStatics.roomDetails.setCoolTemp(Integer
						.valueOf((((Spinner) this
								.findViewById(R.id.spinTempForm))
								.getSelectedItem()).toString()), this);
				this.finish();
			}
		} else {
			// Any other clicked view closes the screen without saving.
			this.finish();
		}
	}
}
