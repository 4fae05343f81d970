/*
 * Shows the offline notice screen without a title bar, and locks it to landscape when HMUtils
 * reports a tablet.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

/*
    Activity indicates whether the remote area or device is offline.
*/

public class HMOffline extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Android needs window features requested before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(HMUtils.isTabletDevice(this))
			this.setRequestedOrientation	(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		setContentView(R.layout.mesh_offline);
	}
}
