/*
 * Lets the user view and edit a room's weekly comfort schedule. Each day holds four slots (wake,
 * leave, return, sleep), and each slot is an "HH:MM" time string plus a temperature, stored in the
 * shared HMStatics.roomDetails.timesArrayNew.box. The slot buttons set locationBack, and setupview
 * redraws the day rows for that slot according to the room's program mode. Tapping a row opens a
 * five-minute-step time picker and then a temperature picker; Set or Clear slot writes into the
 * shared box and calls roomDetails.setTimes unless bypass is on. The event callback replaces the
 * box with the parsed reply and redraws; in bypass mode the box is only handed on by Save & Exit.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortRoot;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortTimes;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMConfortTimesDays;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMNumberPicker;
import com.zenletro.engineroom.heatmiserneoss.views.HMTimePicker;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HMSetTimes_copy extends Activity implements OnClickListener,
		HMCommandResponse {

	/**
	 * Minute step that onTimeChanged snaps to: with 5 the picker settles on 00, 05, 10 … 55.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;
	Button copy;
	Button wake, leave, returns, sleep;
	Button save;
	int[] arrayTimes;
	/**
	 * Day labels: the time label shows "HH:MM" or "--:--", and the temperature label shows the
	 * value followed by HMStatics.tempformat, or dashes for an empty slot.
	 */
	TextView txtMondayTime, txtTuesdayTemp, txtTuesdayTime, txtWednesdayTemp,
			txtWednesdayTime, txtThursdayTemp, txtThursdayTime, txtFridayTemp,
			txtFridayTime, txtSaturdayTemp, txtSaturdayTime, txtSundayTemp,
			txtSundayTime, txtMondayTemp;
	/**
	 * Slot button currently highlighted, kept so onClick can clear its highlight when another slot
	 * is picked.
	 */
	Button previous;
	/**
	 * Selected slot: 0 wake, 3 leave, 6 return, 9 sleep. The setupview lookups and the dialog
	 * writes handle only these four values, so onClick must set only one of them.
	 */
	int locationBack = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; Android rejects the request
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settimes);

		wake = (Button) findViewById(R.id.btnWake);
		leave = (Button) findViewById(R.id.btnLeave);
		returns = (Button) findViewById(R.id.btnReturn);
		sleep = (Button) findViewById(R.id.btnSleep);
		copy = (Button) findViewById(R.id.btnCopy);
		arrayTimes = HMStatics.roomDetails.programArray;

		copy.setVisibility(View.VISIBLE);
		// Wake starts selected to match locationBack's initial 0, so the first draw shows the wake
		// slot.
		wake.setSelected(true);
		previous = wake;

		// Copy is shown only for connection type 1 when no profile is being edited; this always
		// overrides the VISIBLE set a few lines above.
		if (HMStatics.connectionType == 1
				&& !getIntent().hasExtra("profilename"))
			copy.setVisibility(View.VISIBLE);
		else
			copy.setVisibility(View.GONE);

		// Bypass (profile) mode: slot edits stay in the in-memory box, and only Save & Exit passes
		// them on.
		if (getIntent().hasExtra("bypass")) {
			bypass = true;
			findViewById(R.id.btnSaveExit).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnSaveExit))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Gson gs = new Gson();

							// Serializes the whole edited week and swaps every double quote for a
							// single quote, e.g. {"a":1} becomes {'a':1}, before passing it as the
							// times extra.
							String command = gs
									.toJson(HMStatics.roomDetails.timesArrayNew.box);
							command = command.replace('"', '\'');

							Intent inte = new Intent(HMSetTimes_copy.this,
									HeatMiserActivity.class);
							inte.putExtra("selection", true);
							inte.putExtra("profiles", true);

							// Assumes the bypass caller also supplied profilename and
							// profilezones; getExtras is non-null here because hasExtra succeeded.
							inte.putExtra(
									"groupname",
									getIntent().getExtras().getString(
											"profilename"));
							inte.putExtra("groupzones", getIntent().getExtras()
									.getStringArray("profilezones"));
							inte.putExtra("times", command);
							inte.putExtra("type", 7);
							startActivityForResult(inte, 1);
							// Finishing here means this screen is not returned to after
							// HeatMiserActivity.
							finish();
						}
					});
			setupview();
		} else {
			setupview();
		}

		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores a reference to the same box object, not a copy, so later edits to the box
				// also appear through copyArray until the box is replaced.
				HMStatics.copyArray = HMStatics.roomDetails.timesArrayNew.box;
				Intent inte = new Intent(HMSetTimes_copy.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type", 7);
				inte.putExtra("groupzones", new String[] {});
				// Hands the room type and program mode to the selection screen along with the copy
				// request (type 7).
				inte.putExtra("typeMode", HMStatics.roomDetails.getType());
				inte.putExtra("progMode", HMStatics.roomDetails.PROGRAM_MODE);
				startActivity(inte);
			}
		});
	}

	/**
	 * Replaced with a new Dialog using the timepicker layout each time setupview runs; the Clear
	 * slot handler dismisses whichever instance is current.
	 */
	Dialog diag;

	/**
	 * Redraws the visible day rows for the selected slot from the shared box and tags each row
	 * with its hour and minute strings, which onClick reads to seed the time picker. Runs from
	 * onCreate, after every onClick and after each event reply, and rebinds listeners and rebuilds
	 * diag on each run.
	 */
	void setupview() {
		((ImageView) findViewById(R.id.txtHeaderTitle))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtRoomName)).setText("Comfort Levels");
		((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
		String minutes, hours;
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

		diag = new Dialog(HMSetTimes_copy.this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.timepicker);

		// A slot time of "24:xx" marks an empty slot
		if (HMStatics.roomDetails.PROGRAM_MODE.equalsIgnoreCase("7day")) {
			// 7day mode: all seven rows are shown, and each row reads and writes only its own
			// day's array.
			Object[] values = null;

			// Picks the selected slot's pair, where [0] is the time string and [1] is the
			// temperature as a Number.
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			// Splits on ':', e.g. "08:30" gives hours "08" and minutes "30"; a time string without
			// ':' would throw here.
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			// Row tags keyed by these ids hold the hour and minute strings that onClick parses to
			// open the time picker.
			findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSeven).setTag(R.id.tempValues,
					String.valueOf(((Number) values[1]).intValue()));

			// Empty slot "24:00": the hour tag becomes "23" while minutes stay "00", so the picker
			// opens at 23:00 and the row shows "--:--" and "-- ".
			if (hours.equals("24")) {
				findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSundayTemp.setText("-- ");
			} else
				txtSundayTemp.setText("" + ((Number) values[1]).intValue()
						+ HMStatics.tempformat + " ");

			txtSundayTime.setText(hours + ":" + minutes);
			
			
			// The Monday through Saturday blocks repeat the Sunday steps, each on its own row and
			// labels.
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowOne).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtMondayTemp.setText("-- ");
			} else
				txtMondayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtMondayTime.setText(hours + ":" + minutes);
			
			
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.tuesday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.tuesday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.tuesday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.tuesday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowTwo).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowTwo).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowTwo).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtTuesdayTemp.setText("-- ");
			} else
				txtTuesdayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtTuesdayTime.setText(hours + ":" + minutes);

			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.wednesday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.wednesday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.wednesday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.wednesday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowThree).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowThree).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowThree).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtWednesdayTemp.setText("-- ");
			} else
				txtWednesdayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtWednesdayTime.setText(hours + ":" + minutes);
			
			
			
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.thursday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.thursday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.thursday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.thursday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowFour).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowFour).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowFour).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtThursdayTemp.setText("-- ");
			} else
				txtThursdayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtThursdayTime.setText(hours + ":" + minutes);
			
			
			
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.friday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.friday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.friday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.friday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowFive).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowFive).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowFive).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtFridayTemp.setText("-- ");
			} else
				txtFridayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtFridayTime.setText(hours + ":" + minutes);
			
			
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.saturday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.saturday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.saturday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.saturday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowSix).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSix).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowSix).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSaturdayTemp.setText("-- ");
			} else
				txtSaturdayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			
			txtSaturdayTime.setText(hours + ":" + minutes);
			
			
			
		} else if (HMStatics.roomDetails.PROGRAM_MODE
				.equalsIgnoreCase("5DAY 2DAY")) {
			// 5DAY 2DAY mode keeps only two rows: the first, relabelled Weekdays, is backed by
			// Monday's array, and the last, relabelled Weekends, by Sunday's. Other days' arrays
			// are not touched here.
			findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			findViewById(R.id.tblRowSix).setVisibility(View.GONE);

			((TextView) findViewById(R.id.txtMonday)).setText("Weekdays");
			((TextView) findViewById(R.id.txtSunday)).setText("Weekends");

			Object[] values = null;

			// The Weekdays row reads only the monday array.
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.monday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowOne).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtMondayTemp.setText("-- ");
			} else
				txtMondayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtMondayTime.setText(hours + ":" + minutes);
			
			
			// The Weekends row reads only the sunday array.
			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSundayTemp.setText("-- ");
			} else
				txtSundayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtSundayTime.setText(hours + ":" + minutes);
			
			
			
			
		} else {
			// Any other program mode shows only the last row, labelled All Days and backed by
			// Sunday's array.
			findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			findViewById(R.id.tblRowSix).setVisibility(View.GONE);
			findViewById(R.id.tblRowOne).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtSunday)).setText("All Days");

			// With the other rows gone, the Sunday row gets the table_cell background.
			findViewById(R.id.tblRowSeven).setBackgroundResource(
					R.drawable.table_cell);

			Object[] values = null;

			if (locationBack == 0)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.wake;
			else if (locationBack == 3)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.leave;
			else if (locationBack == 6)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.returns;
			else if (locationBack == 9)
				values = HMStatics.roomDetails.timesArrayNew.box.sunday.sleep;
			minutes = ((String) values[0]).split(":")[1];
			hours = ((String) values[0]).split(":")[0];

			findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
					minutes);
			findViewById(R.id.tblRowSeven).setTag(R.id.tempValues, values[1]);

			if (hours.equals("24")) {
				findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
				hours = "--";
				minutes = "--";
				txtSundayTemp.setText("-- ");
			} else
				txtSundayTemp.setText("" + ((Number) values[1]).intValue() + HMStatics.tempformat
						+ " ");

			txtSundayTime.setText(hours + ":" + minutes);

		}

		// Listeners are set on all seven rows, including hidden ones; a row removed with GONE
		// cannot be tapped.
		findViewById(R.id.tblRowOne).setOnClickListener(this);
		findViewById(R.id.tblRowTwo).setOnClickListener(this);
		findViewById(R.id.tblRowThree).setOnClickListener(this);
		findViewById(R.id.tblRowFour).setOnClickListener(this);
		findViewById(R.id.tblRowFive).setOnClickListener(this);
		findViewById(R.id.tblRowSix).setOnClickListener(this);
		findViewById(R.id.tblRowSeven).setOnClickListener(this);

	}

	/**
	 * True while onTimeChanged sets the minute itself, so the nested change callback is ignored.
	 */
	private boolean mIgnoreEvent = false;

	/**
	 * Slot buttons only move the highlight and set locationBack. Any other view reaching this
	 * listener is a day row, which opens the time picker seeded from that row's tags. In both
	 * cases setupview runs at the end, so the table is redrawn for the current slot even while the
	 * picker is open.
	 */
	@Override
	public void onClick(View v) {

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

			final View localView = v;
			// Opens in 24-hour mode (the trailing true) at the row's tagged hour and minute;
			// Integer.valueOf would throw if a tag were missing or not a number.
			HMTimePicker dg = new HMTimePicker(HMSetTimes_copy.this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {

							// Local dialog for the temperature step; it hides the diag field
							// inside this callback.
							final Dialog diag = new Dialog(HMSetTimes_copy.this);
							diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
							diag.setContentView(R.layout.temppicker);

							HMConfortTimesDays tag = new HMConfortTimesDays();

							String minutes;

							// Pads single-digit minutes, e.g. 5 becomes "05" and 30 stays "30".
							if (String.valueOf(minute).length() > 1)
								minutes = String.valueOf(minute);
							else
								minutes = "0" + String.valueOf(minute);

							// Two-digit hour, e.g. 7 becomes "07".
							final String hours = String.format("%02d", hourOfDay);

							// Rows are matched by identity. The time label and row tags change
							// right away, before a temperature is chosen, so Cancel leaves the new
							// time on screen while the box keeps the old slot until the next
							// redraw.
							if (localView == findViewById(R.id.tblRowOne)) {
								txtMondayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.monday;
								findViewById(R.id.tblRowOne).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowOne).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowTwo)) {
								txtTuesdayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.tuesday;
								findViewById(R.id.tblRowTwo).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowTwo).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowThree)) {
								txtWednesdayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.wednesday;
								findViewById(R.id.tblRowThree).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowThree).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowFour)) {
								txtThursdayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.thursday;
								findViewById(R.id.tblRowFour).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowFour).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowFive)) {
								txtFridayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.friday;
								findViewById(R.id.tblRowFive).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowFive).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowSix)) {
								txtSaturdayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.saturday;
								findViewById(R.id.tblRowSix).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowSix).setTag(
										R.id.editPasswordConfirm, minutes);
							} else if (localView == findViewById(R.id.tblRowSeven)) {
								txtSundayTime.setText(hours + ":" + minutes);
								tag = HMStatics.roomDetails.timesArrayNew.box.sunday;
								findViewById(R.id.tblRowSeven).setTag(
										R.id.editName, hours);
								findViewById(R.id.tblRowSeven).setTag(
										R.id.editPasswordConfirm, minutes);
							}
							// Final copies so the Set listener can use the chosen minutes and day.
							final String s = minutes;

							// Current temperature of the selected slot, used as the picker's start value
							int temp = 0;
							// Read as a Number: Gson gives Double, an edit here stores Integer.
							if (locationBack == 0)
								temp = ((Number) tag.wake[1]).intValue();
							else if (locationBack == 3)
								temp = ((Number) tag.leave[1]).intValue();
							else if (locationBack == 6)
								temp = ((Number) tag.returns[1]).intValue();
							else if (locationBack == 9)
								temp = ((Number) tag.sleep[1]).intValue();
							final HMNumberPicker picker = (HMNumberPicker) diag
									.findViewById(R.id.numberPicker1);

							// HMStatics.tempValue chooses the range: 0 gives 5–35, any other value
							// gives 41–95.
							if (HMStatics.tempValue == 0) {
								picker.setMaxValue(35);
								picker.setMinValue(5);
							} else {
								picker.setMaxValue(95);
								picker.setMinValue(41);
							}

							// Starts at the slot's stored temperature; a stored value outside the
							// range just chosen is left to NumberPicker to handle.
							picker.setValue(temp);

							// Blocks focus on the picker's text field, so values are changed only
							// by scrolling.
							picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

							// tagcopy is the day object inside the shared box, so writes through
							// it change the box directly.
							final HMConfortTimesDays tagcopy = tag;
							diag.show();
							((Button) diag.findViewById(R.id.btnCancel))
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											diag.dismiss();
										}
									});

							((Button) diag.findViewById(R.id.btnSet))
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Updates only the tapped row's temperature label; the
											// slot arrays are written below.
											if (localView == findViewById(R.id.tblRowOne))
												txtMondayTemp.setText(String.valueOf(picker
														.getValue())
														+ HMStatics.tempformat
														+ " ");
											else if (localView == findViewById(R.id.tblRowTwo))
												txtTuesdayTemp.setText(String.valueOf(picker
														.getValue())
														+ HMStatics.tempformat
														+ " ");
											else if (localView == findViewById(R.id.tblRowThree))
												txtWednesdayTemp
														.setText(String.valueOf(picker
																.getValue())
																+ HMStatics.tempformat
																+ " ");
											else if (localView == findViewById(R.id.tblRowFour))
												txtThursdayTemp
														.setText(String.valueOf(picker
																.getValue())
																+ HMStatics.tempformat
																+ " ");
											else if (localView == findViewById(R.id.tblRowFive))
												txtFridayTemp.setText(String.valueOf(picker
														.getValue())
														+ HMStatics.tempformat
														+ " ");
											else if (localView == findViewById(R.id.tblRowSix))
												txtSaturdayTemp.setText(String.valueOf(picker
														.getValue())
														+ HMStatics.tempformat
														+ " ");
											else if (localView == findViewById(R.id.tblRowSeven))
												txtSundayTemp.setText(String.valueOf(picker
														.getValue())
														+ HMStatics.tempformat
														+ " ");

											// Writes the chosen time and temperature into the
											// selected slot, e.g. "07:30" and 21; the temperature
											// is stored as an autoboxed Integer.
											if (locationBack == 0) {
												tagcopy.wake[0] = hours + ":"
														+ s;
												tagcopy.wake[1] = picker
														.getValue();
											} else if (locationBack == 3) {
												tagcopy.leave[0] = hours + ":"
														+ s;
												tagcopy.leave[1] = picker
														.getValue();
											} else if (locationBack == 6) {
												tagcopy.returns[0] = hours
														+ ":" + s;
												tagcopy.returns[1] = picker
														.getValue();
											} else if (locationBack == 9) {
												tagcopy.sleep[0] = hours + ":"
														+ s;
												tagcopy.sleep[1] = picker
														.getValue();
											}

											// Outside bypass mode each Set calls
											// roomDetails.setTimes at once; in bypass mode the
											// change waits for Save & Exit.
											if (!bypass) {
												HMStatics.roomDetails
														.setTimes(HMSetTimes_copy.this);
											}
											diag.dismiss();
										}
									});

						}
					}, Integer.valueOf((String) v.getTag(R.id.editName)),
					Integer.valueOf((String) v
							.getTag(R.id.editPasswordConfirm)), true) {

				// Snap the chosen minute to the picker interval
				@Override
				public void onTimeChanged(TimePicker timePicker, int hourOfDay,
						int minute) {
					// Snaps off-step minutes according to scroll direction. From 10 scrolling up
					// gives 11, whose floor is 10, and 11 == 10 + 1 so it becomes 15. From 10
					// scrolling down gives 9, whose floor is 5, and 9 ≠ 6 so it becomes 5.
					if (!mIgnoreEvent) {
						if (minute % TIME_PICKER_INTERVAL != 0) {
							int minuteFloor = minute - minute
									% TIME_PICKER_INTERVAL;
							minute = minuteFloor
									+ (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL
											: 0);

							// From 55 scrolling up gives 56 → 60, which wraps to 0; the hour is
							// not advanced.
							if (minute == 60)
								minute = 0;

							// setCurrentMinute fires onTimeChanged again, and the flag makes that
							// nested call a no-op.
							mIgnoreEvent = true;
							timePicker.setCurrentMinute(minute);
							mIgnoreEvent = false;
						}
					}
				}
			};

			// Clear slot empties the tapped row's selected slot without opening the temperature
			// step.
			dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stays null only if the view matches no row; every view reaching this
							// branch is a row, because the other buttons have their own listeners.
							HMConfortTimesDays tagcopy = null;
							if (localView == findViewById(R.id.tblRowOne)) {
								txtMondayTemp.setText("--");
								txtMondayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.monday;
							} else if (localView == findViewById(R.id.tblRowTwo)) {
								txtTuesdayTemp.setText("--");
								txtTuesdayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.tuesday;
							} else if (localView == findViewById(R.id.tblRowThree)) {
								txtWednesdayTemp.setText("--");
								txtWednesdayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.wednesday;
							} else if (localView == findViewById(R.id.tblRowFour)) {
								txtThursdayTemp.setText("--");
								txtThursdayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.thursday;
							} else if (localView == findViewById(R.id.tblRowFive)) {
								txtFridayTemp.setText("--");
								txtFridayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.friday;
							} else if (localView == findViewById(R.id.tblRowSix)) {
								txtSaturdayTemp.setText("--");
								txtSaturdayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.saturday;
							} else if (localView == findViewById(R.id.tblRowSeven)) {
								txtSundayTemp.setText("--");
								txtSundayTime.setText("--:--");
								tagcopy = HMStatics.roomDetails.timesArrayNew.box.sunday;
							}

							// An empty slot is stored as "24:00" with temperature 15, which
							// setupview then draws as dashes.
							if (locationBack == 0) {
								tagcopy.wake[0] = "24:00";
								tagcopy.wake[1] = 15;
							} else if (locationBack == 3) {
								tagcopy.leave[0] = "24:00";
								tagcopy.leave[1] = 15;
							} else if (locationBack == 6) {
								tagcopy.returns[0] = "24:00";
								tagcopy.returns[1] = 15;
							} else if (locationBack == 9) {
								tagcopy.sleep[0] = "24:00";
								tagcopy.sleep[1] = 15;
							}

							// Like Set, this calls setTimes only outside bypass mode.
							if (!bypass) {
								HMStatics.roomDetails.setTimes(HMSetTimes_copy.this);
							}
							diag.dismiss();
						}
					});
			// show returns at once; the result arrives through the callbacks above, after the
			// setupview call below has already run.
			dg.show();

		}
		// Redraws for the current locationBack so a slot switch appears immediately.
		setupview();

	}

	/**
	 * Set once in onCreate before the first draw and read by both dialog handlers.
	 */
	Boolean bypass = false;

	/**
	 * Response to a command this screen sends through setTimes. The reply is a JSON object keyed
	 * by device name, whose value is parsed into HMComfortTimes and becomes the new shared box.
	 * Any parse or lookup failure is swallowed, leaving the previous box and screen unchanged.
	 */
	@Override
	public void event(String eventResponse) {
		try {
			JSONObject finalResult;

			finalResult = new JSONObject(new JSONTokener(eventResponse));
			// getString on a nested object returns its JSON text, which Gson then parses.
			String result = finalResult.getString(HMStatics.roomDetails.device);
			Gson gson = new Gson();
			HMComfortTimes root = gson.fromJson(result, HMComfortTimes.class);

			// Installs a fresh root holding the parsed week; references to the old box held
			// elsewhere, such as copyArray, keep the old object.
			HMStatics.roomDetails.timesArrayNew = new HMComfortRoot();
			HMStatics.roomDetails.timesArrayNew.box = root;
			// Redraws from the new box, so the table shows the device's stored schedule.
			setupview();

		} catch (Exception e) {

		}

	}
}
