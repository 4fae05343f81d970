/*
 * Lets the user pick a hot water boost length in half-hour steps and writes it to the shared
 * HMStatics.roomDetails before closing. The plus and minus images change temp, which counts hours,
 * and every click refreshes the label.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

public class HMWaterBoost extends Activity implements OnClickListener {

	ImageView imgMinusTemp, imgPlusTemp;
	float temp = 0;
	TextView txtTemp;
	Button setBoost, cancelBoost;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotwaterboost);
		setupview();
	}

	public void setupview() {
		txtTemp = (TextView) findViewById(R.id.txtTemp);
		imgPlusTemp = (ImageView) findViewById(R.id.imgPlusTemp);
		imgMinusTemp = (ImageView) findViewById(R.id.imgMinusTemp);
		imgPlusTemp.setOnClickListener(this);
		imgMinusTemp.setOnClickListener(this);

		setBoost = (Button) findViewById(R.id.btnRooms);
		cancelBoost = (Button) findViewById(R.id.btnCancelBoost);
		setBoost.setOnClickListener(this);
		cancelBoost.setOnClickListener(this);
		// temp always starts at 0, so the cancel button begins disabled, and no click here enables
		// it again.
		temp = 0;
		txtTemp.setText(String.format("%.1f", temp) + " hr");
		if(temp < 1){
			cancelBoost.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgMinusTemp) {
			// Minus only steps down while temp is above 0, so the value never goes negative.
			if (temp > 0) {
				temp -= 0.5f;
			}
		} else if (v == imgPlusTemp) {
			temp += 0.5f;
		} else if (v == setBoost) {
			// Hours are turned into whole minutes: 1.5 hr becomes 90 and 0.5 hr becomes 30.
			HMStatics.roomDetails.setHotWaterBoost(String.valueOf(Math.round(temp*60)));
			finish();
		} else if (v == cancelBoost) {
			HMStatics.roomDetails.setHotWaterBoost("0");
			HMStatics.roomDetails.ENABLE_BOILER = false;
			finish();
		}
		// This also runs for the set and cancel buttons, after finish has been requested.
		txtTemp.setText(String.format("%.1f", temp) + " hr");
	}

}
