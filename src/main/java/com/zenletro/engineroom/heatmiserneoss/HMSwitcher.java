/*
 * Picks the splash screen for the device type, either the tablet one from the tablets package or
 * the phone HMSplash. It starts that screen with FLAG_ACTIVITY_CLEAR_TOP and finishes itself
 * without setting a layout.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSwitcher extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (HMUtils.isTabletDevice(this)) {
			Intent inte = new Intent(this, com.zenletro.engineroom.heatmiserneoss.tablets.HMSplash.class);
			inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inte);
		} else {
			Intent inte = new Intent(this, HMSplash.class);
			inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inte);
		}
		finish();
	}
}
