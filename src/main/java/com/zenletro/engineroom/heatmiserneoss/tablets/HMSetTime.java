/*
 * Lets the user set a clock time and calendar date with plus and minus arrows, then sends them to
 * the device as commands. setupView() seeds hour, minute, year, month and day from the launching
 * intent's extras. onClick() steps one of those fields per tap and copies all five into static
 * fields of HeatMiserActivity. The Set button turns the current values into three command tasks
 * and then closes the screen. The int fields hold the shared state, and the TextViews only display
 * it.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMSetTime extends Activity implements OnClickListener {
	ImageView plusHour;
	ImageView minusHour;
	ImageView plusMinutes;
	ImageView minusMinutes;
	ImageView plusYear;
	ImageView minusYear;
	ImageView plusMonth;
	ImageView minusMonth;
	ImageView plusDay;
	ImageView minusDay;
	Button btnSet;
	TextView txtHour;
	TextView txtMin;
	TextView txtYear;
	TextView txtMonth;
	TextView txtDay;
	/**
	 * The year is kept as four digits: the extra holds an offset from 2000, so 24 becomes 2024.
	 * The other fields keep the values the extras carry.
	 */
	int hour;
	int minute;
	int year;
	int month;
	int day = 0;
	HMFrameFactory factory;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.currenttime);
		
		factory = new HMFrameFactory();
		// setupView() must run after setContentView(), because every findViewById call in it looks
		// inside the layout just set.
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
		
		
		btnSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Values are sent without padding, so hour 7 and minute 5 give {'SET_TIME':[7,5]}.
				HMUtils.SendCommandTask command3 = new HMUtils.SendCommandTask();
				command3.command = "{'SET_TIME':[" + hour + "," + minute + "]}";
				command3.con = HMSetTime.this;
				command3.execute();
				
				HMUtils.SendCommandTask command4 = new HMUtils.SendCommandTask();
				// Unlike the static copy in onClick(), the date is sent with the four-digit year,
				// for example [2024,3,9].
				command4.command = "{'SET_DATE':[" + year + "," + month + "," + day + "]}";
				command4.con = HMSetTime.this;
				command4.execute();
				
				HMUtils.SendCommandTask command5 = new HMUtils.SendCommandTask();
				command5.command = "{'DST_OFF':0}";
				command5.con = HMSetTime.this;
				command5.execute();
				
				// finish() runs as soon as the three tasks are started; nothing here waits for
				// their replies.
				finish();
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

		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with them; a missing key reads as 0 through getInt.
		hour = getIntent().getExtras().getInt("hour");
		minute = getIntent().getExtras().getInt("min");
		year = getIntent().getExtras().getInt("year") + 2000;
		month = getIntent().getExtras().getInt("month");
		day = getIntent().getExtras().getInt("day");
		
		// Labels are zero-padded to two digits, so 7 shows as 07; the year is shown in full.
		txtHour.setText(String.format("%02d",getIntent().getExtras().getInt("hour")));
		txtMin.setText(String.format("%02d",getIntent().getExtras().getInt("min")));
		txtYear.setText(String.valueOf(getIntent().getExtras().getInt("year")+2000));
		txtMonth.setText(String.format("%02d",getIntent().getExtras().getInt("month")));
		txtDay.setText(String.format("%02d",getIntent().getExtras().getInt("day")));

	}


	@Override
	public void onClick(View v) {

		// Each arrow changes one field and wraps at its limits. Hour 23 plus goes to 0, minute 0
		// minus goes to 59, month 12 plus goes to 1, and day moves between 1 and 31.
		if (v == minusHour) {
			if (hour > 0) {
				hour--;
			} else {
				hour = 23;
			}
		} else if (v == minusMinutes) {
			if (minute > 0) {
				minute--;
			} else {
				minute = 59;
			}
		}

		else if (v == plusHour) {
			if (hour < 23) {
				hour++;
			} else {
				hour = 0;
			}
		} else if (v == plusMinutes) {
			if (minute < 59) {
				minute++;
			} else {
				minute = 0;
			}
		}
		
		else if(v == plusYear){
			// The year has no upper bound, and minus stops at 2012: at 2012 a tap leaves it
			// unchanged.
			year++;
		}
		else if(v == minusYear){
			if(year>2012){
			year--;
			}
		}
		
		else if(v == plusMonth){
			if(month < 12){
				month++;
			}
			else {
				month = 1;
			}
		}
		else if(v == minusMonth){
			if(month > 1){
				month--;
			}
			else {
				month = 12;
			}
		}
		else if(v == plusDay){
			if(day < 31){
				day++;
			}
			else{
				day=1;
			}
		}
		else if(v == minusDay){
			if(day > 1){
				day--;
			}
			else{
				day=31;
			}
		}

		// All five labels are refreshed after every tap, not only the one that changed; %02d
		// leaves a four-digit year as it is.
		txtHour.setText(String.format("%02d",hour));
		txtMin.setText(String.format("%02d",minute));
		txtYear.setText(String.format("%02d",year));
		txtMonth.setText(String.format("%02d",month));
		txtDay.setText(String.format("%02d",day));
		
		// Copies the values into HeatMiserActivity's static fields and turns the year back into an
		// offset from 2000, so 2024 becomes 24.
		HeatMiserActivity.timeHour = hour;
		HeatMiserActivity.timeMinute = minute;
		HeatMiserActivity.timeMonth = month;
		HeatMiserActivity.timeYear = year - 2000;
		HeatMiserActivity.timeDay = day;

	}

}
