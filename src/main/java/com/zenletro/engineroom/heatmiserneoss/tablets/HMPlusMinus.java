/*
 * Sets a temporary temperature hold with plus and minus buttons for the temperature (5 to 35
 * degrees) and the duration (0 to 99.5 hours in half-hour steps). For type 0 the hold is sent to
 * the current room through HMStatics.roomDetails when the screen is destroyed, but only if
 * something changed. For type 1 extra buttons either hand the values to the main activity to pick
 * rooms or cancel all holds. The current temperature is also set as the activity's result code.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMPlusMinus extends Activity implements OnClickListener
{
    ImageView imgPlusTemp, imgPlusTime,imgMinusTemp,imgMinusTime;
    TextView txtHours,txtTemp;
    /**
     * These flags record whether either value was changed, so onDestroy sends no hold when the
     * user only opened and closed the screen.
     */
    Boolean hourChanged = false;
    Boolean tempChanged = false;
    float time = 0;
    /**
     * Starts at 24 degrees in both branches of setupView; the room's current value is not read.
     */
    int temp = 24;
    int type = 0;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plusminus);
        setupView();
    }

    /**
     * Request code 1 is the room-selection screen started from btnRooms; once it returns RESULT_OK
     * the hold has been passed on, so this screen closes too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                finish();
            }
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Only type 0 sends from here, and only when a value changed and a room is loaded; the
        // hours become minutes, for example 1.5 hr becomes 90.
        if(type == 0 && (tempChanged || hourChanged) && HMStatics.roomDetails != null) {
            HMStatics.roomDetails.setTempHold(String.valueOf(temp), String.valueOf(Math.round(time * 60)), this);
        }

    }

    void setupView()
    {
        ((ImageView)findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txtRoomName)).setText("Temperature Hold");
        ((TextView)findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
        // Type defaults to 0 when the extra is missing; 1 enables the room-selection and cancel
        // buttons below.
        type = getIntent().getIntExtra("type", 0);
        imgPlusTemp = (ImageView)findViewById(R.id.imgPlusTemp);
        imgPlusTime = (ImageView)findViewById(R.id.imgPlusTime);
        imgMinusTemp = (ImageView)findViewById(R.id.imgMinusTemp);
        imgMinusTime = (ImageView)findViewById(R.id.imgMinusTime);

        txtHours = (TextView)findViewById(R.id.txtHours);
        txtTemp = (TextView)findViewById(R.id.txtTemp);

        if(HMStatics.roomDetails != null) {
            // HOLD_TIME is "hh:mm"; convert to hours rounded to the nearest half hour
            time = (Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]) * 60);
            time = time + Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1]);
            time = time / 60;
            // Example: a HOLD_TIME of "01:20" gives 80 minutes, 1.333 hours, 2.667 half-hours
            // rounded to 3, so 1.5 hr is shown.
            time = ((float)Math.round(time * 2f))/2f;
            txtTemp.setText(String.valueOf(temp)+" \u2103");
            txtHours.setText(String.format("%.1f",time) + " hr");
        } else {
            txtTemp.setText(String.valueOf(temp)+" \u2103");
            txtHours.setText(String.format("%.1f",(double)0) + " hr");
        }



        imgMinusTemp.setOnClickListener(this);
        imgMinusTime.setOnClickListener(this);
        imgPlusTemp.setOnClickListener(this);
        imgPlusTime.setOnClickListener(this);

        if(type == 1)
        {
            findViewById(R.id.btnRooms).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRooms).setOnClickListener(this);
            findViewById(R.id.btnCancel).setOnClickListener(this);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        }

        // The result code carries the temperature, for example 24.
        setResult(temp);
    }
    @Override
    public void onClick(View v)
    {
        if(v == imgMinusTemp)
        {
            // Decrements only while above 5 and increments only while below 35, so temperature
            // stays within 5 to 35.
            if(temp > 5)
            {
                temp --;
                tempChanged = true;
            }

        }else if(v == imgMinusTime)
        {
            // Steps of 0.5 from any value greater than 0; the clamp below keeps time from going
            // negative.
            if(time > 0) {
                time -= 0.5f;
                hourChanged = true;
            }

        }else if(v == imgPlusTemp)
        {
            if(temp < 35)
            {
                temp ++;
                tempChanged = true;
            }

        }else if(v == imgPlusTime)
        {
            // Increments only while below 99.5, so the longest hold is 99.5 hours.
            if(time < 99.5) {
                time += 0.5f;
                hourChanged = true;
            }

        }

        // Keeps the time at zero or above; the text views are refreshed after every click,
        // including the button clicks below.
        if(time < 0)
        {
            time = 0;
        }
        txtTemp.setText(String.valueOf(temp)+" \u2103");
        txtHours.setText(String.format("%.1f",time) + " hr");

        // Both branches start the main activity in selection mode with type 2, the temperature and
        // the duration in minutes, and wait for its result with request code 1.
        if(v == findViewById(R.id.btnRooms))
        {
            if(!HMStatics.isTablet)
            {
                Intent inte = new Intent(HMPlusMinus.this,HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 2);
                inte.putExtra("TEMP", String.valueOf(temp));
                inte.putExtra("TIME", String.valueOf(Math.round(time * 60)));
                startActivityForResult(inte,1);
            } else {
                Intent inte = new Intent(HMPlusMinus.this,HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 2);
                inte.putExtra("TEMP", String.valueOf(temp));
                inte.putExtra("TIME", String.valueOf(Math.round(time * 60)));
                startActivityForResult(inte,1);
            }
        }else if(v == findViewById(R.id.btnCancel))
        {
            // Sends CANCEL_HOLD_ALL through HMUtils's command task and closes the screen without
            // waiting for the reply; for type 1 onDestroy sends no hold.
            HMUtils.SendCommandTask command = new HMUtils.SendCommandTask();
            command.command ="{'CANCEL_HOLD_ALL':0}";
            command.con = this;
            command.execute();
            finish();
        }
        // Updated after every click so the caller receives the latest temperature.
        setResult(temp);
    }
}
