/*
 * Drives a weekly heating schedule table on a room screen. For one selected period of the day, it
 * shows the start time and temperature in each day row, and lets the user edit or clear that entry
 * through a time dialog followed by a temperature dialog. Which rows appear depends on the room's
 * type and PROGRAM_MODE, read from the shared HMStatics.roomDetails. Its timesArrayNew.box day
 * objects hold each period as an array whose first element is an "H:MM" string and whose second is
 * a number. The period buttons set locationBack, setupView redraws the table from the day arrays
 * and copies hour, minute and temperature into row tags, and a row click reads those tags to seed
 * the time picker. Edits are written back into the same day arrays and, unless bypass is set,
 * followed by roomDetails.setTimes, while setupButtons must be called separately for the period
 * buttons to respond.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMConfortTimesDays;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMNumberPicker;
import com.zenletro.engineroom.heatmiserneoss.views.HMTimePicker;

/**
 * One listener serves both the four period buttons and the seven table rows; onClick tells them
 * apart by object identity.
 */
public class HMSetTimeController implements View.OnClickListener{

	/**
	 * Period buttons, looked up only in setupButtons; a click on each maps it to one locationBack
	 * value.
	 */
	Button wake;
	Button sleep;
	Button leave;
	Button returns;
	Button copy;
	/**
	 * The period button now shown as selected, so a click can deselect it before selecting the new
	 * one; null until setupButtons runs.
	 */
	Button previous;
	// Selected slot: 0 = wake, 3 = leave, 6 = return, 9 = sleep
	int locationBack = 0;
	
	/**
	 * Set only when the constructor reaches its last branch; in the other branches act, context,
	 * diag and the text views stay null, so setupButtons and setupView need a controller built
	 * through that branch.
	 */
	Activity act;
	Context context;
	/**
	 * Built in the constructor with the timepicker layout; the Clear slot handler dismisses this
	 * field, while onTimeSet shows a separate local dialog for the temperature.
	 */
	Dialog diag;
	
	/**
	 * Temperature and time cells of the seven day rows, written by setupView and directly by the
	 * edit handlers.
	 */
	TextView txtMondayTemp;
	TextView txtMondayTime;
	
	TextView txtTuesdayTemp;
	TextView txtTuesdayTime;
	
	TextView txtWednesdayTemp;
	TextView txtWednesdayTime;
	
	TextView txtThursdayTemp;
	TextView txtThursdayTime;
	
	TextView txtFridayTemp;
	TextView txtFridayTime;
	
	TextView txtSaturdayTemp;
	TextView txtSaturdayTime;
	
	TextView txtSundayTemp;
	TextView txtSundayTime;
	
	/**
	 * Minute step the pickers snap to; 60 is a multiple of it, so a snap that reaches 60 is
	 * wrapped to 0.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * Raised while the code itself moves the minute spinner, so the onTimeChanged call that move
     * causes does not run the snapping again.
     */
    private boolean mIgnoreEvent = false;
	
