/*
 * Shows two toggles, one for automatic geo temperature control and one for confirmation, and keeps
 * them mutually exclusive. The choice is reported as the activity result: 100 for automatic, 200
 * for confirmation.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

public class HMGeoTemp extends Activity {
	ToggleButton tglAuto;
	ToggleButton tglConfirmation;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_geotempcontrol);
		tglAuto = (ToggleButton) this.findViewById(R.id.tglAuto);
		tglConfirmation = (ToggleButton) this.findViewById(R.id.tglConfirm);
		// The initial states are set before the listeners are attached, so no result is set until
		// the user changes a toggle; the extras must be present or this throws.
		if (getIntent().getExtras().getBoolean("auto"))
			tglAuto.setChecked(true);
		else {
			tglConfirmation.setChecked(true);
			tglAuto.setChecked(false);
		}
		tglAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Changing one toggle flips the other, and the other's callback sets the same
				// code: checking auto unchecks confirm, whose listener sets 100 again.
				if (isChecked) {
					tglConfirmation.setChecked(false);
					setResult(100);
				} else {
					tglConfirmation.setChecked(true);
					setResult(200);
				}
			}
		});

		tglConfirmation.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tglAuto.setChecked(false);
					setResult(200);
				} else {
					tglAuto.setChecked(true);
					setResult(100);
				}
			}
		});

	}
}
