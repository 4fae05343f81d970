/*
 * Offers the room's temperature history by day and opens HMHistory with a graph URL built from the
 * chosen day's data. setupView labels six day names counted back from today and binds eight rows;
 * onClick maps each row to one history field on HMStatics.roomDetails.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.HMHistory;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HMSelectHistoryDay extends Activity implements View.OnClickListener {
	/**
	 * The row names do not match the data: the Monday row opens today's history, the Tuesday row
	 * Monday's, and so on, ending with the Last row on Sunday's.
	 */
	TableRow tblRowMonday, tblRowTuesday,tblRowWednesday,tblRowThursday,tblRowFriday ,tblRowSaturday,tblRowSunday ,tblRowLast ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.historyselection);
		setupView();
	}

	public void setupView() {
		tblRowMonday = (TableRow) findViewById(R.id.tblRowMonday);
		tblRowTuesday = (TableRow) findViewById(R.id.tblRowTuesday);
		tblRowWednesday = (TableRow) findViewById(R.id.tblRowWednesday);
		tblRowThursday = (TableRow) findViewById(R.id.tblRowThursday);
		tblRowFriday = (TableRow) findViewById(R.id.tblRowFriday);
		tblRowSaturday = (TableRow) findViewById(R.id.tblRowSaturday);
		tblRowSunday = (TableRow) findViewById(R.id.tblRowSunday);
		tblRowLast = (TableRow) findViewById(R.id.tblRowLast);
		
		
		
		Date now = new Date();
		
		   Calendar c = Calendar.getInstance();
		   c.setTime(now);
		   // Labels start two days back and step back one day each, so if today is Friday the six
		   // labels read Wednesday, Tuesday, Monday, Sunday, Saturday, Friday.
		   c.add(Calendar.DAY_OF_MONTH, -2);
		   now = c.getTime();
		   // Locale.US gives English day names whatever the device language is.
		   SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.US);
		   String asWeek = dateFormat.format(now);
		   TextView t =(TextView)findViewById(R.id.txtDayOne);
		   t.setText(asWeek);
		   
		   c.add(Calendar.DAY_OF_MONTH, -1);
		  now = c.getTime();
		   asWeek = dateFormat.format(now);
		   t =(TextView)findViewById(R.id.txtDayTwo);
		   t.setText(asWeek);
		   
		   c.add(Calendar.DAY_OF_MONTH, -1);
			  now = c.getTime();
			   asWeek = dateFormat.format(now);
			   t =(TextView)findViewById(R.id.txtDayThree);
			   t.setText(asWeek);
			   
			   
			   c.add(Calendar.DAY_OF_MONTH, -1);
				  now = c.getTime();
				   asWeek = dateFormat.format(now);
				   t =(TextView)findViewById(R.id.txtDayFour);
				   t.setText(asWeek);
				   
				   
				   c.add(Calendar.DAY_OF_MONTH, -1);
					  now = c.getTime();
					   asWeek = dateFormat.format(now);
					   t =(TextView)findViewById(R.id.txtDayFive);
					   t.setText(asWeek);
					      
					   c.add(Calendar.DAY_OF_MONTH, -1);
						  now = c.getTime();
						   asWeek = dateFormat.format(now);
						   t =(TextView)findViewById(R.id.txtDaySix);
						   t.setText(asWeek);

		tblRowMonday.setOnClickListener(this);
		tblRowTuesday.setOnClickListener(this);
		tblRowWednesday.setOnClickListener(this);
		tblRowThursday.setOnClickListener(this);
		tblRowFriday.setOnClickListener(this);
		tblRowSaturday.setOnClickListener(this);
		tblRowSunday.setOnClickListener(this);
		tblRowLast.setOnClickListener(this);
		
		// The header image is hidden, and the room name text is reused as the screen title.
		ImageView header = (ImageView)findViewById(R.id.txtHeaderTitle);
		header.setVisibility(View.GONE);
	
		 t =(TextView)findViewById(R.id.txtRoomName);
		t.setText("History selection");
		t.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		
		// Any exception while building the URL, such as a day with no data, ends in the "no
		// history" toast instead of opening HMHistory.
		try{
			Intent inte = new Intent(HMSelectHistoryDay.this,HMHistory.class);
			
			if(v==tblRowMonday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.todayHistory));
			}else if(v==tblRowTuesday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.mondayHistory));	
			}else if(v==tblRowWednesday){
				inte.putExtra("url", HMUtils.getGraphURL( HMStatics.roomDetails.tuesdayHistory));
			}else if(v==tblRowThursday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.wednesdayHistory));
			}else if(v==tblRowFriday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.thursdayHistory));
			}else if(v==tblRowSaturday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.fridayHistory));	
			}else if(v==tblRowSunday){
				inte.putExtra("url", HMUtils.getGraphURL(HMStatics.roomDetails.saturdayHistory));
			}else if(v==tblRowLast){
				inte.putExtra("url", HMUtils.getGraphURL( HMStatics.roomDetails.sundayHistory));
			}
			
			startActivity(inte);
			}catch(Exception e){
				Toast.makeText(HMSelectHistoryDay.this, "This day has no history.", Toast.LENGTH_LONG).show();
			}
		
	}

}
