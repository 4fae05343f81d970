/*
 * Lets the user pick a share's role and expiry date and returns both to the caller. The result
 * code carries the role: 2 for chkAdmin, 3 for chkUser. The intent extra "expiry" carries the date
 * in epoch seconds. onCheckedChanged keeps the two boxes mutually exclusive and sets the result on
 * every change. Tapping the date row opens a DatePickerDialog, whose listener stores the chosen
 * date as expiry.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.util.Calendar;

public class HMShareType extends Activity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox chkUser, chkAdmin;

	HMShares share;
	/**
	 * One result intent is reused for every setResult call; the date listener adds "expiry" to it.
	 */
	Intent inteResult = new Intent();
	long expiry = 0;
	private int year, month, day;
	static final int DATE_PICKER_ID = 1111;
	TextView dateTime;

	private TableRow tblRowDate;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.mesh_sharetype);

		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		chkUser = (CheckBox) findViewById(R.id.chkGuest);
		chkAdmin = (CheckBox) findViewById(R.id.chkAdmin);
		
		chkUser.setOnCheckedChangeListener(this);
		chkAdmin.setOnCheckedChangeListener(this);

		dateTime = (TextView) findViewById(R.id.dtDatePicker);
		Calendar c = Calendar.getInstance();

		tblRowDate = (TableRow) findViewById(R.id.tblRowDate);
		tblRowDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});

		// HMShareUser always puts the "user" key, sometimes with a null share, so this branch runs
		// from there and a share with no expiry starts at today's date.
		if (this.getIntent().hasExtra("user")) {
			share = (HMShares) this.getIntent().getExtras().get("user");

			if (share != null && share.expiry != 0) {
				// expiry is stored in seconds, so it is multiplied by 1000 for Calendar; month is
				// kept one-based here, e.g. Calendar's 0 is stored as 1.
				c.setTimeInMillis(share.expiry * 1000);
				c.set(Calendar.HOUR, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 1);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH) + 1;
				day = c.get(Calendar.DAY_OF_MONTH);
				dateTime.setText(String.valueOf(day) + "/"
						+ String.valueOf(month) + "/" + String.valueOf(year));
			} else {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH) + 1;
				day = c.get(Calendar.DAY_OF_MONTH);
				dateTime.setText(String.valueOf(day) + "/"
						+ String.valueOf(month) + "/" + String.valueOf(year));
			}
		}

		// The listeners are already attached, so setChecked also fires onCheckedChanged, which
		// sets the same result; a share type other than 2 or 3 checks neither box and sets no
		// result here.
		if (share != null) {
			if (share.type == 3) {
				chkUser.setChecked(true);
				setResult(3, inteResult);
			} else
				if (share.type == 2) {
				chkAdmin.setChecked(true);
				setResult(2, inteResult);
			}
		} else {
			chkAdmin.setChecked(true);
			setResult(2, inteResult);
		}
	}

	// Listener in charge of actions when the date is set
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			// selectedMonth is zero-based, so month becomes zero-based from here and is displayed
			// with +1.
			month = selectedMonth;
			day = selectedDay;

			// Show selected date
			dateTime.setText(String.valueOf(day) + "/"
					+ String.valueOf(month + 1) + "/" + String.valueOf(year));
			
			Calendar cn = Calendar.getInstance();
			cn.set(year, month, day);
			cn.set(Calendar.HOUR, 0);
			cn.set(Calendar.MINUTE, 0);
			
			// Milliseconds are divided by 1000 to give the epoch seconds the caller reads.
			expiry = cn.getTimeInMillis() / 1000;
			
			inteResult.putExtra("expiry", expiry);
		}
	};

	// Sets the Date picker default date
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			// Converts the one-based month set in onCreate to the zero-based month
			// DatePickerDialog takes.
			return new DatePickerDialog(this, pickerListener, year, month - 1,
					day);
		}
		return null;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Unchecking one box checks the other, so exactly one stays checked; the nested callbacks
		// stop because setChecked with a box's current state fires no listener.
		if (buttonView == chkUser) {
			if (isChecked) {
				chkAdmin.setChecked(false);
				chkUser.setChecked(true);
				setResult(3, inteResult);
			}
			else {
				chkAdmin.setChecked(true);
				chkUser.setChecked(false);
				setResult(2, inteResult);
			}
		} else if (buttonView == chkAdmin) {
			if (isChecked) {
				chkAdmin.setChecked(true);
				chkUser.setChecked(false);
				setResult(2, inteResult);
			}
			else {
				chkAdmin.setChecked(false);
				chkUser.setChecked(true);
				setResult(3, inteResult);
			}
		}

	}
}
