/*
 * Drives an editing screen for a hot water timer. Four period buttons choose which of four on/off
 * slots is active, and setupview reads that slot for each day from
 * HMStatics.roomDetails.clockArrayNew. It shows the slot as "HH:MM - HH:MM" text and stores the
 * start and end hour and minute as tags on each day row. Tapping a row opens two chained
 * HMTimePicker dialogs, start then end, prefilled from those tags. The chosen times are written
 * straight into the day's slot array and passed on through roomDetails.setHotWaterTimes. The row
 * tags carry state between setupview and onClick, and the activity layout must be inflated before
 * the constructor runs, because every step looks views up through act.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimerTimes;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMTimePicker;

/**
 * One listener instance serves the four period buttons and all seven day rows; onClick tells them
 * apart by object identity, not by view id.
 */
public class HMSetHotWaterController implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Activity whose view tree is searched on every call; it must already contain tblHotWater and
	 * the four period buttons.
	 */
	Activity act;
	/**
	 * The four period selectors; at most one is highlighted at a time, tracked through previous.
	 */
	Button wake;
	Button leave;
	Button returns;
	Button sleep;
	/**
	 * Each day has a Temp and a Time view; the Time views receive the slot text. setupview assigns
	 * all of them, so the dialog callbacks depend on setupview having run, which the constructor
	 * guarantees.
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
	Button copy;
	/**
	 * Chooses between the dialog path, when false, and the direct-write branch in onClick; it
	 * starts false, so a row tap opens the pickers.
	 */
	boolean inCopy = false;

	/**
	 * Zero-padded start time from the first dialog. The second dialog's callback reads it after
	 * the user picks the end time, and the direct-write branch reads it too.
	 */
	String startHours;
	String startMinute;
	String endHours;
	String endMinutes;

	/**
	 * Label prefix matching the selected period, "On at " or "Off at "; only the direct-write
	 * branch of onClick reads it.
	 */
	String prePend = "On at ";
	/**
	 * Selected slot offset: 0 picks time1, 4 picks time2, 8 picks time3 and 12 picks time4 of a
	 * day's HMTimerTimes; these four are the only values matched anywhere in this class.
	 */
	int locationBack = 0;

	/**
	 * Starts as "7DAY" and is replaced from roomDetails in the constructor. setupview compares it
	 * case-insensitively with "7DAY" and "5DAY 2DAY", and any other string gets the single
	 * all-days layout.
	 */
	String programMode = "7DAY";
	/**
	 * Used by the direct-write branch of onClick; the dialog callbacks and setupview declare
	 * locals called hours and minutes that shadow these fields.
	 */
	String hours = "";
	String minutes = "";
	/**
	 * Scratch end hour and minute that setupview fills for each row in turn before writing them
	 * into the row tags.
	 */
	String hoursTwo = "";
	String minutesTwo = "";
	/**
	 * Button currently highlighted, so a period click can clear it before selecting the new one;
	 * it is null until setupButtons runs.
	 */
	Button previous = null;
	/**
	 * Minute step that both pickers snap to in their onTimeChanged overrides.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;
	/**
	 * Raised around the programmatic setCurrentMinute call so that the onTimeChanged it triggers
	 * returns at once instead of snapping again. Both pickers share this one flag.
	 */
	private boolean mIgnoreEvent = false;
	/**
	 * Reference taken from roomDetails in the constructor.
	 */
	int[] hotWaterArray;

	/**
	 * Copies the program mode and hot water array out of the shared HMStatics.roomDetails and then
	 * draws the table immediately. Type 5 and every other type take the same two values.
	 */
	public HMSetHotWaterController(Activity act, Context context) {

		this.act = act;
		if (HMStatics.roomDetails.getType() != 5) {
			programMode = HMStatics.roomDetails.PROGRAM_MODE;
			hotWaterArray = HMStatics.roomDetails.hotWaterArray;
		} else {
			programMode = HMStatics.roomDetails.PROGRAM_MODE;
			hotWaterArray = HMStatics.roomDetails.hotWaterArray;
		}

		// Drawing here fills the Time text views and row tags that onClick needs, and it attaches
		// the row listeners, so rows respond only after construction.
		setupview();

	}

	/**
	 * Wires the period buttons and starts with wake selected. previous is set to wake so that the
	 * first period click has a button to deselect. Call this before relying on period clicks,
	 * because the buttons get their listener only here.
	 */
	public void setupButtons() {
		wake = (Button) act.findViewById(R.id.btnWake);
		leave = (Button) act.findViewById(R.id.btnLeave);
		returns = (Button) act.findViewById(R.id.btnReturn);
		sleep = (Button) act.findViewById(R.id.btnSleep);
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
	 * Handles every click. A period button moves the highlight, sets prePend and locationBack, and
	 * then reaches the setupview call at the end, which redraws every row with the new slot. Any
	 * other view is taken to be a day row and is edited through dialogs or the direct-write
	 * branch.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(final View v) {

		// Final copy captured by the anonymous dialog callbacks, which use it to find which day
		// row started the edit.
		final View localView = v;
		// The mapping is wake to slot 0 "On at ", leave to slot 4 "Off at ", returns to slot 8 "On
		// at " and sleep to slot 12 "Off at ".
		if (v == wake) {
			previous.setSelected(false);
			wake.setSelected(true);
			previous = wake;

			prePend = "On at ";
			locationBack = 0;
		} else if (v == leave) {
			previous.setSelected(false);
			leave.setSelected(true);
			previous = leave;

			prePend = "Off at ";
			locationBack = 4;
		} else if (v == returns) {
			previous.setSelected(false);
			returns.setSelected(true);
			previous = returns;

			prePend = "On at ";
			locationBack = 8;
		} else if (v == sleep) {
			previous.setSelected(false);
			sleep.setSelected(true);
			previous = sleep;

			prePend = "Off at ";
			locationBack = 12;
		} else {

			// Reached only for views other than the four buttons, which in the shown code are the
			// seven rows setupview registers.
			if (inCopy == false) {
				// First dialog asks for the start time in 24-hour mode. It opens at the hour and
				// minute parsed from the row's editName and editPasswordConfirm tags, so a tag of
				// "07" gives 7. Integer.valueOf throws if a tag is absent or not numeric.
				HMTimePicker dg = new HMTimePicker(act, new TimePickerDialog.OnTimeSetListener() {

					// Runs when the start time is confirmed. It only records the start and opens
					// the second dialog, so nothing is stored if the second dialog is dismissed.
					@Override
					public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
						// Pads to two digits: hour 7 becomes "07", while 13 stays "13"; the minute
						// is padded the same way.
						startHours = String.valueOf(hourOfDay).length() > 1 ? String.valueOf(hourOfDay) : "0" + String.valueOf(hourOfDay);
						startMinute = String.valueOf(minute).length() > 1 ? String.valueOf(minute) : "0" + String.valueOf(minute);
						// open drop down for off time

						HMTimePicker dgtwo = new HMTimePicker(act, new TimePickerDialog.OnTimeSetListener() {

							// Runs when the end time is confirmed. It updates the matching day
							// row, then writes start and end into that day's selected slot and
							// passes the schedule on.
							@Override
							public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {

								// Placeholder replaced by the day's HMTimerTimes when a row
								// matches; if none matches, the writes below land in this fresh
								// object instead.
								HMTimerTimes tag = new HMTimerTimes();

								// The end minute is padded, but the end hour is not, so hour 7
								// with minute 5 shows as "06:30 - 7:05".
								String minutes = String.valueOf(minute).length() > 1 ? String.valueOf(minute) : "0"
										+ String.valueOf(minute);
								String hours = String.valueOf(hourOfDay);

								// Each row is found again and compared by identity with the tapped
								// view. The text is updated and all four tags are rewritten, so
								// reopening the row starts the pickers at the times just chosen.
								// editName and editPasswordConfirm hold the start hour and minute,
								// and editPassword and editTextGroupName hold the end hour and
								// minute. These resource ids serve only as tag keys here.
								if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)) {
									txtMondayTime.setText(startHours + ":" + startMinute + " - " + hours + ":" + minutes);
									tag = HMStatics.roomDetails.clockArrayNew.monday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater)
										.findViewById(R.id.tblRowTwo)) {
									txtTuesdayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.tuesday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)) {
									txtWednesdayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.wednesday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)) {
									txtThursdayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.thursday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)) {
									txtFridayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.friday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)) {
									txtSaturdayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.saturday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
											.setTag(R.id.editPasswordConfirm, startMinute);
								} else if (localView == act.findViewById(R.id.tblHotWater)
										.findViewById(R.id.tblRowSeven)) {
									txtSundayTime.setText(startHours + ":" + startMinute + " - " + hours + ":"
											+ minutes);
									tag = HMStatics.roomDetails.clockArrayNew.sunday;
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
											.setTag(R.id.editPassword, hours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
											.setTag(R.id.editTextGroupName, minutes);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
											.setTag(R.id.editName, startHours);
									act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
											.setTag(R.id.editPasswordConfirm, startMinute);
								}

								// The new array is thrown away once a slot matches; timesetting
								// then points at the slot array itself, so the two writes below
								// change roomDetails in place.
								Object[] timesetting = new Object[2];

								if (locationBack == 0) {
									timesetting = tag.time1;
								} else if (locationBack == 4) {
									timesetting = tag.time2;
								} else if (locationBack == 8) {
									timesetting = tag.time3;
								} else if (locationBack == 12) {
									timesetting = tag.time4;
								}

								// Stored as "HH:MM" strings, the same shape setupview splits on
								// ":".
								timesetting[0] = startHours + ":" + startMinute;
								timesetting[1] = hours + ":" + minutes;
								// Hands the changed schedule on. This path does not call
								// setupview; the row text set above stays until the next redraw.
								HMStatics.roomDetails.setHotWaterTimes(act);
							}
						}, Integer.valueOf((String) localView.getTag(R.id.editPassword)), Integer.valueOf((String) localView
								.getTag(R.id.editTextGroupName)), true) {

							// Snaps the end picker to the interval. A minute just above a multiple
							// jumps up to the next multiple, and every other off-step minute drops
							// to the multiple below. For example, 6 gives floor 5 and becomes 10,
							// 4 becomes 0, and 59 becomes 55.
							@Override
							public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
								if (mIgnoreEvent)
									return;

								if (minute % TIME_PICKER_INTERVAL != 0) {
									int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
									minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);

									// Watch for wrap-around
									if (minute == 60) {
										// Only minute 56 can reach this, via 55 plus 5 making 60;
										// it becomes 0 and the hour is left unchanged.
										minute = 0;
									}

									// Stay set past the minute change
									mIgnoreEvent = true;

									// Changing the minute fires onTimeChanged again; the flag
									// above makes that nested call return early.
									timePicker.setCurrentMinute(minute);
									mIgnoreEvent = false;
								}
							}

						};

						// Shown from inside the first dialog's callback, so the end time is asked
						// for only after a start time is confirmed.
						dgtwo.show();
					}
				}, Integer.valueOf((String) v.getTag(R.id.editName)), Integer.valueOf((String) v
						.getTag(R.id.editPasswordConfirm)), true) {

					// Same five-minute snapping as the end picker, applied while the start time is
					// chosen.
					@Override
					public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
						if (mIgnoreEvent)
							return;

						if (minute % TIME_PICKER_INTERVAL != 0) {
							int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
							minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);

							// Watch for wrap-around
							if (minute == 60) {
								minute = 0;
							}

							// Stay set past the minute change
							mIgnoreEvent = true;

							timePicker.setCurrentMinute(minute);
							mIgnoreEvent = false;
						}
					}

				};

				// Neutral "Cancel slot" button on the start dialog. It clears the slot by storing
				// "24:00" as both start and end, which setupview shows as "--:-- - --:--", and it
				// also leaves startHours "24" and startMinute "00" in the fields.
				dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel slot", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Placeholder, as in the end-time callback, replaced by the matching day's
						// HMTimerTimes.
						HMTimerTimes tag = new HMTimerTimes();
						startHours = "24";
						startMinute = "00";

						// For the tapped row, sets the dashed range text and stores "24" and "00"
						// in all four tags.
						if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)) {
							txtMondayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.monday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)) {
							txtTuesdayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.tuesday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)) {
							txtWednesdayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.wednesday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)) {
							txtThursdayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.thursday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)) {
							txtFridayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.friday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)) {
							txtSaturdayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.saturday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
									.setTag(R.id.editPasswordConfirm, startMinute);
						} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)) {
							txtSundayTime.setText(startHours + ":" + startMinute + " - " + "24:00");
							tag = HMStatics.roomDetails.clockArrayNew.sunday;
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
									.setTag(R.id.editPassword, "24");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
									.setTag(R.id.editTextGroupName, "00");
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
									.setTag(R.id.editName, startHours);
							act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
									.setTag(R.id.editPasswordConfirm, startMinute);

						}

						// As with the picker path, the matched slot array is modified in place.
						Object[] timesetting = new Object[2];

						if (locationBack == 0) {
							timesetting = tag.time1;
						} else if (locationBack == 4) {
							timesetting = tag.time2;
						} else if (locationBack == 8) {
							timesetting = tag.time3;
						} else if (locationBack == 12) {
							timesetting = tag.time4;
						}

						timesetting[0] = startHours + ":" + startMinute;
						timesetting[1] = "24:00";
						HMStatics.roomDetails.setHotWaterTimes(act);
						// Redraws after clearing. For each row, a start hour of "24" shows dashes
						// and writes "23" into the hour tags, so the pickers later open at a valid
						// hour.
						setupview();

					}
				});

				// show returns at once, so the setupview call at the end of onClick runs before
				// the user picks anything; the edits happen later in the callbacks.
				dg.show();
				
			} else {
				// Direct-write branch taken when inCopy is true. No dialog opens; the hours,
				// minutes, startHours and startMinute fields are written straight into the tapped
				// row and the selected slot. The text uses prePend, giving for example "On at
				// 06:30".
				HMTimerTimes tag = new HMTimerTimes();

				if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)) {
					txtMondayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.monday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)) {
					txtTuesdayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.tuesday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)) {
					txtWednesdayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.wednesday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)) {
					txtThursdayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.thursday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)) {
					txtFridayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.friday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)) {
					txtSaturdayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.saturday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix)
							.setTag(R.id.editPasswordConfirm, startMinute);
				} else if (localView == act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)) {
					txtSundayTime.setText(prePend + hours + ":" + minutes);
					tag = HMStatics.roomDetails.clockArrayNew.sunday;
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
							.setTag(R.id.editTextGroupName, minutes);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editName, startHours);
					act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven)
							.setTag(R.id.editPasswordConfirm, startMinute);
				}

				// timesetting is replaced by the selected slot array, so the writes below reach
				// roomDetails directly.
				Object[] timesetting = new Object[2];

				if (locationBack == 0) {
					timesetting = tag.time1;
				} else if (locationBack == 4) {
					timesetting = tag.time2;
				} else if (locationBack == 8) {
					timesetting = tag.time3;
				} else if (locationBack == 12) {
					timesetting = tag.time4;
				}

				timesetting[0] = startHours + ":" + startMinute;
				timesetting[1] = hours + ":" + minutes;
				// Passes the schedule on, the same way as the dialog paths.
				HMStatics.roomDetails.setHotWaterTimes(act);

			}
		}
		// Runs after every click. After a period change, it refreshes every row to the newly
		// selected slot. After a row tap, it runs while the dialog is still open.
		setupview();

	}

	/**
	 * Looks up the day views and, for the current locationBack, fills each shown row's text and
	 * its four hour and minute tags. It hides rows according to programMode and registers this
	 * object as the click and long-click listener on all seven rows. It is safe to call again,
	 * because each call rewrites text, tags and listeners from the current roomDetails.
	 */
	public void setupview() {

		txtMondayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayTemp);
		txtMondayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayHour);
		txtTuesdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayTemp);
		txtTuesdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayHours);
		txtWednesdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayTemp);
		txtWednesdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayHours);
		txtThursdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayTemp);
		txtThursdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayHours);
		txtFridayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayTemp);
		txtFridayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayHours);
		txtSaturdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayTemp);
		txtSaturdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayHours);
		txtSundayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayTemp);
		txtSundayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayHours);

		// The same fourteen lookups run a second time, giving the same results.
		txtMondayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayTemp);
		txtMondayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMondayHour);
		txtTuesdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayTemp);
		txtTuesdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtTuesdayHours);
		txtWednesdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayTemp);
		txtWednesdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtWednesdayHours);
		txtThursdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayTemp);
		txtThursdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtThursdayHours);
		txtFridayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayTemp);
		txtFridayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtFridayHours);
		txtSaturdayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayTemp);
		txtSaturdayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSaturdayHours);
		txtSundayTemp = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayTemp);
		txtSundayTime = (TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSundayHours);

		// Stays null unless locationBack is 0, 4, 8 or 12; each mode below dereferences it.
		Object[] values = null;

		// Seven-day mode: each row shows its own day's slot.
		if (programMode.equalsIgnoreCase("7DAY")) {

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time4;
			}

			// Splits the stored "HH:MM" strings: "06:30" gives hours "06" and minutes "30". A
			// value without ":" throws at index 1.
			String minutes = values[0].toString().split(":")[1];
			String hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			// An hour of "24" marks an empty slot. The text shows dashes, and the start hour tag,
			// plus the end hour tag when it is also "24", becomes "23". This keeps the picker's
			// initial hour inside 0 to 23; for example, "24:00"/"24:00" gives tags "23", "00",
			// "23", "00".
			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}
				txtMondayTime.setText("--:-- - --:--");
			} else {
				txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			// These tags seed the next dialogs: the start picker reads editName and
			// editPasswordConfirm, and the end picker reads editPassword and editTextGroupName.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutesTwo);

			// The Tuesday to Sunday blocks below repeat the Monday steps with their own day's
			// slot, text view and row.
			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.tuesday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.tuesday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.tuesday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.tuesday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtTuesdayTime.setText("--:-- - --:--");
			} else {
				txtTuesdayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutesTwo);

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.wednesday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.wednesday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.wednesday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.wednesday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtWednesdayTime.setText("--:-- - --:--");
			} else {
				txtWednesdayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName, minutesTwo);

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.thursday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.thursday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.thursday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.thursday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtThursdayTime.setText("--:-- - --:--");
			} else {
				txtThursdayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName, minutesTwo);
			// Only the Thursday row gets a tempValues tag, set to 67 plus the slot offset, so it
			// is 67, 71, 75 or 79.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setTag(R.id.tempValues, (67 + locationBack));

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.friday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.friday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.friday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.friday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtFridayTime.setText("--:-- - --:--");
			} else {
				txtFridayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName, minutesTwo);

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.saturday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.saturday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.saturday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.saturday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			// Saturday replaces the end hour before the start hour, which gives the same result as
			// the other days.
			if (hours.equals("24")) {

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}
				hours = "23";

				txtSaturdayTime.setText("--:-- - --:--");
			} else {
				txtSaturdayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName, minutesTwo);

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtSundayTime.setText("--:-- - --:--");
			} else {
				txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);

		} else if (programMode.equalsIgnoreCase("5DAY 2DAY")) {

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setVisibility(View.GONE);

			((TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtMonday)).setText("Weekdays");
			((TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSunday)).setText("Weekends");

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.monday.time4;
			}

			String minutes = values[0].toString().split(":")[1];
			String hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			// Here the Monday row's tags are written from the parsed values before the empty-slot
			// check runs.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutesTwo);

			if (hours.equals("24")) {

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtMondayTime.setText("--:-- - --:--");
			} else {
				txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			// The Sunday slot fills the weekend row with the same "24" to "23" handling as the
			// seven-day branch.
			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
			}

			minutes = values[0].toString().split(":")[1];
			hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			if (hours.equals("24")) {
				hours = "23";

				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}

				txtSundayTime.setText("--:-- - --:--");
			} else {
				txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}

			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);

		} else {
			// one program for all days, shown in the Sunday row
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setVisibility(View.GONE);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setVisibility(View.GONE);

			// Extra top and bottom padding on the lone remaining row.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setPadding(0, 10, 0, 20);

			((TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSunday)).setGravity(Gravity.CENTER);
			((TextView) act.findViewById(R.id.tblHotWater).findViewById(R.id.txtSunday)).setText("All Days");

			if (locationBack == 0) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
			} else if (locationBack == 4) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
			} else if (locationBack == 8) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
			} else if (locationBack == 12) {

				values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
			}

			String minutes = values[0].toString().split(":")[1];
			String hours = values[0].toString().split(":")[0];
			hoursTwo = values[1].toString().split(":")[0];
			minutesTwo = values[1].toString().split(":")[1];

			// As in the two-program branch, the tags are written before the "24" check.
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, minutes);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
			act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);

			if (hours.equals("24")) {
				if (hoursTwo.equals("24")) {
					hoursTwo = "23";
				}
				txtSundayTime.setText("--:-- - --:--");
			} else {
				txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":" + minutesTwo);
			}
		}

		// Registered on every redraw, including on hidden rows. Setting the listener again
		// replaces the earlier registration rather than adding another one.
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setOnClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setOnClickListener(this);

		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowOne).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowTwo).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowThree).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFour).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowFive).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSix).setOnLongClickListener(this);
		act.findViewById(R.id.tblHotWater).findViewById(R.id.tblRowSeven).setOnLongClickListener(this);

	}

	/**
	 * Returning false leaves the long press unconsumed, so Android still delivers the ordinary
	 * click when the finger lifts, and the row opens its dialogs as it does for a tap.
	 */
	public boolean onLongClick(View v) {
		return false;
	}

}
