/*
 * Shows and edits the weekly hot-water switching times of the zone held in HMStatics.roomDetails,
 * one of four on/off slots at a time. onCreate either draws at once or asks roomDetails for the
 * timeclock, and event turns the reply into clockArrayNew before drawing. setupview reads the
 * selected slot of each visible day from clockArrayNew and stores its start and end parts as tags
 * on that day's table row. A row tap opens a start picker and then an end picker, seeded from
 * those tags. A long press copies a row so the next row tap pastes it. Both paths write into the
 * matching slot array inside clockArrayNew and then call setHotWaterTimes.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimerRoot;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimerTimes;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMTimePicker;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens for clicks on the four slot buttons and the seven day rows, and for long presses on the
 * rows. As the HMCommandResponse it receives the timeclock reply in event. Almost all state lives
 * in the shared HMStatics.roomDetails.clockArrayNew model and in tags on the row views, so this
 * activity and any other holder of roomDetails see the same times.
 */
public class HMHotWater extends Activity implements View.OnClickListener, View.OnLongClickListener, HMCommandResponse {


    /**
     * Minute step that both pickers' onTimeChanged overrides snap to, so stored minutes are
     * multiples of 5 unless a picker starts on another value.
     */
    private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * wake, leave, returns and sleep pick which of the four daily slots is shown and edited, and
     * exactly one of them is kept selected through previous. copy opens another activity with the
     * current timeclock.
     */
    Button wake, leave, returns, sleep, copy;
    /**
     * Set by a long press: the next row click pastes the copied times instead of opening the
     * pickers, and clears it.
     */
    boolean inCopy = false;
    /**
     * Label used only when pasting copied times into a row. wake and returns set "On at ", leave
     * and sleep set "Off at ".
     */
    String prePend = "On at ";
    /**
     * Offset of the selected slot: 0, 4, 8 and 12 map to time1, time2, time3 and time4 of each day
     * in every branch below. Only those four values are ever assigned in this class, so the
     * if-chains keyed on it always pick one array.
     */
    int locationBack = 0;
    int[] hotWaterArray;
    /**
     * Chooses the row layout in setupview: "7DAY" shows all seven days, "5DAY 2DAY" shows a
     * weekday row and a weekend row, and any other value shows a single "All Days" row. onCreate
     * overwrites this default from roomDetails.
     */
    String programMode = "7DAY";
    /**
     * Start hour and minute, two-digit strings, shared between the start picker callback and the
     * end picker callback it opens. onLongClick also fills them as the copy buffer for a paste.
     */
    String startHours, startMinute, endHours, endMinutes;
    /**
     * As fields, hours and minutes hold only the end time copied by onLongClick, because setupview
     * declares locals of the same names. hoursTwo and minutesTwo are scratch values that setupview
     * rewrites for every row it draws.
     */
    String hours = "", minutes = "", hoursTwo = "", minutesTwo = "";
    /**
     * Only the Time views are written in this class, each with a row's slot as "start - end" or
     * "--:-- - --:--".
     */
    TextView txtMondayTemp, txtMondayTime, txtTuesdayTemp, txtTuesdayTime, txtWednesdayTemp, txtWednesdayTime, txtThursdayTemp, txtThursdayTime,
            txtFridayTemp, txtFridayTime, txtSaturdayTemp, txtSaturdayTime, txtSundayTemp, txtSundayTime;
    /**
     * The slot button that is currently selected, so the next slot click can clear it. onCreate
     * sets it to wake before any click can arrive.
     */
    Button previous = null;
    /**
     * Set while the picker's minute is being adjusted programmatically, so the change is not handled again
     */
    private boolean mIgnoreEvent = false;

