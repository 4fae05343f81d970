/*
 * Asks for the name of a new profile, then opens the times editor on a fresh schedule. Each tap
 * parses HMStatics.profileSetup into a new HMComfortRoot, stores it as roomDetails.timesArrayNew,
 * copies the program mode from the first mesh device and starts HMSetTimes_copy with the name.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMSetTimes_copy;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortRoot;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMProfileNew extends Activity implements View.OnClickListener {
	Button profileNext;
	EditText profileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mesh_newprofilename);
		profileNext = (Button) findViewById(R.id.btnNext);
		profileNext.setOnClickListener(this);
		profileName = (EditText) findViewById(R.id.editTextTime);

	}

	@Override
	public void onClick(View v) {
		Gson gson = new Gson();
		// The template is parsed anew on each tap, so changes made to a previous schedule object
		// are not carried into this one.
		HMComfortRoot root = gson.fromJson(HMStatics.profileSetup, HMComfortRoot.class);

		HMStatics.roomDetails.timesArrayNew = root;
		
		// Takes the mode from devices[0]; an empty device array throws here.
		HMStatics.roomDetails.PROGRAM_MODE = HMUtils.meshStats.devices[0].PROGRAM_MODE;

		
		Intent inte = new Intent(HMProfileNew.this, HMSetTimes_copy.class);
		// Removes single quotes, so "Bob's" becomes "Bobs", which keeps the quoted profile name in
		// later CLEAR_PROFILE and RUN_PROFILE commands intact.
		inte.putExtra("profilename", profileName.getText().toString().replace("'", ""));
		inte.putExtra("bypass", "bypass");
		startActivity(inte);
		finish();
	}

}
