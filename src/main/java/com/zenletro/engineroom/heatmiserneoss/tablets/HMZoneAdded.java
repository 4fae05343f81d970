/*
 * Confirms that a zone or repeater was added, then closes itself after three seconds, returning to
 * zone pairing only when a zone was added.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;

public class HMZoneAdded extends Activity {
	TextView textZone;
	String zoneName = "Zone %s added to neoHub, please wait.";
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.mesh_zoneadded);
	    
	    textZone = (TextView)findViewById(R.id.txtZoneadded);
	    // getExtras() must not be null here. A missing zonename puts the word null into the
	    // message, and a repeater extra then replaces the text entirely.
	    textZone.setText(String.format(zoneName, getIntent().getExtras().getString("zonename")));
	    
	    if (getIntent().hasExtra("repeater")) {
			textZone.setText("Repeater added");
		} 
	    Handler handle = new Handler();
	    handle.postDelayed(r, 3000);
	}
	
	/**
	 * Runnable that goes back to zone pairing (unless a repeater was added) and closes the view
	 */
	Runnable r = new Runnable() {
		
		@Override
		public void run() {
			Intent inte = new Intent(HMZoneAdded.this,
					HMPairingNewZone.class);
		
			// inApp is passed on so the pairing screen is opened with the same flag this screen
			// received.
			if(getIntent().hasExtra("inApp")){
				inte.putExtra("inApp", true);
			}
			
			if (!getIntent().hasExtra("repeater")) {
				startActivity(inte);
			}
			
			finish();
			
		}
	};

}