    /**
     * The program mode must be read before setupview runs, because it chooses the layout. Drawing
     * waits for clockArrayNew to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sethotwater);
        // Both branches read the same two fields, so the device type makes no difference here.
        if (HMStatics.roomDetails.getType() != 5) {
            programMode = HMStatics.roomDetails.PROGRAM_MODE;
            hotWaterArray = HMStatics.roomDetails.hotWaterArray;
        } else {
            programMode = HMStatics.roomDetails.PROGRAM_MODE;
            hotWaterArray = HMStatics.roomDetails.hotWaterArray;
        }
        wake = (Button) findViewById(R.id.btnWake);
        leave = (Button) findViewById(R.id.btnLeave);
        returns = (Button) findViewById(R.id.btnReturn);
        sleep = (Button) findViewById(R.id.btnSleep);
        copy = (Button) findViewById(R.id.btnCopy);
        // Starts with wake selected, which matches the initial locationBack of 0 (time1).
        wake.setSelected(true);
        copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Assigns the same HMTimerRoot object that roomDetails holds, not a copy, so later
                // edits made here show through timerCopyArray. The extras are read by
                // HeatMiserActivity.
                HMStatics.timerCopyArray = HMStatics.roomDetails.clockArrayNew;
                Intent inte = new Intent(HMHotWater.this, HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 7);
                inte.putExtra("timer", true);
                inte.putExtra("typeMode", HMStatics.roomDetails.getType());
                inte.putExtra("progMode", HMStatics.roomDetails.PROGRAM_MODE);
                startActivity(inte);
            }
        });
        // Without this, the first slot click would call setSelected on null.
        previous = wake;

        // With no timeclock loaded yet, the rows cannot be drawn. Drawing is left to event, which
        // rebuilds clockArrayNew from the reply and then calls setupview.
        if (HMStatics.roomDetails.clockArrayNew != null) {
            setupview();
        } else {
            // Hands this activity to roomDetails so the reply can come back through event.
            HMStatics.roomDetails.getTimeclock(HMHotWater.this);
        }
    }


    /**
     * Redraws every visible row from clockArrayNew for the slot chosen by locationBack and
     * re-registers the listeners. It is called after every click, after a cancelled slot and after
     * each reply, so the model, not the row text, is the state that counts. Each row's tags are
     * the only place the pickers and onLongClick read times from: editName holds the start hour,
     * editPasswordConfirm the start minute, editPassword the end hour and editTextGroupName the
     * end minute.
     */
    @SuppressWarnings("deprecation")
    public void setupview() {
        ((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName)).setText("Switching Times");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
        // Copying to other zones is offered only when connectionType is 1, and the button is
        // hidden otherwise.
        if (HMStatics.connectionType == 1) {
            copy.setVisibility(View.VISIBLE);
        } else {
            copy.setVisibility(View.GONE);
        }
        // setOnClickListener replaces any earlier listener, so calling this on every redraw does
        // not stack handlers.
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
        // Seven-day mode reads each weekday's own HMTimerTimes and fills rows one to seven, Monday
        // to Sunday.
        if (programMode.equalsIgnoreCase("7DAY")) {
            Object[] values = null;
            // values becomes the slot array itself: index 0 holds the start "HH:MM" and index 1
            // the end "HH:MM".
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time4;
            }
            // These locals shadow the hours and minutes fields, so redrawing never overwrites a
            // time copied by onLongClick. For example, values[0] "06:30" splits into hours "06"
            // and minutes "30", and values[1] "08:00" into hoursTwo "08" and minutesTwo "00",
            // giving "06:30 - 08:00".
            String minutes = values[0].toString().split(":")[1];
            String hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            // A start hour of "24" marks an empty slot, which is what "Cancel slot" writes. The
            // row shows dashes, and the tags get "23" instead of "24" (for both hours when both
            // are 24), so a later picker opens at 23:xx rather than hour 24.
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtMondayTime.setText("--:-- - --:--");
            } else {
                txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":"
                        + minutesTwo);
            }
            // These four tags are what a tap reads to seed the pickers and what a long press
            // copies. They must be set after the 24 check so the replaced hours are stored.
            findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, minutesTwo);
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.tuesday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.tuesday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.tuesday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.tuesday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtTuesdayTime.setText("--:-- - --:--");
            } else {
                txtTuesdayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":"
                        + minutesTwo);
            }
            findViewById(R.id.tblRowTwo).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowTwo).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, minutesTwo);
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.wednesday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.wednesday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.wednesday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.wednesday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtWednesdayTime.setText("--:-- - --:--");
            } else {
                txtWednesdayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowThree).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowThree).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowThree)
                    .setTag(R.id.editTextGroupName, minutesTwo);

            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.thursday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.thursday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.thursday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.thursday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtThursdayTime.setText("--:-- - --:--");
            } else {
                txtThursdayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }


            findViewById(R.id.tblRowFour).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowFour).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName,
                    minutesTwo);
            // Row four alone also gets this Integer tag, 67 plus the slot offset, for example 71
            // when leave is selected.
            findViewById(R.id.tblRowFour).setTag(R.id.tempValues,
                    67 + locationBack);

            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.friday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.friday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.friday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.friday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtFridayTime.setText("--:-- - --:--");
            } else {
                txtFridayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }
            findViewById(R.id.tblRowFive).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowFive).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowFive)
                    .setTag(R.id.editTextGroupName, minutesTwo);

            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.saturday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.saturday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.saturday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.saturday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            // The same empty-slot rule as the other days, with the two replacements in the other
            // order. They are independent, so the result is the same.
            if (hours.equals("24")) {
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                hours = "23";
                txtSaturdayTime.setText("--:-- - --:--");
            } else {
                txtSaturdayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }

            findViewById(R.id.tblRowSix).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowSix).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName,
                    minutesTwo);

            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtSundayTime.setText("--:-- - --:--");
            } else {
                txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo
                        + ":" + minutesTwo);
            }

            findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowSeven)
                    .setTag(R.id.editTextGroupName, minutesTwo);
        } else if (programMode.equalsIgnoreCase("5DAY 2DAY")) {
            findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
            findViewById(R.id.tblRowThree).setVisibility(View.GONE);
            findViewById(R.id.tblRowFour).setVisibility(View.GONE);
            findViewById(R.id.tblRowFive).setVisibility(View.GONE);
            findViewById(R.id.tblRowSix).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtMonday)).setText("Weekdays");
            ((TextView) findViewById(R.id.txtSunday)).setText("Weekends");
            Object[] values = null;
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.monday.time4;
            }
            String minutes = values[0].toString().split(":")[1];
            String hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            // In this row the tags are stored before the 24 check, so they keep the hours exactly
            // as read. The check only changes the displayed text and hoursTwo.
            findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowOne)
                    .setTag(R.id.editTextGroupName, minutesTwo);
            if (hours.equals("24")) {
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtMondayTime.setText("--:-- - --:--");
            } else {
                txtMondayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":"
                        + minutesTwo);
            }
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
            }
            minutes = values[0].toString().split(":")[1];
            hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            // Like the seven-day rows, the weekend row stores its tags after the 24 check, so an
            // empty slot seeds the picker with 23.
            if (hours.equals("24")) {
                hours = "23";
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtSundayTime.setText("--:-- - --:--");
            } else {
                txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":"
                        + minutesTwo);
            }
            findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);
        } else {
            findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
            findViewById(R.id.tblRowThree).setVisibility(View.GONE);
            findViewById(R.id.tblRowFour).setVisibility(View.GONE);
            findViewById(R.id.tblRowFive).setVisibility(View.GONE);
            findViewById(R.id.tblRowSix).setVisibility(View.GONE);
            findViewById(R.id.tblRowOne).setVisibility(View.GONE);
            // With row seven left alone in the table, it gets the cell background and extra
            // vertical padding.
            findViewById(R.id.tblRowSeven).setBackgroundResource(R.drawable.table_cell);
            findViewById(R.id.tblRowSeven).setPadding(0, 10, 0, 20);
            ((TextView) findViewById(R.id.txtSunday)).setGravity(Gravity.CENTER);
            ((TextView) findViewById(R.id.txtSunday)).setText("All Days");
            Object[] values = null;
            if ((locationBack == 0)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time1;
            } else if ((locationBack == 4)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time2;
            } else if ((locationBack == 8)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time3;
            } else if ((locationBack == 12)) {
                values = HMStatics.roomDetails.clockArrayNew.sunday.time4;
            }
            String minutes = values[0].toString().split(":")[1];
            String hours = values[0].toString().split(":")[0];
            hoursTwo = values[1].toString().split(":")[0];
            minutesTwo = values[1].toString().split(":")[1];
            // As in the weekday row, the tags are stored before the 24 check and keep the hours as
            // read.
            findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hoursTwo);
            findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName, minutesTwo);
            if (hours.equals("24")) {
                if (hoursTwo.equals("24"))
                    hoursTwo = "23";
                txtSundayTime.setText("--:-- - --:--");
            } else {
                txtSundayTime.setText(hours + ":" + minutes + " - " + hoursTwo + ":"
                        + minutesTwo);
            }
        }

        // Hidden rows get listeners too, but a view set to GONE cannot be tapped, so only the
        // visible rows respond.
        findViewById(R.id.tblRowOne).setOnClickListener(this);
        findViewById(R.id.tblRowTwo).setOnClickListener(this);
        findViewById(R.id.tblRowThree).setOnClickListener(this);
        findViewById(R.id.tblRowFour).setOnClickListener(this);
        findViewById(R.id.tblRowFive).setOnClickListener(this);
        findViewById(R.id.tblRowSix).setOnClickListener(this);
        findViewById(R.id.tblRowSeven).setOnClickListener(this);
        // The long press starts a copy of that row's four tag values, see onLongClick.
        findViewById(R.id.tblRowOne).setOnLongClickListener(this);
        findViewById(R.id.tblRowTwo).setOnLongClickListener(this);
        findViewById(R.id.tblRowThree).setOnLongClickListener(this);
        findViewById(R.id.tblRowFour).setOnLongClickListener(this);
        findViewById(R.id.tblRowFive).setOnLongClickListener(this);
        findViewById(R.id.tblRowSix).setOnLongClickListener(this);
        findViewById(R.id.tblRowSeven).setOnLongClickListener(this);
    }

    /**
     * Handles three kinds of click: a slot button changes locationBack, a row tap while inCopy is
     * set pastes the copied times, and any other row tap opens the start and end pickers. Every
     * path ends in setupview at the bottom, so slot changes are shown by the redraw, and a pasted
     * row is redrawn from the model straight away.
     */
    @Override
    public void onClick(final View v) {
        // Each slot button clears the previous selection, selects itself and sets the slot offset.
        // The rows are only redrawn for the new slot by the setupview call at the end of this
        // method.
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
        } else if (inCopy) {
            HMTimerTimes tag = new HMTimerTimes();
            if (v == findViewById(R.id.tblRowOne)) {
                // This text shows only the copied end time with the on/off label. The setupview
                // call at the end of onClick redraws the row from the model.
                txtMondayTime.setText(prePend + hours + ":" + minutes);
                // tag becomes the day's own HMTimerTimes inside clockArrayNew, not a copy, which
                // is what lets the slot write below reach the shared model.
                tag = HMStatics.roomDetails.clockArrayNew.monday;
                findViewById(R.id.tblRowOne).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowOne).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowTwo)) {
                txtTuesdayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.tuesday;
                findViewById(R.id.tblRowTwo).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowTwo).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowThree)) {
                txtWednesdayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.wednesday;
                findViewById(R.id.tblRowThree).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowThree).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowFour)) {
                txtThursdayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.thursday;
                findViewById(R.id.tblRowFour).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowFour).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowFive)) {
                txtFridayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.friday;
                findViewById(R.id.tblRowFive).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowFive).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowSix)) {
                txtSaturdayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.saturday;
                findViewById(R.id.tblRowSix).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowSix).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm,
                        startMinute);
            } else if (v == findViewById(R.id.tblRowSeven)) {
                txtSundayTime.setText(prePend + hours + ":" + minutes);
                tag = HMStatics.roomDetails.clockArrayNew.sunday;
                findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, hours);
                findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName,
                        minutes);
                findViewById(R.id.tblRowSeven).setTag(R.id.editName, startHours);
                findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
                        startMinute);
            }
            // The new two-element array is replaced by the chosen slot array, since locationBack
            // is always one of the four offsets. Assigning an array copies the reference, so
            // writing into timesetting changes clockArrayNew directly.
            Object[] timesetting = new Object[2];
            if ((locationBack == 0)) {
                timesetting = tag.time1;
            } else if ((locationBack == 4)) {
                timesetting = tag.time2;
            } else if ((locationBack == 8)) {
                timesetting = tag.time3;
            } else if ((locationBack == 12)) {
                timesetting = tag.time4;
            }
            // Writes the pasted times back in the same "HH:MM" form setupview splits on ":". For
            // example, copied 06:30 to 08:00 stores "06:30" and "08:00".
            timesetting[0] = startHours + ":" + startMinute;
            timesetting[1] = hours + ":" + minutes;
            // The model is already updated before setHotWaterTimes is called with this activity,
            // so whatever it reads from roomDetails includes the paste.
            HMStatics.roomDetails.setHotWaterTimes(HMHotWater.this);
            // One paste per copy: the next row click opens the pickers again.
            inCopy = false;
        } else {
            // Normal edit path: a start picker, then an end picker once a start is chosen, then a
            // write into the selected slot of the tapped row's day. clickedView keeps the tapped
            // row for the callbacks, which run later.
            final View clickedView = v;
            // The start picker opens at the hour and minute parsed from the row's start tags, for
            // example "06" and "30" become 6 and 30. Integer.valueOf throws NumberFormatException
            // if a tag is missing or not a number.
            HMTimePicker startPicker = new HMTimePicker(
                    HMHotWater.this,
                    new TimePickerDialog.OnTimeSetListener() {

                        public void onTimeSet(TimePicker view,
                                              int hour, int minute) {
                            // Pads to two digits so the stored text matches the "HH:MM" form: hour
                            // 7 becomes "07", and minute 45 stays "45".
                            startHours = (String.valueOf(hour).length() > 1) ? String
                                    .valueOf(hour) : "0"
                                    + String.valueOf(hour);
                            startMinute = (String.valueOf(minute).length() > 1) ? String
                                    .valueOf(minute) : "0"
                                    + String.valueOf(minute);

                            // The end picker is created only after a start time is set, and opens
                            // at the row's current end tags. Dismissing the start picker without
                            // setting a time therefore changes nothing.
                            HMTimePicker endPicker = new HMTimePicker(
                                    HMHotWater.this,
                                    new TimePickerDialog.OnTimeSetListener() {
                                        public void onTimeSet(
                                                TimePicker view,
                                                int endHour,
                                                int endMinute) {
                                            HMTimerTimes tag = new HMTimerTimes();
                                            // The end minute is padded to two digits, but the end
                                            // hour is not: hour 8 and minute 5 give "8" and "05",
                                            // so the slot stores "8:05".
                                            String mins = (String.valueOf(
                                                    endMinute).length() > 1) ? String
                                                    .valueOf(endMinute)
                                                    : "0"
                                                    + String.valueOf(endMinute);
                                            String endHourText = String
                                                    .valueOf(endHour);
                                            // Finds which day the tapped row stands for by
                                            // comparing view identity. It updates that row's text
                                            // and all four tags so a later tap or long press sees
                                            // the new times, and takes the day's HMTimerTimes from
                                            // clockArrayNew.
                                            if (clickedView == findViewById(R.id.tblRowOne)) {
                                                txtMondayTime.setText(startHours
                                                        + ":" + startMinute
                                                        + " - " + endHourText + ":"
                                                        + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.monday;
                                                findViewById(R.id.tblRowOne)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowOne)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowOne)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowOne)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowTwo)) {
                                                txtTuesdayTime.setText(startHours
                                                        + ":" + startMinute
                                                        + " - " + endHourText + ":"
                                                        + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.tuesday;
                                                findViewById(R.id.tblRowTwo)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowTwo)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowTwo)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowTwo)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowThree)) {
                                                txtWednesdayTime
                                                        .setText(startHours
                                                                + ":"
                                                                + startMinute
                                                                + " - " + endHourText
                                                                + ":" + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.wednesday;
                                                findViewById(R.id.tblRowThree)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowThree)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowThree)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowThree)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowFour)) {
                                                txtThursdayTime
                                                        .setText(startHours
                                                                + ":"
                                                                + startMinute
                                                                + " - " + endHourText
                                                                + ":" + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.thursday;
                                                findViewById(R.id.tblRowFour)
                                                        .setTag(R.id.editPassword,
                                                                endHourText);
                                                findViewById(R.id.tblRowFour)
                                                        .setTag(R.id.editTextGroupName,
                                                                mins);
                                                findViewById(R.id.tblRowFour)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowFour)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowFive)) {
                                                txtFridayTime.setText(startHours
                                                        + ":" + startMinute
                                                        + " - " + endHourText + ":"
                                                        + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.friday;
                                                findViewById(R.id.tblRowFive)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowFive)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowFive)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowFive)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowSix)) {
                                                txtSaturdayTime.setText(startHours
                                                        + ":" + startMinute
                                                        + " - " + endHourText + ":"
                                                        + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.saturday;
                                                findViewById(R.id.tblRowSix)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowSix)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowSix)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowSix)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            } else if (clickedView == findViewById(R.id.tblRowSeven)) {
                                                txtSundayTime.setText(startHours
                                                        + ":" + startMinute
                                                        + " - " + endHourText + ":"
                                                        + mins);
                                                tag = HMStatics.roomDetails.clockArrayNew.sunday;
                                                findViewById(R.id.tblRowSeven)
                                                        .setTag(R.id.editPassword, endHourText);
                                                findViewById(R.id.tblRowSeven)
                                                        .setTag(R.id.editTextGroupName, mins);
                                                findViewById(R.id.tblRowSeven)
                                                        .setTag(R.id.editName,
                                                                startHours);
                                                findViewById(R.id.tblRowSeven)
                                                        .setTag(R.id.editPasswordConfirm,
                                                                startMinute);
                                            }
                                            // Same slot selection as the paste path: the slot
                                            // array is taken by reference from the day, so the two
                                            // writes below change clockArrayNew itself.
                                            Object[] timesetting = new Object[2];
                                            if ((locationBack == 0)) {
                                                timesetting = tag.time1;
                                            } else if ((locationBack == 4)) {
                                                timesetting = tag.time2;
                                            } else if ((locationBack == 8)) {
                                                timesetting = tag.time3;
                                            } else if ((locationBack == 12)) {
                                                timesetting = tag.time4;
                                            }
                                            // The start comes from the fields set by the start
                                            // picker's callback, which always runs before this end
                                            // callback.
                                            timesetting[0] = startHours + ":"
                                                    + startMinute;
                                            timesetting[1] = endHourText + ":" + mins;
                                            // Unlike the cancel path, this callback does not call
                                            // setupview, so the row keeps the text set above until
                                            // the next redraw.
                                            HMStatics.roomDetails.setHotWaterTimes(HMHotWater.this);

                                        }
                                    },
                                    Integer.valueOf((String) clickedView.getTag(R.id.editPassword)),
                                    Integer.valueOf((String) clickedView.getTag(R.id.editTextGroupName)), true) {
                                // Keeps the end picker's minute on the 5-minute grid. The hour
                                // passed in is never changed here.
                                @Override
                                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                                    // mIgnoreEvent is a single activity field shared by both
                                    // pickers. It is true only during the setCurrentMinute call
                                    // below, which can call back into this method.
                                    if (!mIgnoreEvent) {
                                        // Snap the minute to the picker interval
                                        if (minuteOfHour % TIME_PICKER_INTERVAL != 0) {
                                            // The minute is moved to the next multiple of 5 when
                                            // it is exactly one above a multiple, as after
                                            // stepping up, and down to that multiple otherwise.
                                            // For example, 10 stepped up to 11 gives floor 10 and
                                            // 15. 10 stepped down to 9 gives floor 5, and since 9
                                            // is not 6 the result is 5.
                                            int minuteFloor = minuteOfHour - (minuteOfHour % TIME_PICKER_INTERVAL);
                                            minuteOfHour = minuteFloor + (minuteOfHour == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                                            // Stepping up from 55 to 56 computes 60, which is out
                                            // of range for a minute, so it wraps to 0 while the
                                            // hour stays as it is.
                                            if (minuteOfHour == 60) minuteOfHour = 0;
                                            // The flag is raised only around setCurrentMinute, so
                                            // the callback that call triggers is ignored instead
                                            // of snapping again.
                                            mIgnoreEvent = true;
                                            timePicker.setCurrentMinute(minuteOfHour);
                                            mIgnoreEvent = false;
                                        }
                                    }
                                }
                            };
                            // Shown from inside the start callback, so the two dialogs appear one
                            // after the other and never together.
                            endPicker.show();
                        }
                    },
                    Integer.valueOf((String) v.getTag(R.id.editName)),
                    Integer.valueOf((String) v.getTag(R.id.editPasswordConfirm)), true) {
                // Same 5-minute snapping as the end picker, guarded by the same shared
                // mIgnoreEvent flag.
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                    if (!mIgnoreEvent) {
                        // Snap the minute to the picker interval
                        if (minuteOfHour % TIME_PICKER_INTERVAL != 0) {
                            int minuteFloor = minuteOfHour - (minuteOfHour % TIME_PICKER_INTERVAL);
                            minuteOfHour = minuteFloor + (minuteOfHour == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                            if (minuteOfHour == 60) minuteOfHour = 0;
                            mIgnoreEvent = true;
                            timePicker.setCurrentMinute(minuteOfHour);
                            mIgnoreEvent = false;
                        }
                    }
                }
            };
            // The neutral button marks the slot as unused by writing "24:00" as both start and
            // end, which setupview then draws as dashes.
            startPicker.setButton(TimePickerDialog.BUTTON_NEUTRAL, "Cancel slot",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HMTimerTimes tag = new HMTimerTimes();
                            // Hour "24" is the empty-slot marker that setupview checks for.
                            // Setting the start fields here also leaves them at 24:00 for any
                            // later paste.
                            startHours = "24";
                            startMinute = "00";
                            // The tapped row gets "24"/"00" for all four tags and a "24:00 -
                            // 24:00" text, and tag becomes the day's model object, as in the
                            // end-picker callback.
                            if (clickedView == findViewById(R.id.tblRowOne)) {
                                txtMondayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.monday;
                                findViewById(R.id.tblRowOne).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowOne).setTag(R.id.editTextGroupName, "00");
                                findViewById(R.id.tblRowOne).setTag(R.id.editName, startHours);
                                findViewById(R.id.tblRowOne).setTag(R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowTwo)) {
                                txtTuesdayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.tuesday;
                                findViewById(R.id.tblRowTwo).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowTwo).setTag(R.id.editTextGroupName, "00");
                                findViewById(R.id.tblRowTwo).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowTwo).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowThree)) {
                                txtWednesdayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.wednesday;
                                findViewById(R.id.tblRowThree).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowThree).setTag(R.id.editTextGroupName,
                                        "00");
                                findViewById(R.id.tblRowThree).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowThree).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowFour)) {
                                txtThursdayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.thursday;
                                findViewById(R.id.tblRowFour).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowFour).setTag(R.id.editTextGroupName,
                                        "00");
                                findViewById(R.id.tblRowFour).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowFour).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowFive)) {
                                txtFridayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.friday;
                                findViewById(R.id.tblRowFive).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowFive).setTag(R.id.editTextGroupName,
                                        "00");
                                findViewById(R.id.tblRowFive).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowFive).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowSix)) {
                                txtSaturdayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.saturday;
                                findViewById(R.id.tblRowSix).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowSix).setTag(R.id.editTextGroupName,
                                        "00");
                                findViewById(R.id.tblRowSix).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowSix).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            } else if (clickedView == findViewById(R.id.tblRowSeven)) {
                                txtSundayTime.setText(startHours + ":"
                                        + startMinute + " - 24:00");
                                tag = HMStatics.roomDetails.clockArrayNew.sunday;
                                findViewById(R.id.tblRowSeven).setTag(R.id.editPassword, "24");
                                findViewById(R.id.tblRowSeven).setTag(R.id.editTextGroupName,
                                        "00");
                                findViewById(R.id.tblRowSeven).setTag(R.id.editName,
                                        startHours);
                                findViewById(R.id.tblRowSeven).setTag(
                                        R.id.editPasswordConfirm, startMinute);
                            }
                            // Writes 24:00 into both ends of the selected slot array, which is
                            // shared with clockArrayNew.
                            Object[] timesetting = new Object[2];
                            if ((locationBack == 0)) {
                                timesetting = tag.time1;
                            } else if ((locationBack == 4)) {
                                timesetting = tag.time2;
                            } else if ((locationBack == 8)) {
                                timesetting = tag.time3;
                            } else if ((locationBack == 12)) {
                                timesetting = tag.time4;
                            }
                            timesetting[0] = startHours + ":" + startMinute;
                            timesetting[1] = "24:00";
                            HMStatics.roomDetails.setHotWaterTimes(HMHotWater.this);
                            // Redraws at once, so the cancelled row shows "--:-- - --:--" and its
                            // tags are reset to 23 for the next picker.
                            setupview();
                        }
                    });
            // show does not block, so onClick carries on to setupview at once, before the user
            // picks anything.
            startPicker.show();
        }
        // Runs after every click: it shows the newly selected slot after a slot button, redraws a
        // pasted row, and, while a picker is open, redraws rows from the model as it is before the
        // edit.
        setupview();
    }


    /**
     * Copies the pressed row's four tags into the start fields and the hours/minutes fields, then
     * sets inCopy so the next row tap pastes them. The tags hold what setupview or the last edit
     * stored, for example "06", "30", "08", "00". With the 24 check, an empty seven-day slot
     * copies as "23".
     */
    @Override
    public boolean onLongClick(View v) {

        // The row's start and end times are copied; the next row clicked in onClick takes both.
        startHours = (String) v.getTag(R.id.editName);
        startMinute = (String) v.getTag(R.id.editPasswordConfirm);
        // These fields survive setupview redraws only because setupview declares locals with the
        // same names.
        hours = (String) v.getTag(R.id.editPassword);
        minutes = (String) v.getTag(R.id.editTextGroupName);
        Toast.makeText(this, "Values copied touch others to copy",
                Toast.LENGTH_LONG).show();
        inCopy = true;
        // Returning false reports the long press as not consumed, so the view's ordinary click
        // handling is not suppressed by this method.
        return false;
    }

    /**
     * Rebuilds clockArrayNew from a command reply and redraws. The reply is a JSON object whose
     * member named by roomDetails.device holds this zone's timeclock.
     */
    @Override
    public void event(String eventResponse) {
        String result = "";
        try {
            JSONObject finalResult = new JSONObject(
                    new JSONTokener(eventResponse));
            // org.json throws if the text is not a JSON object or the key is absent, and that
            // exception lands in the catch below. When the member is itself an object, getString
            // returns its JSON text, which Gson can then read.
            result = finalResult.getString(HMStatics.roomDetails.device);
        } catch (Exception e) {
            // A reply without this zone's times (a failed command) changes nothing.
            return;
        }
        Gson gson = new Gson();
        // Maps the zone's JSON onto HMTimerRoot, whose monday to sunday objects carry the time1 to
        // time4 arrays that setupview and the editors index into.
        HMTimerRoot root = gson.fromJson(result, HMTimerRoot.class);
        HMStatics.roomDetails.clockArrayNew = new HMTimerRoot();
        // clockArrayNew ends up as the parsed root, so every view of roomDetails now shares the
        // times from this reply.
        HMStatics.roomDetails.clockArrayNew = root;
        // Draws the rows for the first time when onCreate had to request the timeclock, or
        // refreshes them after a later reply.
        setupview();
    }

}
