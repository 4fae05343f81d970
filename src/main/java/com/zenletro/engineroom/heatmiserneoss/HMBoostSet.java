/*
 * Lets the user pick a boost duration in half-hour steps, starting from the selected room's
 * HOLD_TIME. When the user leaves with Back, it writes the value through roomDetails.setTimerTime
 * as whole minutes. The time field holds hours. hourChanged is set only by a plus or minus tap
 * that actually moved the value, so opening and closing the screen sends nothing.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMBoostSet extends Activity implements View.OnClickListener {
	TextView txtHours;
	ImageView imgPlusTime, imgMinusTime;
	Boolean hourChanged = false, tempChanged = false;
	/**
	 * Duration in hours; the plus and minus buttons move it in steps of 0.5.
	 */
	float time = 0;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Converts hours back to minutes: 2.5 hours gives 150.
		int totalMinutes = Math.round(60 * time);
		int hours = totalMinutes / 60;
		int minutes = totalMinutes - hours * 60;
		if (hourChanged) {
			// This runs after super.onBackPressed, so the activity is already finishing when the
			// timer is sent.
			HMStatics.roomDetails.setTimerTime(String.valueOf(totalMinutes), this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setboost);
		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setup();

	}

	public void setup() {
		txtHours = (TextView) findViewById(R.id.txtHours);
		imgPlusTime = (ImageView) findViewById(R.id.imgPlusTime);
		imgMinusTime = (ImageView) findViewById(R.id.imgMinusTime);

		imgMinusTime.setOnClickListener(this);
		imgPlusTime.setOnClickListener(this);
		// Placeholder shown when no room is selected.
		txtHours.setText(String.format("%.1f", +0.0) + " hr");
		if (HMStatics.roomDetails != null) {
			// HOLD_TIME is "hours:minutes"; shown in hours rounded to the nearest half hour
			time = (Integer.valueOf((HMStatics.roomDetails.HOLD_TIME.split(":"))[0]) * 60)
					+ Integer.valueOf((HMStatics.roomDetails.HOLD_TIME
							.split(":"))[1].trim());
			time = time / 60;
			// Example: 2:20 is 140 minutes, or 2.333 hours; doubled that is 4.667, which rounds to
			// 5 and halves to 2.5.
			time = (float) (Math.round(time * 2) / 2.0);
			txtHours.setText(String.format("%.1f", time) + " hr");
		}

	}

	@Override
	public void onClick(View v) {
		// Minus acts only above zero and plus only below 99.5, so a tap at either limit leaves
		// hourChanged untouched.
		if (v == imgMinusTime) {
			if (time > 0) {
				time -= 0.5;
				hourChanged = true;
			}
		} else if (v == imgPlusTime) {
			if (time < 99.5) {
				time += 0.5;
				hourChanged = true;
			}
		}
		// Keeps the floor at zero if the value ever falls below it.
		if (time < 0) {
			time = 0;

		}
		txtHours.setText(String.format("%.1f", time) + " hr");
	}
}
