package com.zenletro.engineroom.heatmiserneoss.views;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time dialog of the schedule screens; callers snap its minutes in onTimeChanged.
 */
public class HMTimePicker extends TimePickerDialog {

	/**
	 * Adds no behaviour. The arguments go to TimePickerDialog unchanged.
	 */
	public HMTimePicker(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
		super(context, listener, hour, minute, is24HourView);
	}
}
