/*
 * Offers three zone actions as buttons, each opening another screen with flags in the intent.
 * Adding a repeater or a zone copies HMStatics.device_id into HMStatics.deviceSetupID before
 * opening HMPairingNewZone with inApp set. The repeater path also sets isRepeater, and both paths
 * close this screen.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

public class HMZoneManagement extends Activity {
	Button addRepeater;
	Button deleteZone;
	Button addZone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_managezones);
		
		addRepeater = (Button) findViewById(R.id.btnAddRepeater);
		addRepeater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HMStatics.deviceSetupID = HMStatics.device_id;
				Intent inte = new Intent(HMZoneManagement.this,
						HMPairingNewZone.class);
				inte.putExtra("inApp", true);
				inte.putExtra("isRepeater", true);
				startActivity(inte);
				finish();
			}
		});

		addZone = (Button) findViewById(R.id.btnNext);
		addZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HMStatics.deviceSetupID = HMStatics.device_id;
				Intent inte = new Intent(HMZoneManagement.this,
						HMPairingNewZone.class);
				inte.putExtra("inApp", true);
				startActivity(inte);
				finish();
			}
		});

		deleteZone = (Button) findViewById(R.id.btnCancelPair);
		deleteZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other two buttons, this one leaves the screen open, so it stays
				// beneath HeatMiserActivity, which receives selection, zones and type 10.
				Intent inte = new Intent(HMZoneManagement.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("zones", true);
				inte.putExtra("type", 10);
				startActivity(inte);
			}
		});
	}
}
