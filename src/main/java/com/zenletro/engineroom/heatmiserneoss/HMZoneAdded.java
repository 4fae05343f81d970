/*
 * Shows a zone-added or repeater-added message for three seconds, then closes. After a zone it
 * opens HMPairingNewZone and passes on the inApp flag; after a repeater it opens nothing.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMZoneAdded extends Activity {
	TextView textZone;
	String zoneName = "Zone %s added to neoHub, please wait.";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_zoneadded);

		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		textZone = (TextView) findViewById(R.id.txtZoneadded);
		// For a repeater the label text is replaced here, and the same extra later stops the next
		// pairing screen from opening.
		if (getIntent().hasExtra("repeater")) {
			textZone.setText("Repeater added");
		}

		Handler handle = new Handler();
		handle.postDelayed(r, 3000);
	}

	Runnable r = new Runnable() {

		@Override
		public void run() {
			Intent inte = new Intent(HMZoneAdded.this, HMPairingNewZone.class);
			// inApp is passed on only if the launching intent carried it, so the next screen stays
			// in the same flow.
			if (getIntent().hasExtra("inApp")) {
				inte.putExtra("inApp", true);
			}
			if (!getIntent().hasExtra("repeater")) {
				startActivity(inte);
			}
			finish();

		}
	};
}
