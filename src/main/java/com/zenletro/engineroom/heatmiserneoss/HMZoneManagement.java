/*
 * Menu for changing the set of zones. Adding a zone or a repeater copies the current device id
 * into HMStatics.deviceSetupID and opens HMPairingCountdown with inApp set; the repeater path also
 * adds isRepeater. Deleting opens HeatMiserActivity with the selection, zones and type 10 extras.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMZoneManagement extends Activity {
	Button addRepeater, addZone, deleteZone;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_managezones);

		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		addRepeater = (Button) findViewById(R.id.btnAddRepeater);
		addRepeater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The device id is copied into the shared setup field before the countdown screen
				// starts.
				HMStatics.deviceSetupID = HMStatics.device_id;
				Intent inte = new Intent(HMZoneManagement.this, HMPairingCountdown.class);
				inte.putExtra("inApp", true);
				inte.putExtra("isRepeater", true);
				startActivity(inte);
				finish();
			}
		});
		// The repeater button is hidden right after its listener is attached, so it cannot be
		// clicked on this screen.
		addRepeater.setVisibility(View.GONE);

		addZone = (Button) findViewById(R.id.btnNext);
		addZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HMStatics.deviceSetupID = HMStatics.device_id;
				Intent inte = new Intent(HMZoneManagement.this, HMPairingCountdown.class);
				inte.putExtra("inApp", true);
				startActivity(inte);
				finish();
			}
		});
		deleteZone = (Button) findViewById(R.id.btnCancelPair);
		deleteZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMZoneManagement.this, HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("zones", true);
				inte.putExtra("type", 10);
			// Unlike the add buttons, this one does not finish, so the management screen stays
			// beneath the new activity.
			startActivity(inte);
			}
		});
	}
}
