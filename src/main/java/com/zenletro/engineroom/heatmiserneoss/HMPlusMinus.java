/*
 * Temperature hold editor. Plus and minus buttons step the temperature by one degree between 5 and
 * 35 and the hold time by half an hour between 0 and 99.5 hours, updating both labels after every
 * tap. For a single room (type 0), the hold is sent to HMStatics.roomDetails when the screen is
 * destroyed. For all rooms (type 1), two extra buttons appear. Rooms opens room selection for
 * result, carrying the temperature and the time in minutes. Cancel sends a cancel-all-holds
 * command to the devices in HMUtils.meshStats and closes. The current temperature is also returned
 * as the activity result code.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMPlusMinus extends Activity implements OnClickListener
{
    ImageView imgPlusTemp, imgPlusTime, imgMinusTemp, imgMinusTime;
    /**
     * Set by the plus and minus handlers only when a value actually moves; onDestroy sends nothing
     * unless one is true.
     */
    Boolean hourChanged = false, tempChanged = false;
    /**
     * Hold time in hours, kept on half-hour steps.
     */
    float time = 0f;
    /**
     * Starting temperature in degrees Celsius; setupView resets it to 21 even when room details
     * exist.
     */
    int temp = 21;
    TextView txtTemp, txtHours;
    int type = 0; //1 all rooms, 0 my room
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plusminus);
        
        if(HMUtils.isTabletDevice(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setupView();
    }

    /**
     * Request code 1 is the room selection started from the Rooms button; RESULT_OK from it closes
     * this screen too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if(requestCode == 1)
        {
            if(resultCode == Activity.RESULT_OK)
                this.finish();
        }
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // For a single room (type 0) the hold is sent only when the screen is destroyed,
        // something changed and the room's details are loaded, with time converted to minutes,
        // e.g. 1.5 h becomes 90.
        if(type == 0)
        {
            if((tempChanged || hourChanged) && HMStatics.roomDetails != null)
                HMStatics.roomDetails.setTempHold(String.valueOf(temp), String.valueOf(Math.round(time*60)), this);
        }
    }

    void setupView() {
        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName)).setText("Temperature Hold");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);

        // A missing extra defaults to 0, the single room mode.
        type = getIntent().getIntExtra("type", 0);
        
        imgPlusTemp = (ImageView)findViewById(R.id.imgPlusTemp);
        imgPlusTime = (ImageView)findViewById(R.id.imgPlusTime);
        
        imgMinusTemp = (ImageView)findViewById(R.id.imgMinusTemp);
        imgMinusTime = (ImageView)findViewById(R.id.imgMinusTime);
        
        txtHours = (TextView)findViewById(R.id.txtHours);
        txtTemp = (TextView)findViewById(R.id.txtTemp);

        if(HMStatics.roomDetails != null)
        {
            // HOLD_TIME is read as hours:minutes and converted to minutes, then to hours, then
            // rounded to the nearest half hour, e.g. "1:20" gives 80 min, then 1.33 h, then
            // round(2.67) = 3, so 1.5 h.
            time = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]) * 60 + Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
            time = time/60f;
            time = Math.round(time*2) / 2f;
            temp = 21;

            txtTemp.setText(String.valueOf(temp) + " \u2103");
            txtHours.setText(String.format("%.1f", time) + " hr");
        }
        else {

            txtTemp.setText(String.valueOf(temp) + " \u2103");
            // Without room details the time label shows 0.0 hr, matching the time field's initial
            // 0.
            txtHours.setText(String.format("%.1f", (double)0) + " hr");

        }

        imgMinusTemp.setOnClickListener(this);
        imgMinusTime.setOnClickListener(this);
        imgPlusTemp.setOnClickListener(this);
        imgPlusTime.setOnClickListener(this);

        // Rooms and Cancel are shown and wired only in all-rooms mode.
        if(type == 1)
        {
            findViewById(R.id.btnRooms).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRooms).setOnClickListener(this);
            findViewById(R.id.btnCancel).setOnClickListener(this);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
        }

        // The temperature is passed as the result code, not as RESULT_OK or an extra; it is set
        // again after every click.
        setResult(temp);
    }

    @Override
    public void onClick(View v) 
    {
        if(v == imgMinusTemp)
        {
            // Lower bound 5: at 5 a minus tap changes nothing and leaves tempChanged as it was.
            if(temp>5) {
                temp--;
                tempChanged = true;
            }
        }
        else if(v == imgMinusTime)
        {
            if(time > 0f)
            {
                time -= 0.5f;
                hourChanged = true;
            }
        }
        else if(v == imgPlusTemp)
        {
            if(temp<35) {
                temp++;
                tempChanged = true;
            }
        }
        else if(v == imgPlusTime)
        {
            // Upper bound: from 99.0 one tap reaches 99.5, after which plus does nothing.
            if(time < 99.5f)
            {
                time += 0.5f;
                hourChanged = true;
            }
        }
        
        // Guard that keeps time from showing a negative value.
        if(time < 0f)
            time = 0;
        
        // Labels are refreshed on every click, including Rooms and Cancel.
        txtTemp.setText(String.valueOf(temp) + " \u2103");
        txtHours.setText(String.format("%.1f", time) + " hr");
        
        if(v == findViewById(R.id.btnRooms))
        {
            Intent intent = new Intent(this, HeatMiserActivity.class);
            intent.putExtra("selection", true);
            intent.putExtra("type", 2);
            intent.putExtra("TEMP", String.valueOf(temp));
            // TIME is sent as whole minutes, e.g. 2.5 h becomes 150.
            intent.putExtra("TIME", String.valueOf(Math.round(time*60)));
            startActivityForResult(intent, 1);
        }
        else if(v == findViewById(R.id.btnCancel))
        {
            String devices = "";
            // Builds a comma-prefixed list of every device whose DEVICE_TYPE is not 128, e.g.
            // ",a,b"; replaceFirst below drops the leading comma to give "a,b".
            for(int x = 0; x < HMUtils.meshStats.devices.length; x++)
            {
                if(HMUtils.meshStats.devices[x].DEVICE_TYPE != 128)
                {
                    String deviceid = HMUtils.meshStats.devices[x].deviceid;
                    devices += ","+deviceid;
                }
            }
                
            HMUtils.SendMultiCommandTask sendcommand = new HMUtils.SendMultiCommandTask();
            // Cancel is sent once to all listed devices, and the screen closes without waiting for
            // the task's reply.
            sendcommand.command = "{'CANCEL_HOLD_ALL':0}";
            sendcommand.deviceid = devices.replaceFirst(",", "");
            sendcommand.con = this;
            sendcommand.execute();
            this.finish();
        }
        
        setResult(temp);
    }
}
