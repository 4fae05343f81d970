/*
 * Lets the user pick a recent day and opens that day's temperature history graph. setupView labels
 * six text views with weekday names counted back from two days before today and registers eight
 * rows for clicks. onClick maps the tapped row to one of the history fields on
 * HMStatics.roomDetails, turns it into a graph URL with HMUtils.getGraphURL and opens HMHistory
 * with it. Any exception along the way shows a "no history" toast instead.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HMSelectHistoryDay extends Activity implements View.OnClickListener {
TableRow tblRowMonday,tblRowTuesday,tblRowWednesday,tblRowThursday,tblRowFriday,tblRowSaturday,tblRowSunday,tblRowToday,tblRowLast;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.historyselection);
        setupView();
    }
    public void setupView()
    {
    	tblRowMonday=(TableRow) findViewById(R.id.tblRowMonday);
        tblRowTuesday=(TableRow) findViewById(R.id.tblRowTuesday);
        tblRowWednesday=(TableRow) findViewById(R.id.tblRowWednesday);
        tblRowThursday=(TableRow) findViewById(R.id.tblRowThursday);
        tblRowFriday=(TableRow) findViewById(R.id.tblRowFriday);
        tblRowSaturday=(TableRow) findViewById(R.id.tblRowSaturday);
        tblRowSunday=(TableRow) findViewById(R.id.tblRowSunday);
        tblRowLast=(TableRow) findViewById(R.id.tblRowLast);
        
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // The first label is two days before today, and each later label is one day earlier; for
        // example, if today is Friday, the six labels read Wednesday, Tuesday, Monday, Sunday,
        // Saturday, Friday.
        c.add(Calendar.DAY_OF_MONTH, -2);
        now = c.getTime();
        // "EEEE" gives the full weekday name in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
        String asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDayOne)).setText(asWeek);
        
        // The same calendar is shifted again, so each step counts back from the previous label
        // rather than from today.
        c.add(Calendar.DAY_OF_MONTH, -1);
        now = c.getTime();
        dateFormat = new SimpleDateFormat("EEEE");
        asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDayTwo)).setText(asWeek);
        
        c.add(Calendar.DAY_OF_MONTH, -1);
        now = c.getTime();
        dateFormat = new SimpleDateFormat("EEEE");
        asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDayThree)).setText(asWeek);
        
        c.add(Calendar.DAY_OF_MONTH, -1);
        now = c.getTime();
        dateFormat = new SimpleDateFormat("EEEE");
        asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDayFour)).setText(asWeek);
        
        c.add(Calendar.DAY_OF_MONTH, -1);
        now = c.getTime();
        dateFormat = new SimpleDateFormat("EEEE");
        asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDayFive)).setText(asWeek);
       
        c.add(Calendar.DAY_OF_MONTH, -1);
        now = c.getTime();
        dateFormat = new SimpleDateFormat("EEEE");
        asWeek = dateFormat.format(now);
        ((TextView) findViewById(R.id.txtDaySix)).setText(asWeek);
        
        
        tblRowMonday.setOnClickListener(this);
        tblRowTuesday.setOnClickListener(this);
        tblRowWednesday.setOnClickListener(this);
        tblRowThursday.setOnClickListener(this);
        tblRowFriday.setOnClickListener(this);
        tblRowSaturday.setOnClickListener(this);
        tblRowSunday.setOnClickListener(this);
        tblRowLast.setOnClickListener(this);
        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtRoomName)).setText("History selection");
		((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
    }
	@Override
	public void onClick(View v) {
		try{
		Intent inte=new Intent(this, HMHistory.class);
		// Rows are matched by field order, not by their names: tblRowMonday opens todayHistory,
		// tblRowTuesday opens mondayHistory, and so on through tblRowLast, which opens
		// sundayHistory.
		if(v==tblRowMonday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.todayHistory));
		}else if(v==tblRowTuesday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.mondayHistory));
		}else if(v==tblRowWednesday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.tuesdayHistory));
		}else if(v==tblRowThursday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.wednesdayHistory));
		}else if(v==tblRowFriday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.thursdayHistory));
		}else if(v==tblRowSaturday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.fridayHistory));
		}else if(v==tblRowSunday)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.saturdayHistory));
		}else if(v==tblRowLast)
		{
			inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.sundayHistory));
		}
		// Only the eight rows are registered, so one of the branches above has always set "url" by
		// this point.
		startActivity(inte);
	}catch(Exception e)
	{
		// If building the URL or starting the activity throws, this toast is shown and no graph
		// opens.
		Toast.makeText(this, "This day has no history.", Toast.LENGTH_LONG).show();
	}
	}
}
