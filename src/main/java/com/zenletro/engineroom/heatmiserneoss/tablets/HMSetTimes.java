/*
 * A screen for editing one room's weekly heating schedule, held in
 * HMStatics.roomDetails.programArray as runs of three ints per slot: hour, minute and temperature.
 * Four period buttons pick which slot of each day is shown by setting the offset locationBack (0,
 * 3, 6 or 9). setupview reads each row's slot from the array, shows it and stores the hour, minute
 * and temperature index as view tags on the row. Tapping a row opens a 24-hour time picker seeded
 * from those tags and then a temperature picker; confirming writes the three values back into the
 * shared array. A neutral "Clear slot" button instead writes a cleared marker. Every click ends by
 * rerunning setupview, so the rows always show the array as it stands for the current offset.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMNumberPicker;

public class HMSetTimes extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * previous is the period button now shown as selected; each period click deselects it before
	 * selecting the new one, so exactly one button stays highlighted.
	 */
	Button wake, leave, returns, sleep, copy, previous;
	TextView txtMondayTemp, txtMondayTime, txtTuesdayTemp, txtTuesdayTime,
			txtWednesdayTemp, txtWednesdayTime, txtThursdayTemp,
			txtThursdayTime, txtFridayTemp, txtFridayTime, txtSaturdayTemp,
			txtSaturdayTime;
	Dialog diag;
	TextView txtSundayTemp;
	TextView txtSundayTime;
	/**
	 * Offset of the chosen period within each day's block of twelve entries: 0 for wake, 3 for
	 * leave, 6 for return and 9 for sleep. It is added to every index setupview reads.
	 */
	int locationBack = 0;
	/**
	 * Set while onTimeChanged moves the minute itself, so the change event that call raises is not
	 * snapped a second time.
	 */
	private boolean mIgnoreEvent = false;
	/**
	 * The same array object as the room's program array, not a copy, so the writes made by the Set
	 * and Clear slot buttons change the shared room details directly.
	 */
	int[] arrayTimes;
	/**
	 * Minute step the time picker is snapped to.
	 */
	private static final int TIME_PICKER_INTERVAL = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settimes);
		wake = (Button) findViewById(R.id.btnWake);
		leave = (Button) findViewById(R.id.btnLeave);
		returns = (Button) findViewById(R.id.btnReturn);
		sleep = (Button) findViewById(R.id.btnSleep);
		copy = (Button) findViewById(R.id.btnCopy);
		arrayTimes = HMStatics.roomDetails.programArray;
		// The connection type check below decides the final visibility, overriding this call.
		copy.setVisibility(View.VISIBLE);
		wake.setSelected(true);
		previous = wake;
		if (HMStatics.connectionType == 1)
			copy.setVisibility(View.VISIBLE);
		else
			copy.setVisibility(View.GONE);

		setupview();
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared copy buffer before another instance of HeatMiserActivity is
				// started with the selection flag, type 7, an empty zone list, and the room's type
				// and program mode.
				HMStatics.copyArray = null;
				Intent inte = new Intent(HMSetTimes.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type", 7);
				inte.putExtra("groupzones", new String[] {});
				inte.putExtra("typeMode", HMStatics.roomDetails.getType());
				inte.putExtra("progMode", HMStatics.roomDetails.PROGRAM_MODE);

				startActivity(inte);

			}
		});

	}

	/**
	 * Fills the day rows from arrayTimes at the current locationBack and tags each row with the
	 * values the time picker needs. It is called from onCreate and again at the end of every
	 * onClick, so it must tolerate running many times; each run rebuilds diag and sets the click
	 * listeners again.
	 */
	void setupview() {
		((ImageView) findViewById(R.id.txtHeaderTitle))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtRoomName)).setText("Set heating times");
		((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
		wake.setOnClickListener(this);
		leave.setOnClickListener(this);
		returns.setOnClickListener(this);
		sleep.setOnClickListener(this);

		txtMondayTemp = (TextView) findViewById(R.id.txtMondayTemp);
		txtMondayTime = (TextView) findViewById(R.id.txtMondayHour);
		txtTuesdayTemp = (TextView) findViewById(R.id.txtTuesdayTemp);
		txtTuesdayTime = (TextView) findViewById(R.id.txtTuesdayHours);
		txtWednesdayTemp = (TextView) findViewById(R.id.txtWednesdayTemp);
		txtWednesdayTime = (TextView) findViewById(R.id.txtWednesdayHours);
		txtThursdayTemp = (TextView) findViewById(R.id.txtThursdayTemp);
		txtThursdayTime = (TextView) findViewById(R.id.txtThursdayHours);
		txtFridayTemp = (TextView) findViewById(R.id.txtFridayTemp);
		txtFridayTime = (TextView) findViewById(R.id.txtFridayHours);
		txtSaturdayTemp = (TextView) findViewById(R.id.txtSaturdayTemp);
		txtSaturdayTime = (TextView) findViewById(R.id.txtSaturdayHours);
		txtSundayTemp = (TextView) findViewById(R.id.txtSundayTemp);
		txtSundayTime = (TextView) findViewById(R.id.txtSundayHours);
		// Builds the diag field with the time picker layout; the row click handler uses its own
		// local dialog instead.
		diag = new Dialog(this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.timepicker);

		// In 7day mode each day has its own block of twelve entries (four slots of three ints) in
		// the order Sunday, Monday through Saturday. The Sunday row reads block 0, Monday block 1
		// at +12, and so on to Saturday at +72. Otherwise only two rows are used: Weekdays reads
		// block 0 and Weekends reads block 1.
		if (HMStatics.roomDetails.PROGRAM_MODE.equalsIgnoreCase("7day")) {
			String minutes = "";
			String hours = "";

			// Pads a single digit to two characters, so a minute of 0 shows as "00" and 30 stays
			// "30"; hours below are padded the same way.
			if (String.valueOf(arrayTimes[locationBack + 1]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 1]);

			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 1]);

			}
			if (String.valueOf(arrayTimes[locationBack + 0]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 0]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 0]);

			}
			// The row carries its own hour, minute and temperature index as tags. For wake
			// (locationBack 0) the Sunday row gets temperature index 2, and the slot's hour sits
			// at 0.
			findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSeven).setTag(R.id.tempValues,
					locationBack + 2);

		
			// An hour of 24 marks a cleared slot, which is what Clear slot writes. The row shows
			// dashes, and its hour tag is set to "23" so the time picker opens at a valid hour
			// instead of 24.
			if (hours.equals("24")) {
				findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSundayTemp.setText("-- ");
			} else {
				txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 2]) + HMStatics.tempformat + " ");
			}
			txtSundayTime.setText(hours + ":" + minutes);

			// Monday's slot is twelve entries on, at hour +12, minute +13 and temperature +14.
			// With leave selected (locationBack 3), its temperature index is 17.
			if (String.valueOf(arrayTimes[locationBack + 13]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 13]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 13]);
			}
			if (String.valueOf(arrayTimes[locationBack + 12]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 12]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 12]);
			}

			findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowOne).setTag(R.id.tempValues,
					locationBack + 14);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtMondayTemp.setText("-- ");
			} else {
				txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 14]) + HMStatics.tempformat + " ");
			}

			txtMondayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 25]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 25]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 25]);
			}
			if (String.valueOf(arrayTimes[locationBack + 24]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 24]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 24]);
			}
			findViewById(R.id.tblRowTwo).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowTwo).setTag(R.id.tempValues,
					locationBack + 26);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowTwo).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtTuesdayTemp.setText("-- ");
			} else {
				txtTuesdayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 26]) + HMStatics.tempformat + " ");
			}

			txtTuesdayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 37]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 37]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 37]);
			}
			if (String.valueOf(arrayTimes[locationBack + 36]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 36]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 36]);
			}
			findViewById(R.id.tblRowThree).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowThree).setTag(R.id.tempValues,
					locationBack + 38);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowThree).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtWednesdayTemp.setText("-- ");
			} else {
				txtWednesdayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 38]) + HMStatics.tempformat + " ");
			}

			txtWednesdayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 49]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 49]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 49]);
			}

			if (String.valueOf(arrayTimes[locationBack + 48]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 48]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 48]);
			}
			findViewById(R.id.tblRowFour).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowFour).setTag(R.id.tempValues,
					locationBack + 50);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowFour).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtThursdayTemp.setText("-- ");
			} else {
				txtThursdayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 50]) + HMStatics.tempformat + " ");
			}

			txtThursdayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 61]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 61]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 61]);
			}

			if (String.valueOf(arrayTimes[locationBack + 60]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 60]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 60]);
			}

			findViewById(R.id.tblRowFive).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowFive).setTag(R.id.tempValues,
					locationBack + 62);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowFive).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtFridayTemp.setText("-- ");
			} else {
				txtFridayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 62]) + HMStatics.tempformat + " ");
			}

			txtFridayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 73]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 73]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 73]);
			}
			if (String.valueOf(arrayTimes[locationBack + 72]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 72]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 72]);
			}
			findViewById(R.id.tblRowSix).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSix).setTag(R.id.tempValues,
					locationBack + 74);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowSix).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSaturdayTemp.setText("-- ");
			} else {
				txtSaturdayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 74]) + HMStatics.tempformat + " ");
			}
			txtSaturdayTime.setText(hours + ":" + minutes);
			
		} else {
			
			// In the two-row layout only the first and seventh rows are kept and relabelled
			// Weekdays and Weekends. The hidden rows still get click listeners but carry no tags.
			findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			findViewById(R.id.tblRowSix).setVisibility(View.GONE);

			((TextView) findViewById(R.id.txtMonday)).setText("Weekdays");
			((TextView) findViewById(R.id.txtSunday)).setText("Weekends");
			
			String minutes = "";
			String hours = "";

			if (String.valueOf(arrayTimes[locationBack + 1]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 1]);

			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 1]);

			}
			if (String.valueOf(arrayTimes[locationBack + 0]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 0]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 0]);

			}
			// The Weekdays row here takes block 0, the block the Sunday row uses in 7day mode.
			findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowOne).setTag(R.id.tempValues,
					locationBack + 2);

		
			if (hours.equals("24")) {
				findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtMondayTemp.setText("-- ");
			} else {
				txtMondayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 2]) + HMStatics.tempformat + " ");
			}
			txtMondayTime.setText(hours + ":" + minutes);

			if (String.valueOf(arrayTimes[locationBack + 13]).length() > 1) {
				minutes = String.valueOf(arrayTimes[locationBack + 13]);
			} else {
				minutes = "0" + String.valueOf(arrayTimes[locationBack + 13]);
			}
			if (String.valueOf(arrayTimes[locationBack + 12]).length() > 1) {
				hours = String.valueOf(arrayTimes[locationBack + 12]);
			} else {
				hours = "0" + String.valueOf(arrayTimes[locationBack + 12]);
			}

			// The Weekends row takes block 1, so its temperature index is locationBack + 14.
			findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSeven).setTag(R.id.tempValues,
					locationBack + 14);
			if (hours.equals("24")) {
				findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSundayTemp.setText("-- ");
			} else {
				txtSundayTemp.setText(String.valueOf(arrayTimes[locationBack
						+ 14]) + HMStatics.tempformat + " ");
			}

			txtSundayTime.setText(hours + ":" + minutes);

		}

		// These listeners send every row tap to onClick, which finds the row by identity against
		// findViewById.
		findViewById(R.id.tblRowOne).setOnClickListener(this);
		findViewById(R.id.tblRowTwo).setOnClickListener(this);
		findViewById(R.id.tblRowThree).setOnClickListener(this);
		findViewById(R.id.tblRowFour).setOnClickListener(this);
		findViewById(R.id.tblRowFive).setOnClickListener(this);
		findViewById(R.id.tblRowSix).setOnClickListener(this);
		findViewById(R.id.tblRowSeven).setOnClickListener(this);
	}

	/**
	 * A period button only moves the selection and locationBack; any other view is treated as a
	 * day row and opens the time and temperature editors. In both cases setupview runs at the end
	 * to redraw the rows.
	 */
	@Override
	public void onClick(final View v) {
		if (v == wake) {
			previous.setSelected(false);
			wake.setSelected(true);
			previous = wake;
			locationBack = 0;
		} else if (v == leave) {
			previous.setSelected(false);
			leave.setSelected(true);
			previous = leave;
			locationBack = 3;
		} else if (v == returns) {
			previous.setSelected(false);
			returns.setSelected(true);
			previous = returns;
			locationBack = 6;
		} else if (v == sleep) {
			previous.setSelected(false);
			sleep.setSelected(true);
			previous = sleep;
			locationBack = 9;
		} else {
			
			// Opens a 24-hour time picker whose start hour and minute are parsed from the row's
			// string tags. The tags are always digits because setupview replaces a "24" hour with
			// "23".
			TimePickerDialog dg = new TimePickerDialog(HMSetTimes.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {


							// A fresh local dialog for the temperature picker, shadowing the diag
							// field; the Cancel and Set handlers below close this one.
							Dialog diag = new Dialog(HMSetTimes.this);
							diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
							diag.setContentView(R.layout.temppicker);

							int tag = 0;
							String minutes = "";

							if (String.valueOf(minute).length() > 1) {
								minutes = String.valueOf(minute);

							} else {
								minutes = "0" + String.valueOf(minute);

							}
							// The hour from the picker is already 0 to 23, so %02d pads it the way
							// setupview pads the stored values, for example 7 becomes "07".
							String hours = String.format("%02d", hourOfDay);

							// v is the tapped row captured from onClick. The matching row gets the
							// new time on screen and in its tags, and tag takes the row's
							// temperature index.
							if (v == findViewById(R.id.tblRowOne)) {
								txtMondayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowOne)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowOne).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowOne).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowTwo)) {
								txtTuesdayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowTwo)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowTwo).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowTwo).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowThree)) {
								txtWednesdayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowThree)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowThree).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowThree).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowFour)) {
								txtThursdayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowFour)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowFour).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowFour).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowFive)) {
								txtFridayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowFive)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowFive).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowFive).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowSix)) {
								txtSaturdayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowSix)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowSix).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowSix).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (v == findViewById(R.id.tblRowSeven)) {
								txtSundayTime.setText(hours + ":" + minutes);
								tag = (Integer) findViewById(R.id.tblRowSeven)
										.getTag(R.id.tempValues);
								findViewById(R.id.tblRowSeven).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowSeven).setTag(
										R.id.editPasswordConfirm, minutes);

							}

							// The picker starts at the slot's temperature, the row's stored index.
							int temp = arrayTimes[tag];
							 final HMNumberPicker picker = (HMNumberPicker) diag.findViewById(R.id.numberPicker1);

							// The picker range depends on HMStatics.tempValue: 5 to 35 when it is
							// 0, otherwise 41 to 95.
							if (HMStatics.tempValue == 0) {
								picker.setMaxValue(35); 
								picker.setMinValue(5);
							} else {
								picker.setMaxValue(95); 
								picker.setMinValue(41);
							}

							picker.setValue(temp);
							// Keeps the picker's inner text field from taking focus, so the value
							// is changed by scrolling rather than typed.
							picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

							diag.show();
							final String s = minutes;
							// The slot's hour is two entries before its temperature.
							final int tagcopy = tag - 2;

							((Button) diag.findViewById(R.id.btnCancel))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											diag.dismiss();

										}
									});

							((Button) diag.findViewById(R.id.btnSet))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View button) {
											// Only the tapped row's temperature label changes; the
											// array write that follows uses tagcopy, so it does
											// not depend on which branch matched.
											if (v == findViewById(R.id.tblRowOne)) {
												txtMondayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat
																+ " ");
											} else if (v == findViewById(R.id.tblRowTwo)) {
												txtTuesdayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											} else if (v == findViewById(R.id.tblRowThree)) {
												txtWednesdayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											} else if (v == findViewById(R.id.tblRowFour)) {
												txtThursdayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											} else if (v == findViewById(R.id.tblRowFive)) {
												txtFridayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											} else if (v == findViewById(R.id.tblRowSix)) {
												txtSaturdayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											} else if (v == findViewById(R.id.tblRowSeven)) {
												txtSundayTemp
														.setText(String
																.valueOf(picker
																		.getValue())
																+ HMStatics.tempformat + " ");
											}

											// Writes the slot's hour, minute and temperature at
											// tagcopy, tagcopy + 1 and tagcopy + 2. The byte casts
											// leave these values unchanged, since hours are at
											// most 23, minutes at most 59 and temperatures at most
											// 95, all within a byte's range.
											arrayTimes[tagcopy] = (byte) Integer
													.valueOf(hours)
													.intValue();
											arrayTimes[tagcopy + 1] = (byte) Integer
													.valueOf(s).intValue();
											arrayTimes[tagcopy + 2] = (byte) picker
													.getValue();

											int[] p = new int[] {
													arrayTimes[tagcopy
															- locationBack],
													arrayTimes[tagcopy + 1
															- locationBack],
													arrayTimes[tagcopy + 2
															- locationBack],
													arrayTimes[tagcopy + 3
															- locationBack],
													arrayTimes[tagcopy + 1 + 3
															- locationBack],
													arrayTimes[tagcopy + 2 + 3
															- locationBack],
													arrayTimes[tagcopy + 6
															- locationBack],
													arrayTimes[tagcopy + 1 + 6
															- locationBack],
													arrayTimes[tagcopy + 2 + 6
															- locationBack],
													arrayTimes[tagcopy + 9
															- locationBack],
													arrayTimes[tagcopy + 1 + 9
															- locationBack],
													arrayTimes[tagcopy + 2 + 9
															- locationBack] };
											// Only a Set closes the temperature dialog with a
											// write; Cancel closes it without touching the array,
											// though the row's time text and tags have already
											// changed.
											diag.dismiss();
										}
									});
						}

					}, Integer.valueOf((String) v.getTag(R.id.editName)),
					Integer.valueOf((String) v.getTag(R.id.editPasswordConfirm)),
					true) {

				// Snaps the minute picker to half-hour steps
				@Override
				public void onTimeChanged(TimePicker timePicker, int hourOfDay,
						int minute) {
					// Example with a 30 step: moving up from 0 to 1 gives floor 0, and since 1
					// equals floor + 1 the minute jumps to 30. Moving down from 30 to 29 gives
					// floor 0 and lands on 0. Moving up from 30 to 31 gives 60, which wraps to 0.
					// So each step moves by a whole half hour.
					if (!mIgnoreEvent) {

						if (minute % TIME_PICKER_INTERVAL != 0) {
							int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
							minute = minuteFloor
									+ (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
							if (minute == 60)
								minute = 0;

							// setCurrentMinute raises onTimeChanged again; the flag makes that
							// nested call do nothing instead of snapping again.
							mIgnoreEvent = true;
							timePicker.setCurrentMinute(minute);
							mIgnoreEvent = false;
						}
					}
				}
			};


			// Clears the tapped row's slot without asking for a time: it shows dashes and writes
			// the cleared marker into the array.
			dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot",
					new Dialog.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// A row's stored index is its slot's temperature, two entries after the
							// hour. Stays 2 if the view matches no row, in which case the writes
							// below land at the start of the array.
							int tagcopy = 2;
							if (v == findViewById(R.id.tblRowOne)) {
								txtMondayTemp.setText("--");
								txtMondayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowOne).getTag(R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowTwo)) {
								txtTuesdayTemp.setText("--");
								txtTuesdayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowTwo).getTag(R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowThree)) {
								txtWednesdayTemp.setText("--");
								txtWednesdayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowThree).getTag(
										R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowFour)) {
								txtThursdayTemp.setText("--");
								txtThursdayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowFour).getTag(R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowFive)) {
								txtFridayTemp.setText("--");
								txtFridayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowFive).getTag(R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowSix)) {
								txtSaturdayTemp.setText("--");
								txtSaturdayTime.setText("--:--");
								tagcopy = (Integer) findViewById(R.id.tblRowSix)
										.getTag(R.id.tempValues);
							} else if (v == findViewById(R.id.tblRowSeven)) {
								txtSundayTemp.setText("--");
								txtSundayTime.setText("--:--");
								tagcopy = (Integer) findViewById(
										R.id.tblRowSeven).getTag(
										R.id.tempValues);
							}

							// Moves from the temperature index back to the slot's hour, so the
							// three writes cover hour, minute and temperature in that order.
							tagcopy -= 2;
							// Hour 24 is the value setupview treats as a cleared slot. The minute
							// is set to 0 and the temperature to 15.
							arrayTimes[tagcopy] = (byte) Integer.valueOf(24)
									.intValue();
							arrayTimes[tagcopy + 1] = (byte) Integer.valueOf(0)
									.intValue();
							arrayTimes[tagcopy + 2] = (byte) Integer.valueOf(15)
									.intValue();

							int[] p = new int[] {
									arrayTimes[tagcopy - locationBack],
									arrayTimes[tagcopy + 1 - locationBack],
									arrayTimes[tagcopy + 2 - locationBack],
									arrayTimes[tagcopy + 3 - locationBack],
									arrayTimes[tagcopy + 1 + 3 - locationBack],
									arrayTimes[tagcopy + 2 + 3 - locationBack],
									arrayTimes[tagcopy + 6 - locationBack],
									arrayTimes[tagcopy + 1 + 6 - locationBack],
									arrayTimes[tagcopy + 2 + 6 - locationBack],
									arrayTimes[tagcopy + 9 - locationBack],
									arrayTimes[tagcopy + 1 + 9 - locationBack],
									arrayTimes[tagcopy + 2 + 9 - locationBack] };
							diag.dismiss();

						}
					});


			// The dialog is only shown here; setupview runs straight after, before the user picks
			// a time, so any later change reaches the rows through the handlers above.
			dg.show();

		

		}
		// Redraws every row from arrayTimes for the current locationBack. This is how a period
		// button click shows that period's times.
		setupview();
	}
}
