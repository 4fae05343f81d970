/*
 * Shows the engineering settings of the room held in HMStatics.roomDetails. onCreate shows a
 * non-cancelable dialog and asks roomDetails for engineering data, passing this activity, and the
 * reply arrives in event(). event() stores parsed data on each non-repeater mesh device and swaps
 * roomDetails for the matching device. Tapping a row opens HMGenericSelection with the row's tag
 * as "type"; if the data has not arrived, that intent is held and started from event(). The three
 * toggles send their change at once through roomDetails.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMEngineerData;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMRoomSettings extends Activity implements View.OnClickListener, HMCommandResponse {

	/**
	 * Each row's tag string is passed on as the "type" extra that HMGenericSelection receives.
	 */
	TableRow rowOptimalStart, rowDifferential, rowFrostTemp, rowOutputDelay, rowUpDownlimit, rowCoolTemp;
	ToggleButton tglCool, tglFrost, tglOptStart;
	/**
	 * Holds the most recent row tapped before the data arrived; a later tap replaces it.
	 */
	Intent selectionIntent;
	HMLoadingDialog diag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_roomsettings);

		diag = new HMLoadingDialog(HMRoomSettings.this);
		// Non-cancelable, so the screen stays blocked until event() dismisses the dialog.
		diag.setCancelable(false);
		diag.show();
		
		HMStatics.roomDetails.getEngineeringData(this);

		rowOptimalStart = (TableRow) findViewById(R.id.tblRowOptimumStart);
		rowOptimalStart.setTag("opt");
		rowOptimalStart.setOnClickListener(this);

		rowDifferential = (TableRow) findViewById(R.id.tblRowDifferential);
		rowDifferential.setTag("switchdef");
		rowDifferential.setOnClickListener(this);

		rowFrostTemp = (TableRow) findViewById(R.id.tblRowFrostTemp);
		rowFrostTemp.setTag("frosttemp");
		rowFrostTemp.setOnClickListener(this);

		rowOutputDelay = (TableRow) findViewById(R.id.tblRowOutputDelay);
		rowOutputDelay.setTag("outdelay");
		rowOutputDelay.setOnClickListener(this);

		rowUpDownlimit = (TableRow) findViewById(R.id.tblRowLimit);
		rowUpDownlimit.setTag("updown");
		rowUpDownlimit.setOnClickListener(this);
		
		rowCoolTemp=(TableRow) findViewById(R.id.tblRowCoolTemp);
		rowCoolTemp.setTag("cooltemp");
		rowCoolTemp.setOnClickListener(this);

		tglFrost = (ToggleButton) findViewById(R.id.tglFrost);
		tglFrost.setTag("frostonoff");

		// The three toggles start from the values cached on roomDetails (AWAY, COOLING, PREHEAT),
		// not from fresh device data.
		if (HMStatics.roomDetails.AWAY) {
			tglFrost.setChecked(true);
		} else {
			tglFrost.setChecked(false);
		}
		
		// Optimum start is hidden for devices in NONPROGRAMMABLE mode.
		if(HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE")){
			rowOptimalStart.setVisibility(View.GONE);
		}
		
		tglCool = (ToggleButton) findViewById(R.id.tglCool);
		if (HMStatics.roomDetails.COOLING) {
			tglCool.setChecked(true);
		} else {
			tglCool.setChecked(false);
		}
		
		tglFrost.setOnClickListener(this);
		tglCool.setOnClickListener(this);
		tglOptStart = (ToggleButton) findViewById(R.id.tglOptStart);
		tglOptStart.setOnClickListener(this);
		
		
		if (HMStatics.roomDetails.PREHEAT) {
			tglOptStart.setChecked(true);
		} else {
			tglOptStart.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than these three toggles is one of the tagged rows.
		if (v != tglFrost && v != tglCool && v != tglOptStart) {
			Intent inte = new Intent(HMRoomSettings.this, HMGenericSelection.class);
			inte.putExtra("type", (String) v.getTag());
			if (HMStatics.roomDetails.engineerData == null) {
				Toast.makeText(HMRoomSettings.this, "Loading data please wait", Toast.LENGTH_LONG).show();
				selectionIntent = inte;
			} else {
				startActivity(inte);
			}
		} else if (v == tglFrost) {
			HMStatics.roomDetails.setFrostONOFF(tglFrost.isChecked(), HMRoomSettings.this);
		}else if(v == tglCool){
			HMStatics.roomDetails.enableCool(tglCool.isChecked(), HMRoomSettings.this);
		}else if(v == tglOptStart){
			if(tglOptStart.isChecked()){
				// Switching on sends the value 2 and switching off sends 0.
				HMStatics.roomDetails.setPreHeat(2, HMRoomSettings.this);
			}else{
				HMStatics.roomDetails.setPreHeat(0, HMRoomSettings.this);
			}
		}

	}

	@Override
	public void event(String eventResponse) {
		try {
			JSONObject finalResult = new JSONObject(new JSONTokener(eventResponse));

			Gson gson = new Gson();
			// Repeaters are skipped; each other device is looked up by name in the reply, and a
			// missing name throws JSONException.
			for (HMMeshInfo stats : HMUtils.meshStats.devices) {
				if (!stats.device.contains("repeater")) {
					// Brackets and slashes are stripped before Gson reads the text, so "({a})" or
					// "/{a}/" both become "{a}".
					String engineerInfo = finalResult.getString(stats.device).replace("(", "").replace("/", "").replace(")", "");
					stats.engineerData = gson.fromJson(engineerInfo, HMEngineerData.class);
					// roomDetails is replaced by the mesh entry itself, so the room now refers to
					// the object that carries the new engineerData.
					if (HMStatics.roomDetails.device.equals(stats.device)) {
						HMStatics.roomDetails = stats;
					}
				}
			}
			
			if (selectionIntent != null) {
				startActivity(selectionIntent);
			}
			diag.dismiss();
		} catch (JSONException e) {
			// Only JSONException is caught, so a device missing from the reply also lands here and
			// leaves selectionIntent unsent.
			diag.dismiss();
			e.printStackTrace();
		}
	}

}
