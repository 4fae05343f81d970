/*
 * Shows the engineering settings of the room held in HMStatics.roomDetails. onCreate shows a
 * loading dialog the user cannot cancel and asks roomDetails for engineering data, passing this
 * activity as the HMCommandResponse handler. event parses the reply into roomDetails.engineerData,
 * closes the dialog and starts any selection screen the user tapped while loading. The three
 * toggles send frost, cooling and preheat commands straight away; every other clickable row opens
 * HMGenericSelection with the row's tag as its "type" extra.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMEngineerData;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMRoomSettings extends Activity implements View.OnClickListener, HMCommandResponse{
	ToggleButton tglFrost,tglOptStart,tglCool;
	TableRow rowOptimalStart,rowCoolTemp,rowPreHeat,rowDifferential,rowFrostTemp,rowOutputDelay,rowUpDownlimit;
	HMLoadingDialog diag;
	/**
	 * Holds the intent of a row tapped before the data arrived; event starts it once engineerData
	 * is set.
	 */
	Intent selectionIntent;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_roomsettings);
        if(HMUtils.isTabletDevice(this))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
        diag=new HMLoadingDialog(this);
        // Not cancelable, so the screen stays covered until event closes the dialog.
        diag.setCancelable(false);
		diag.show();
        HMStatics.roomDetails.getEngineeringData(this);
    	rowOptimalStart=(TableRow) findViewById(R.id.tblRowOptimumStart);
    	 // Each row's tag string is passed on as the selection type, so changing a tag changes
    	 // which setting HMGenericSelection edits.
    	 rowOptimalStart.setTag("opt");
    	rowOptimalStart.setOnClickListener(this);
    	
    	rowDifferential=(TableRow) findViewById(R.id.tblRowDifferential);
    	rowDifferential.setTag("switchdef");
    	rowDifferential.setOnClickListener(this);
    	
    	rowFrostTemp=(TableRow) findViewById(R.id.tblRowFrostTemp);
    	rowFrostTemp.setTag("frosttemp");
    	rowFrostTemp.setOnClickListener(this);
    	
    	rowOutputDelay=(TableRow) findViewById(R.id.tblRowOutputDelay);
    	rowOutputDelay.setTag("outdelay");
    	rowOutputDelay.setOnClickListener(this);
    	
    	rowUpDownlimit=(TableRow) findViewById(R.id.tblRowLimit);
    	rowUpDownlimit.setTag("updown");
    	rowUpDownlimit.setOnClickListener(this);
		
    	rowCoolTemp=(TableRow) findViewById(R.id.tblRowCoolTemp);
    	rowCoolTemp.setTag("cooltemp");
    	rowCoolTemp.setOnClickListener(this);
    	
    	
    	
    	
    	tglFrost=(ToggleButton) findViewById(R.id.tglFrost);
    	// This tag is not used for routing, because onClick recognises the toggles by reference.
    	tglFrost.setTag("frostonoff");
    	if(HMStatics.roomDetails.AWAY)
    	{
    		tglFrost.setChecked(true);
    	}else
    	{
    		tglFrost.setChecked(false);
    	}
    	// On a non-programmable device the optimum start row is hidden.
    	if(HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE"))
    	{
    		this.rowOptimalStart.setVisibility(View.GONE);
    	}
    	
    	tglCool=(ToggleButton) findViewById(R.id.tglCool);
    	if(HMStatics.roomDetails.COOLING)
    	{
    		tglCool.setChecked(true);
    	}else
    	{
    		tglCool.setChecked(false);
    	}
    	
    	
    	
    	tglFrost.setOnClickListener(this);
    	tglCool.setOnClickListener(this);
    	tglOptStart=(ToggleButton) findViewById(R.id.tglOptStart);
    	tglOptStart.setOnClickListener(this);
    	
    	if(HMStatics.roomDetails.PREHEAT)
    	{
    		tglOptStart.setChecked(true);
    	}else
    	{
    		tglOptStart.setChecked(false);
    	}
    }
	@Override
	public void onClick(View v) {
		// The frost, cooling and optimum-start toggles send their command; any other view is one
		// of the tagged rows.
		if(v==tglFrost||v==tglCool||v==tglOptStart)
		{
			if(v==tglFrost)
			{
				
				HMStatics.roomDetails.setFrostONOFF(tglFrost.isChecked(),this);
			}else if(v==tglCool)
			{
				HMStatics.roomDetails.enableCool(tglCool.isChecked(), this);
			}else if(v==tglOptStart)
			{
				// A checked toggle sends preheat 2 and an unchecked one sends 0; its starting
				// state comes from roomDetails.PREHEAT.
				if(tglOptStart.isChecked())
				{
					HMStatics.roomDetails.setPreHeat(2,this);
				}else
				{
					HMStatics.roomDetails.setPreHeat(0,this);
				}
			}
		}else
		{
		Intent inte=new Intent(this, HMGenericSelection.class);
		inte.putExtra("type",(String) v.getTag());
		// A null engineerData means the reply has not arrived; the intent is parked, and only the
		// last row tapped is kept.
		if(HMStatics.roomDetails.engineerData==null)
		{
		Toast.makeText(this, "Loading data please wait", Toast.LENGTH_LONG).show();
		selectionIntent=inte;
		}else
		{
		startActivity(inte);
		}
		}
	}
	@Override
	public void event(String eventResponse) {
		JSONObject finalResult;
		try {
			finalResult = new JSONObject(new JSONTokener(eventResponse));
				// Only the first key of the reply object is read.
				String key = finalResult.keys().next();
				String result=finalResult.getString(key);
				Gson gson=new Gson();
				// Parentheses and slashes are removed from the text before Gson parses it.
				result=result.replace("(", "");
				result=result.replace("/", "");
				result=result.replace(")", "");
				HMStatics.roomDetails.engineerData=gson.fromJson(result, HMEngineerData.class);
				for(HMMeshInfo mesh:HMUtils.meshStats.devices)
				{
					if(mesh.deviceid==HMStatics.roomDetails.deviceid)
					{
						mesh=HMStatics.roomDetails;
					}
				}
				if(selectionIntent!=null)
				{
					startActivity(selectionIntent);
				}
				// Closing the dialog is wrapped in its own try, so a failure there is ignored.
				try{
					if(diag.isShowing())
					{
						diag.cancel();
					}
				}catch(Exception e)
				{
					
				}
		} catch (JSONException e) {
			// On unparsable JSON the dialog is dismissed and any parked selection is not started.
			diag.dismiss();
			e.printStackTrace();
		}
			
	}
}
