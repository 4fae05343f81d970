/*
 * Lets the user adjust hour, minute, year, month and day with plus/minus arrows, starting from the
 * launching intent's extras, then sends the result to every device. Each arrow tap goes through
 * onClick, which wraps or clamps one field, redraws all labels and copies the values into
 * HeatMiserActivity's static time fields. The Set button starts four SendMultiCommandTask jobs for
 * device "ALL" (NTP off, time, date, DST off) and closes the screen without waiting for them.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSetTime extends Activity implements View.OnClickListener {

	ImageView plusHour, minusHour, plusMinutes, minusMinutes, plusYear,
			minusYear, plusMonth, minusMonth, plusDay, minusDay;
	TextView txtHour, txtMin, txtYear, txtMonth, txtDay;
	/**
	 * Working copy of the date and time; year holds four digits here, unlike the two-digit year in
	 * the intent and in HeatMiserActivity.
	 */
	int hour, minute, day = 0, month, year;

	HMFrameFactory factory;
	Button btnSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.currenttime);

		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		factory = new HMFrameFactory();

		setupView();
	}

	public void setupView() {
		plusHour = (ImageView) findViewById(R.id.imgPlusHour);
		minusHour = (ImageView) findViewById(R.id.imgMinusHour);
		plusMinutes = (ImageView) findViewById(R.id.imgPlusMin);
		minusMinutes = (ImageView) findViewById(R.id.imgMinusMin);

		plusYear = (ImageView) findViewById(R.id.plusYear);
		minusYear = (ImageView) findViewById(R.id.minusYear);
		plusMonth = (ImageView) findViewById(R.id.plusMonth);
		minusMonth = (ImageView) findViewById(R.id.minusMonth);
		plusDay = (ImageView) findViewById(R.id.plusDay);
		minusDay = (ImageView) findViewById(R.id.minusDay);

		txtHour = (TextView) findViewById(R.id.txtHour);
		txtMin = (TextView) findViewById(R.id.txtMinutes);
		txtYear = (TextView) findViewById(R.id.txtYear);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		txtDay = (TextView) findViewById(R.id.txtDay);

		btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each command is a separate task, started in the order NTP_OFF, SET_TIME,
				// SET_DATE, DST_OFF; finish() is called right after they are started, without
				// waiting for them to complete.
				HMUtils.SendMultiCommandTask command2 = new HMUtils.SendMultiCommandTask();
				command2.command = "{'NTP_OFF':0}";
				command2.con = HMSetTime.this;
				command2.deviceid = "ALL";
				command2.execute();

				// Set Time.
				HMUtils.SendMultiCommandTask command = new HMUtils.SendMultiCommandTask();
				// Example: hour 7 and minute 5 send {'SET_TIME':[7,5]}; SET_DATE below sends the
				// four-digit year, e.g. [2024,3,9].
				command.command = "{'SET_TIME':[" + hour + "," + minute + "]}";
				command.con = HMSetTime.this;
				command.deviceid = "ALL";
				command.execute();

				// Set Date.
				HMUtils.SendMultiCommandTask command3 = new HMUtils.SendMultiCommandTask();
				command3.command = "{'SET_DATE':[" + year + "," + month + ","
						+ day + "]}";
				command3.con = HMSetTime.this;
				command3.deviceid = "ALL";
				command3.execute();

				HMUtils.SendMultiCommandTask command4 = new HMUtils.SendMultiCommandTask();
				command4.command = "{'DST_OFF':0}";
				command4.con = HMSetTime.this;
				command4.deviceid = "ALL";
				command4.execute();

				HMSetTime.this.finish();
			}
		});

		plusHour.setOnClickListener(this);
		plusMinutes.setOnClickListener(this);
		minusMinutes.setOnClickListener(this);
		minusHour.setOnClickListener(this);

		plusYear.setOnClickListener(this);
		minusYear.setOnClickListener(this);
		plusMonth.setOnClickListener(this);
		minusMonth.setOnClickListener(this);
		plusDay.setOnClickListener(this);
		minusDay.setOnClickListener(this);

		// getExtras() must be non-null, so this screen has to be started with its extras; an
		// absent key reads as 0.
		hour = getIntent().getExtras().getInt("hour");
		minute = getIntent().getExtras().getInt("min");
		// The extra holds a two-digit year, so 24 becomes 2024 here; onClick reverses this.
		year = getIntent().getExtras().getInt("year") + 2000;
		month = getIntent().getExtras().getInt("month");
		day = getIntent().getExtras().getInt("day");

		// Labels are filled from the raw extras and zero-padded to two digits, e.g. 9 shows as 09.
		txtHour.setText(String.format("%02d", getIntent().getExtras()
				.getInt("hour")));
		txtMin.setText(String.format("%02d", getIntent().getExtras().getInt(
				"min")));
		txtYear.setText(String.valueOf(getIntent().getExtras().getInt("year") + 2000));
		txtMonth.setText(String.format("%02d", getIntent().getExtras().getInt(
				"month")));
		txtDay.setText(String.format("%02d", getIntent().getExtras()
				.getInt("day")));

	}

	@Override
	public void onClick(View v) {

		// Hour wraps within 0..23 and minute within 0..59 in both directions, e.g. minus on hour 0
		// gives 23 and plus on minute 59 gives 0.
		if (v == minusHour) {
			if (hour > 0)
				hour--;
			else
				hour = 23;
		} else if (v == minusMinutes) {
			if (minute > 0)
				minute--;
			else
				minute = 59;
		} else if (v == plusHour) {
			if (hour < 23)
				hour++;
			else
				hour = 0;
		} else if (v == plusMinutes) {
			if (minute < 59)
				minute++;
			else
				minute = 0;
		}
		else if (v == plusYear) {
			// Year has no upper bound and stops at 2012 going down; month wraps within 1..12 and
			// day within 1..31 whatever the month.
			year += 1;
		} else if (v == minusYear) {
			if (year > 2012)
				year -= 1;
		}
		else if (v == plusMonth) {
			if (month < 12)
				month += 1;
			else
				month = 1;
		} else if (v == minusMonth) {
			if (month > 1)
				month -= 1;
			else
				month = 12;
		}
		else if (v == plusDay) {
			if (day < 31)
				day += 1;
			else
				day = 1;
		} else if (v == minusDay) {
			if (day > 1)
				day -= 1;
			else
				day = 31;
		}

		// Every label is redrawn after any tap; the four-digit year is wider than %02d, so it
		// prints in full, e.g. 2024.
		txtHour.setText(String.format("%02d", hour));
		txtMin.setText(String.format("%02d", minute));
		txtYear.setText(String.format("%02d", year));
		txtMonth.setText(String.format("%02d", month));
		txtDay.setText(String.format("%02d", day));

		// Copied into HeatMiserActivity's static fields on each tap, with the year cut back to two
		// digits (2024 becomes 24); the initial intent values reach these fields only after the
		// first tap.
		HeatMiserActivity.timeHour = hour;
		HeatMiserActivity.timeMinute = minute;
		HeatMiserActivity.timeMonth = month;
		HeatMiserActivity.timeYear = year - 2000;
		HeatMiserActivity.timeDay = day;
	}
}
