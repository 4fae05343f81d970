/*
 * Shows the menulist layout full-screen with no title bar and locks tablets to landscape; the
 * layout supplies everything else on this screen.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSettings extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		this.setContentView(R.layout.menulist);
	}
}