	public HMSetTimeController(Activity act, Context context)
	{
		// Types 0 and 1, and type 5 in NONPROGRAMMABLE mode, get no time table: the set-time
		// header, the period row and the table are all hidden and no fields are set.
		if((HMStatics.roomDetails.getType() == 0) || (HMStatics.roomDetails.getType() == 1) || 
				((HMStatics.roomDetails.getType() == 5) && HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE")))
		{
			act.findViewById(R.id.txtSetTime) .setVisibility(View.GONE);
			act.findViewById(R.id.linWakeLeave).setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).setVisibility(View.GONE);
		}
		else if (HMStatics.roomDetails.getType() == 5){
			act.findViewById(R.id.linTimeOptions) .setVisibility(View.GONE);
			act.findViewById(R.id.tblTimes).setVisibility(View.GONE);
		
		}
		else{
			this.act  = act;
			this.context = context;
			
			txtMondayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtMondayTemp);
			txtMondayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtMondayHour);
			
			txtTuesdayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtTuesdayTemp);
			txtTuesdayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtTuesdayHours);
			
			txtWednesdayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtWednesdayTemp);
			txtWednesdayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtWednesdayHours);
			
			txtThursdayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtThursdayTemp);
			txtThursdayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtThursdayHours);
			
			txtFridayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtFridayTemp);
			txtFridayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtFridayHours);
			
			txtSaturdayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSaturdayTemp);
			txtSaturdayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSaturdayHours);
			
			txtSundayTemp = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSundayTemp);
			txtSundayTime = (TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSundayHours);
			
			// One dialog per controller, with its title bar removed before the content is set.
			diag = new Dialog(this.context);
			diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
			diag.setContentView(R.layout.timepicker);
			
			// A row click reaches onClick, which treats any view that is not one of the four
			// period buttons as a row and opens the time picker for it.
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setOnClickListener(this);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setOnClickListener(this);
			
			// locationBack starts at 0, so the first drawing shows the wake period.
			setupView();
		
		}
	}
	
	/**
	 * Wires the four period buttons and marks wake as selected, matching the initial locationBack
	 * of 0; it reads act, so it can only follow a constructor run that reached the final branch.
	 */
	public void setupButtons()
	{
		wake = (Button)this.act.findViewById(R.id.btnWake);
		leave = (Button)this.act.findViewById(R.id.btnLeave);
		returns = (Button)this.act.findViewById(R.id.btnReturn);
		sleep = (Button)this.act.findViewById(R.id.btnSleep);
		
		wake.setSelected(true);
		leave.setSelected(false);
		returns.setSelected(false);
		sleep.setSelected(false);
		
		previous = wake;
		
		wake.setOnClickListener(this);
		leave.setOnClickListener(this);
		returns.setOnClickListener(this);
		sleep.setOnClickListener(this);
	}
	
	/**
	 * Redraws the visible rows for the period in locationBack from the shared day arrays. Each row
	 * gets three tags: editName holds the hour string, editPasswordConfirm the minute string and
	 * tempValues the temperature, and onClick later reads the first two to seed the time picker. A
	 * stored hour of "24" marks a cleared period: the row shows "--:--" and "-- ", and its hour
	 * tag becomes "23", so a "24:00" entry opens the picker at 23:00.
	 */
	public void setupView()
	{
		// In 7day mode (matched ignoring case) all seven rows are filled; row seven is Sunday and
		// rows one to six are Monday to Saturday.
		if(HMStatics.roomDetails.PROGRAM_MODE.equalsIgnoreCase("7day"))
		{
			Object[] slot = null;
			
			// A locationBack other than 0, 3, 6 or 9 leaves slot null, and the split below then
			// throws.
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			
			// A stored "7:05" splits into min "05" and hour "7"; the string needs a colon, or
			// index 1 is out of range.
			String min = ((String) slot[0]).split(":")[1];
			String hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, String.valueOf(((Number) slot[1]).intValue()));
	
			// Compared as text, so only the exact string "24" counts as a cleared period.
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
				
				txtSundayTemp.setText("-- ");
			}
			else
			{
				// intValue drops any fraction, so a stored 21.5 is shown as 21 followed by
				// tempformat and a space.
				txtSundayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtSundayTime.setText(hour + ":" + min);
				
			// Same steps for Monday, drawn into row one; the remaining days follow in row order.
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
							
				hour = "--";
				min = "--";
	
				txtMondayTemp.setText("-- ");
			}
			else
			{
				txtMondayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtMondayTime.setText(hour + ":" + min);
			
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.tuesday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.tuesday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.tuesday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.tuesday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtTuesdayTemp.setText("-- ");
			}
			else
			{
				txtTuesdayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtTuesdayTime.setText(hour + ":" + min);
			
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.wednesday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.wednesday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.wednesday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.wednesday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtWednesdayTemp.setText("-- ");
			}
			else
			{
				txtWednesdayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtWednesdayTime.setText(hour + ":" + min);
			
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.thursday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.thursday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.thursday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.thursday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtThursdayTemp.setText("-- ");
			}
			else
			{
				txtThursdayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtThursdayTime.setText(hour + ":" + min);
						
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.friday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.friday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.friday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.friday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtFridayTemp.setText("-- ");
			}
			else
			{
				txtFridayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtFridayTime.setText(hour + ":" + min);
			
	
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.saturday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.saturday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.saturday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.saturday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtSaturdayTemp.setText("-- ");
			}
			else
			{
				txtSaturdayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtSaturdayTime.setText(hour + ":" + min); 
		}
		else if(HMStatics.roomDetails.PROGRAM_MODE.equalsIgnoreCase("5DAY 2DAY"))
		{
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setVisibility(View.GONE);
			
			((TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtMonday)).setText("Weekdays");
			((TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSunday)).setText("Weekends");
			
			Object[] slot = null;
			
			// Weekdays are read from the Monday arrays only; the Tuesday to Friday arrays are not
			// read in this mode.
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.monday.sleep;
			
			String min = ((String) slot[0]).split(":")[1];
			String hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtMondayTemp.setText("-- ");
			}
			else
			{
				txtMondayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtMondayTime.setText(hour + ":" + min);
			
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			
			min = ((String) slot[0]).split(":")[1];
			hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtSundayTemp.setText("-- ");
			}
			else
			{
				txtSundayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtSundayTime.setText(hour + ":" + min);
		
		}
		else
		{
			// Any other mode keeps only row seven, relabelled All Days and backed by the Sunday
			// arrays.
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setVisibility(View.GONE);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setVisibility(View.GONE);
			
			((TextView)this.act.findViewById(R.id.tblTimes).findViewById(R.id.txtSunday)).setText("All Days");
			
			Object[] slot = null;
			
			if(locationBack == 0)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if(locationBack == 3)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if(locationBack == 6)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if(locationBack == 9)
				slot = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			
			String min = ((String) slot[0]).split(":")[1];
			String hour = ((String) slot[0]).split(":")[0];
			
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hour);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, min);
			this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, slot[1]);
	
			if(hour.equals("24"))
			{
				this.act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
						
				hour = "--";
				min = "--";
	
				txtSundayTemp.setText("-- ");
			}
			else
			{
				txtSundayTemp.setText("" + ((Number) slot[1]).intValue() + HMStatics.tempformat + " ");
			}
			
			txtSundayTime.setText(hour + ":" + min);	
		}
	}
	
	/**
	 * When true, edits still change the day arrays and the table but skip the roomDetails.setTimes
	 * call.
	 */
	boolean bypass = false;
	
	Boolean canceled = false;
	
	/**
	 * The minute and hourOfDay parameters of the picker callbacks below shadow these fields.
	 */
	int minute = 0;
	int hourOfDay = 0;
	
	/**
	 * A period button click swaps the selected state, stores its locationBack, and the trailing
	 * setupView redraws the table for that period. Any other view is taken to be a table row. A
	 * time picker opens at the hour and minute in that row's tags. Choosing a time opens a
	 * temperature picker, whose Set writes both values into that day's array for the current
	 * period, while the time picker's Clear slot button resets the entry instead.
	 */
	@Override
	public void onClick(View v) {
		
		// Identity comparison; before setupButtons runs the button fields are null, so every click
		// falls through to the row branch.
		if(v == this.wake)
		{
			previous.setSelected(false);
			this.wake.setSelected(true);
			previous = this.wake;
			
			// 0, 3, 6 and 9 are the only values that setupView and the edit handlers act on.
			locationBack = 0;
		}
		else if(v == this.leave)
		{
			previous.setSelected(false);
			this.leave.setSelected(true);
			previous = this.leave;
			
			locationBack = 3;
		}
		else if(v == this.returns)
		{
			previous.setSelected(false);
			this.returns.setSelected(true);
			previous = this.returns;
			
			locationBack = 6;
		}
		else if(v == this.sleep)
		{
			previous.setSelected(false);
			this.sleep.setSelected(true);
			previous = this.sleep;
			locationBack = 9;
		}
		else
		{
			// Final copy so the anonymous listeners can later tell which row opened the dialogs.
			final View localView = v;
			
			// The row tags supply the starting hour and minute and must hold numeric strings, as
			// setupView leaves them, or Integer.valueOf throws.
			HMTimePicker dg = new HMTimePicker(act,  new TimePickerDialog.OnTimeSetListener() {
                
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                        int minute) {
                	
                	// Starts as a fresh day object and is replaced by the clicked row's day object
                	// from the shared box.
                	HMConfortTimesDays tag; 
                	
                	// This local temperature dialog shadows the diag field.
                	final Dialog diag = new Dialog(act);
        			diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        			diag.setContentView(R.layout.temppicker);
                	
                	// Repeats the snap so the stored minute is a multiple of 5. Example: 7 gives
                	// floor 5 and, not being floor + 1, stays 5; 6 is floor + 1 and becomes 10; 56
                	// becomes 60 and wraps to 0 with no carry, so 14:56 is stored as 14:00.
                	if (minute % TIME_PICKER_INTERVAL != 0) {
                        int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                        minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                        if (minute == 60){
                        	minute = 0;
                        }
                        // Guards the setCurrentMinute call so the onTimeChanged override skips its
                        // own snapping.
                        mIgnoreEvent = true;
                        Log.v("CURRENT MINUTE", String.valueOf(minute));
                        view.setCurrentMinute(minute);
                        mIgnoreEvent = false;
                    } 
                	
                	
                    tag = new HMConfortTimesDays();
                	
                	// Pads single-digit minutes, so 5 becomes "05" and 0 becomes "00"; the hour is
                	// not padded, so 7:05 is stored as "7:05".
                	String min = (String.valueOf(minute).length() > 1 ? String.valueOf(minute) : (0 +  String.valueOf(minute)));
        			final String hour = String.valueOf(hourOfDay);
                	 
        			int temp = 0;
        			
        			// Rows are matched by identity against fresh lookups; the matching branch
        			// shows the new time and updates the row tags at once, before any temperature
        			// is chosen.
        			if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne))
        			{
                		txtMondayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.monday;
            			
           				act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editName, hour);
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, min);
                	}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo))
        			{
        				txtTuesdayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.tuesday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm, min);
        			}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree))
        			{
        				txtWednesdayTime.setText(hour + ":" + min); 
            			tag = HMStatics.roomDetails.timesArrayNew.box.wednesday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm, min);
        			}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour))
        			{
        				txtThursdayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.thursday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm, min);
        			}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive))
        			{
        				txtFridayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.friday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm, min);
        			}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix))
        			{
        				txtSaturdayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.saturday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm, min);
        			}
        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven))
        			{
        				txtSundayTime.setText(hour + ":" + min);
            			tag = HMStatics.roomDetails.timesArrayNew.box.sunday;
           				
            			act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hour);
                		act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, min);
        			}
        			
        			// Reads the current temperature of the selected slot from the day's array, so
        			// the picker opens at the stored value. Read as a Number: Gson gives Double, an
        			// edit here stores Integer.
        			if(locationBack == 0)
        				temp = ((Number) tag.wake[1]).intValue();
        			else if(locationBack == 3)
        				temp = ((Number) tag.leave[1]).intValue();
        			else if(locationBack == 6)
        				temp = ((Number) tag.returns[1]).intValue();
        			else if(locationBack == 9)
        				temp = ((Number) tag.sleep[1]).intValue();
        			

					// The number picker comes from the local temperature dialog's layout, not from
					// the table.
					final HMNumberPicker picker = (HMNumberPicker) diag.findViewById(R.id.numberPicker1);
					
					// HMStatics.tempValue picks the range: 0 gives 5 to 35, any other value 41 to
					// 95.
					if(HMStatics.tempValue == 0)
					{
						picker.setMaxValue(35);
	        			picker.setMinValue(5);
					}
					else
					{
						picker.setMaxValue(95);
	        			picker.setMinValue(41);
	        			
					}
					
					picker.setValue(temp);
					// Keeps focus off the picker's child views, so the number is changed by
					// scrolling rather than typed.
					picker.setDescendantFocusability(HMNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        		 
        			// Final copies for the Set listener; tagcopy is the same day object as tag, so
        			// writes through it change the shared box directly.
        			final HMConfortTimesDays tagcopy = tag;
        			final String s = min;
					
					diag.show();
															

					((Button) diag.findViewById(R.id.btnCancel)).setOnClickListener(
							new View.OnClickListener() {
	
								@Override
								public void onClick(View button) {
									// Cancel writes nothing to the day arrays; the time text and
									// row tags set before this dialog opened keep the new time
									// until setupView next redraws the table.
									diag.dismiss();
								}
							});
				    
					((Button) diag.findViewById(R.id.btnSet)).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									// Shows the chosen temperature in the clicked row, in the same
									// form setupView uses.
									if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne))
					    			{
					    				txtMondayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					    	  		}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo))
					    			{
					    				txtTuesdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					           		}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree))
					    			{
					    				txtWednesdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					     			}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour))
					    			{
					    				txtThursdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					      			}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive))
					    			{
					    				txtFridayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					     			}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix))
					    			{
					    				txtSaturdayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					             	}
					    			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven))
					    			{
					    				txtSundayTemp.setText(String.valueOf(picker.getValue()) + HMStatics.tempformat + " ");
					    			}
					    			
					    			// locationBack is read when Set is pressed. Example: wake at
					    			// hour "7", minute "05" and value 21 becomes ["7:05", 21],
					    			// with the value boxed as Integer.
					    			if(locationBack == 0)
					        		{
					        			tagcopy.wake[0] = hour + ":" + s;
					        			tagcopy.wake[1] = picker.getValue();
					            	}
					        		else if(locationBack == 3)
					        		{
					        			tagcopy.leave[0] = hour + ":" + s;
					        			tagcopy.leave[1] = picker.getValue();
					        		}
					        		else if(locationBack == 6)
					        		{
					        			tagcopy.returns[0] = hour + ":" + s;
					        			tagcopy.returns[1] = picker.getValue();
					        		}
					        		else if(locationBack == 9)
					        		{
					        			tagcopy.sleep[0] = hour + ":" + s;
					        			tagcopy.sleep[1] = picker.getValue();
					        		}
					        		
					        		// setTimes is handed the activity and is skipped when bypass
					        		// is true; the day array has already changed either way.
					        		if(!bypass)
					            		HMStatics.roomDetails.setTimes(act);
				            	
					            	// Closes the temperature dialog only after the arrays are
					            	// written and setTimes has returned.
					            	diag.dismiss();
								}
							});
				    
				    
	            }
                
        },Integer.valueOf((String) (v.getTag(R.id.editName))), Integer.valueOf((String) (v.getTag(R.id.editPasswordConfirm))), true)
    	{
        	
            // Snaps the minute spinner to TIME_PICKER_INTERVAL steps
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                
            	// Skips calls caused by its own setCurrentMinute below. Example: scrolling up from
            	// 10 gives 11, which is floor + 1 and jumps to 15; scrolling down from 10 gives 9,
            	// which snaps to floor 5.
            	if (!mIgnoreEvent) {
                    if (minute % TIME_PICKER_INTERVAL != 0) {
                        int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                        minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                        // Scrolling up from 55 gives 56, which becomes 60 and is wrapped to 0
                        // without changing the hour.
                        if (minute == 60){
                        	minute = 0;
                        }
                        mIgnoreEvent = true;
                        Log.v("CURRENT MINUTE", String.valueOf(minute));
                        view.setCurrentMinute(minute);
                        mIgnoreEvent = false;
                    }
                }
            }
        	
        	};
                                			
            	// Neutral button: writes the cleared marker into the current period of the clicked
            	// row's day without opening the temperature dialog.
            	dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot", new DialogInterface.OnClickListener() {
                	@Override
    	        	public void onClick(DialogInterface dialog, int which) {
          				
	  					HMConfortTimesDays tag = null;
	  					
	  					// Dashes are shown at once; a later setupView draws the same row as
	  					// "--:--" and "-- " from the 24:00 marker.
	  					if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowOne))
	        			{
	        				txtMondayTemp.setText("--");
	            			txtMondayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.monday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowTwo))
	        			{
	        				txtTuesdayTemp.setText("--");
	        				txtTuesdayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.tuesday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowThree))
	        			{
	        				txtWednesdayTemp.setText("--");
	        				txtWednesdayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.wednesday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFour))
	        			{
	        				txtThursdayTemp.setText("--");
	        				txtThursdayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.thursday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowFive))
	        			{
	        				txtFridayTemp.setText("--");
	        				txtFridayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.friday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSix))
	        			{
	        				txtSaturdayTemp.setText("--");
	        				txtSaturdayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.saturday;
	            		}
	        			else if(localView == act.findViewById(R.id.tblTimes).findViewById(R.id.tblRowSeven))
	        			{
	        				txtSundayTemp.setText("--");
	        				txtSundayTime.setText("--:--");
	            			tag = HMStatics.roomDetails.timesArrayNew.box.sunday;
	            		}
  	        	
	  					// A cleared slot is stored as 24:00
	  					if(locationBack == 0)
		        		{
		        			tag.wake[0] = "24:00";
		        			// 15 is stored with the marker; setupView shows "-- " in its place
		        			// while the hour is 24.
		        			tag.wake[1] = 15;
	        			}
		           		else if(locationBack == 3)
		           		{
		           			tag.leave[0] = "24:00";
			        		tag.leave[1] = 15;
					    }
		        		else if(locationBack == 6)
		        		{
		        			tag.returns[0] = "24:00";
		        			tag.returns[1] = 15;
		           		}
	        			else if(locationBack == 9)
		        		{
		        			tag.sleep[0] = "24:00";
		        			tag.sleep[1] = 15;
			        	}
		        		
			        	// As with Set, bypass only skips setTimes; the arrays are already cleared.
			        	if(!bypass)
			    			HMStatics.roomDetails.setTimes(act);
				        	
			        	 // diag here is the constructor's field, not the temperature dialog from
			        	 // onTimeSet.
			        	 diag.dismiss();
        			}
            	});
        	        	
            	// The dialog's listeners run on later user actions, so the setupView below runs
            	// before any time is chosen; each edit updates its own row text.
            	dg.show();
		}
		// Runs after every click and redraws the table for the current locationBack; after a
		// period button click, this is what switches the table to the new period.
		setupView();
	
	}
}
