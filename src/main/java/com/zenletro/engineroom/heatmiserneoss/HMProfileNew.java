/*
 * Asks for a new profile's name, then on Next seeds the shared room details with a starting
 * schedule parsed from HMStatics.profileSetup and the program mode of the first device, and opens
 * HMSetTimes_copy with that name.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortRoot;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMProfileNew extends Activity implements View.OnClickListener{
Button profileNext;
EditText profileName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_newprofilename);
        if(HMUtils.isTabletDevice(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        profileNext=(Button) findViewById(R.id.btnNext);
        profileNext.setOnClickListener(this);
        profileName=(EditText) findViewById(R.id.editTextTime);
    }
    @Override
	public void onClick(View v) {
    	Gson gson=new Gson();
    	// The starting schedule comes from JSON held in HMStatics.profileSetup.
    	HMComfortRoot root=gson.fromJson(HMStatics.profileSetup, HMComfortRoot.class);
    	HMStatics.roomDetails.timesArrayNew=root;
    	// Copies the program mode from the first device only; an empty device array would throw
    	// here.
    	HMStatics.roomDetails.PROGRAM_MODE=HMUtils.meshStats.devices[0].PROGRAM_MODE;
    	Intent inte=new Intent(this, HMSetTimes_copy.class);
    	// Single quotes are stripped from the name; the profile commands in this code wrap names
    	// in single quotes.
    	inte.putExtra("profilename", profileName.getText().toString().replace("'", ""));
    	inte.putExtra("bypass", "bypass");
    	startActivity(inte);
    	finish();
		
	}
}
