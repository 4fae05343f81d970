/*
 * Shows and edits a heating timetable stored in the shared HMStatics.roomDetails.programArray, and
 * every edit changes that array in place. The array is read as day blocks of twelve ints: four
 * slots, each holding an hour, a minute and a temperature. The wake, leave, return and sleep
 * buttons choose the slot by setting locationBack to 0, 3, 6 or 9. setupview fills the table rows
 * from the array and tags each row with its hour and minute strings and the index of its
 * temperature. Tapping a row opens a 24-hour time picker that snaps to half hours, then a
 * temperature picker whose Set button writes all three values back; the picker's Clear slot button
 * writes an empty slot instead.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.views.HMNumberPicker;

/**
 * Both the slot buttons and the table rows use this activity as their click listener, and onClick
 * tells them apart by reference.
 */
public class HMSetTimes extends Activity implements OnClickListener {
    /**
     * previous holds the slot button that is shown as selected, so the next slot click can
     * deselect it.
     */
    Button wake, leave, returns, sleep, copy, previous;
    /**
     * This is the same array object as HMStatics.roomDetails.programArray, because Java array
     * assignment shares the reference, so writes through it reach the shared room details.
     */
    int[] arrayTimes;
    /**
     * Offset of the chosen slot inside a twelve-int day block: 0 wake, 3 leave, 6 return, 9 sleep.
     * It is added to each day's base index when rows are drawn and read back.
     */
    int locationBack = 0;
    /**
     * Set only while onTimeChanged moves the minute itself, so the callback that setCurrentMinute
     * triggers returns without snapping again.
     */
    private boolean mIgnoreEvent = false;
    /**
     * Minute step for the time picker; onTimeChanged only lets minutes that are multiples of this
     * through.
     */
    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * Temperature and time labels for the seven rows; in the non-7day mode only the Monday and
     * Sunday pairs are shown.
     */
    TextView txtMondayTemp, txtMondayTime, txtTuesdayTemp, txtTuesdayTime,
            txtWednesdayTemp, txtWednesdayTime, txtThursdayTemp,
            txtThursdayTime, txtFridayTemp, txtFridayTime, txtSaturdayTemp,
            txtSaturdayTime, txtSundayTemp, txtSundayTime;
    /**
     * Rebuilt on every setupview call from the timepicker layout; onTimeSet creates its own local
     * Dialog for the temperature picker instead of this one.
     */
    Dialog diag;

    /**
     * Binds the slot buttons, points arrayTimes at the shared program, starts on the wake slot and
     * draws the rows. arrayTimes and the button fields must be set before setupview, which reads
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settimes);
        wake = (Button) findViewById(R.id.btnWake);
        leave = (Button) findViewById(R.id.btnLeave);
        returns = (Button) findViewById(R.id.btnReturn);
        sleep = (Button) findViewById(R.id.btnSleep);
        copy = (Button) findViewById(R.id.btnCopy);
        // Needs HMStatics.roomDetails to be loaded before this activity starts; setupview indexes
        // this array right away.
        arrayTimes = HMStatics.roomDetails.programArray;
        this.copy.setVisibility(View.VISIBLE);
        // Selecting wake here matches the initial locationBack of 0, and previous starts as wake
        // so the first slot click has a button to deselect.
        wake.setSelected(true);
        previous = (wake);


        // This check overrides the earlier VISIBLE call, so the copy button only shows when
        // connectionType is 1.
        if (HMStatics.connectionType == 1) {
            this.copy.setVisibility(View.VISIBLE);
        } else {
            this.copy.setVisibility(View.GONE);
        }

        // Draws the rows for locationBack 0, the wake slot.
        setupview();
        copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // copyArray is reset to null before HeatMiserActivity opens, so that screen starts
                // without an earlier copy.
                HMStatics.copyArray = null;
                // Opens HeatMiserActivity with selection true, type 7, an empty group zone list
                // and the room's type and program mode as extras.
                Intent inte = new Intent(HMSetTimes.this,
                        HeatMiserActivity.class);
                inte.putExtra("selection", true);
                inte.putExtra("type", 7);
                inte.putExtra("groupzones", new String[0]);
                inte.putExtra("typeMode", HMStatics.roomDetails.getType());
                inte.putExtra("progMode", HMStatics.roomDetails.PROGRAM_MODE);
                startActivity(inte);
            }
        });

    }

    /**
     * Redraws every row from arrayTimes for the current locationBack, storing each row's hour
     * string, minute string and temperature index as view tags. onClick and the picker callbacks
     * later read these tags instead of recomputing indexes. It also re-registers the click
     * listeners and rebuilds diag, so it is safe to call after each click.
     */
    void setupview() {
        ImageView vi = (ImageView) findViewById(R.id.txtHeaderTitle);
        vi.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtRoomName))
                .setText("Set heating times");
        ((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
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
        // A new Dialog is built on every call and replaces the previous one in the field.
        diag = new Dialog(HMSetTimes.this);
        diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diag.setContentView(R.layout.timepicker);
        // 7day mode gives each row its own day block: Sunday at 0, Monday at 12, Tuesday at 24 and
        // so on up to Saturday at 72. The row for a day reads hour at base+locationBack, minute
        // one later and temperature two later.
        if (HMStatics.roomDetails.PROGRAM_MODE.equalsIgnoreCase("7day")) {
            String minutes = "";
            // Pads single-digit values with a leading zero: 5 becomes "05" while 30 stays "30".
            // The same padding is used for every hour and minute below.
            if (String.valueOf(arrayTimes[locationBack + 1]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 1]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 1]);
            }
            String hours = "";
            if (String.valueOf(arrayTimes[locationBack + 0]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 0]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 0]);
            }
            // editName and editPasswordConfirm are used as tag keys for the row's hour and minute
            // strings; onClick passes them back to the time picker as its starting time.
            findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
                    minutes);
            // The temperature index is stored as an Integer; the picker callbacks subtract 2 from
            // it to reach the slot's hour. For wake on Sunday this is 2, so the hour is index 0.
            findViewById(R.id.tblRowSeven).setTag(R.id.tempValues,
                    locationBack + 2);
            // An hour of 24 marks an unused slot. The tag is changed to "23" so the time picker
            // opens on a valid hour, and the row shows dashes instead of a time and temperature.
            if (hours.equals("24")) {
                findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtSundayTemp.setText("-- ");
            } else {
                txtSundayTemp.setText(arrayTimes[locationBack + 2]
                        + HMStatics.tempformat + " ");
            }
            txtSundayTime.setText(hours + ":" + minutes);
            // Monday block: hour at locationBack+12, minute at +13, temperature at +14. For the
            // leave slot that is 15, 16 and 17.
            if (String.valueOf(arrayTimes[locationBack + 13]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 13]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 13]);
            }
            if (String.valueOf(arrayTimes[locationBack + 12]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 12]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 12]);
            }

            findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowOne)
                    .setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.tempValues,
                    locationBack + 14);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtMondayTemp.setText("-- ");
            } else {
                txtMondayTemp.setText(arrayTimes[locationBack + 14]
                        + HMStatics.tempformat + " ");
            }
            txtMondayTime.setText(hours + ":" + minutes);
            // Tuesday block starting at 24; the next four blocks follow twelve apart, ending with
            // Saturday at 72.
            if (String.valueOf(arrayTimes[locationBack + 25]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 25]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 25]);
            }
            if (String.valueOf(arrayTimes[locationBack + 24]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 24]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 24]);
            }
            findViewById(R.id.tblRowTwo).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowTwo).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowTwo).setTag(R.id.tempValues,
                    locationBack + 26);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowTwo).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtTuesdayTemp.setText("-- ");
            } else {
                txtTuesdayTemp.setText(arrayTimes[locationBack + 26]
                        + HMStatics.tempformat + " ");
            }
            txtTuesdayTime.setText(hours + ":" + minutes);
            // Wednesday block starting at 36.
            if (String.valueOf(arrayTimes[locationBack + 37]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 37]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 37]);
            }
            if (String.valueOf(arrayTimes[locationBack + 36]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 36]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 36]);
            }
            findViewById(R.id.tblRowThree).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowThree).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowThree).setTag(R.id.tempValues,
                    locationBack + 38);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowThree).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtWednesdayTemp.setText("-- ");
            } else {
                txtWednesdayTemp.setText(arrayTimes[locationBack + 38]
                        + HMStatics.tempformat + " ");
            }
            txtWednesdayTime.setText(hours + ":" + minutes);
            // Thursday block starting at 48.
            if (String.valueOf(arrayTimes[locationBack + 49]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 49]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 49]);
            }
            if (String.valueOf(arrayTimes[locationBack + 48]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 48]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 48]);
            }
            findViewById(R.id.tblRowFour).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowFour).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowFour).setTag(R.id.tempValues,
                    locationBack + 50);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowFour).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtThursdayTemp.setText("-- ");
            } else {
                txtThursdayTemp.setText(arrayTimes[locationBack + 50]
                        + HMStatics.tempformat + " ");
            }
            txtThursdayTime.setText(hours + ":" + minutes);
            // Friday block starting at 60.
            if (String.valueOf(arrayTimes[locationBack + 61]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 61]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 61]);
            }
            if (String.valueOf(arrayTimes[locationBack + 60]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 60]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 60]);
            }
            findViewById(R.id.tblRowFive).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowFive).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowFive).setTag(R.id.tempValues,
                    locationBack + 62);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowFive).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtFridayTemp.setText("-- ");
            } else {
                txtFridayTemp.setText(arrayTimes[locationBack + 62]
                        + HMStatics.tempformat + " ");
            }
            txtFridayTime.setText(hours + ":" + minutes);
            // Saturday block starting at 72; with the sleep slot, the temperature index is 9+74 =
            // 83.
            if (String.valueOf(arrayTimes[locationBack + 73]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 73]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 73]);
            }
            if (String.valueOf(arrayTimes[locationBack + 72]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 72]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 72]);
            }
            findViewById(R.id.tblRowSix).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSix).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowSix).setTag(R.id.tempValues,
                    locationBack + 74);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowSix).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtSaturdayTemp.setText("-- ");
            } else {
                txtSaturdayTemp.setText(arrayTimes[locationBack + 74]
                        + HMStatics.tempformat + " ");
            }
            txtSaturdayTime.setText(hours + ":" + minutes);
        } else {
            // In the non-7day mode only two blocks are shown, so the five middle rows are hidden
            // and the remaining two rows are relabelled.
            findViewById(R.id.tblRowTwo).setVisibility(View.GONE);
            findViewById(R.id.tblRowThree).setVisibility(View.GONE);
            findViewById(R.id.tblRowFour).setVisibility(View.GONE);
            findViewById(R.id.tblRowFive).setVisibility(View.GONE);
            findViewById(R.id.tblRowSix).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtMonday)).setText("Weekdays");
            ((TextView) findViewById(R.id.txtSunday)).setText("Weekends");
            String minutes = "";
            // Block 0 goes into the Monday row, now labelled Weekdays. In 7day mode, block 0 goes
            // into the Sunday row instead.
            if (String.valueOf(arrayTimes[locationBack + 1]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 1]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 1]);
            }
            String hours = "";
            if (String.valueOf(arrayTimes[locationBack + 0]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 0]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 0]);
            }

            findViewById(R.id.tblRowOne).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowOne)
                    .setTag(R.id.editPasswordConfirm, minutes);
            findViewById(R.id.tblRowOne).setTag(R.id.tempValues,
                    locationBack + 2);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowOne).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtMondayTemp.setText("-- ");
            } else {
                txtMondayTemp.setText(arrayTimes[locationBack + 2]
                        + HMStatics.tempformat + " ");
            }
            txtMondayTime.setText(hours + ":" + minutes);
            // Block 12 goes into the Sunday row, now labelled Weekends, with its temperature index
            // at locationBack+14.
            if (String.valueOf(arrayTimes[locationBack + 13]).length() > 1) {
                minutes = String.valueOf(arrayTimes[locationBack + 13]);
            } else {
                minutes = "0" + String.valueOf(arrayTimes[locationBack + 13]);
            }
            if (String.valueOf(arrayTimes[locationBack + 12]).length() > 1) {
                hours = String.valueOf(arrayTimes[locationBack + 12]);
            } else {
                hours = "0" + String.valueOf(arrayTimes[locationBack + 12]);
            }

            findViewById(R.id.tblRowSeven).setTag(R.id.editName, hours);
            findViewById(R.id.tblRowSeven).setTag(R.id.editPasswordConfirm,
                    minutes);
            findViewById(R.id.tblRowSeven).setTag(R.id.tempValues,
                    locationBack + 14);
            if (hours.equals("24")) {
                findViewById(R.id.tblRowSeven).setTag(R.id.editName, "23");
                hours = "--";
                minutes = "--";
                txtSundayTemp.setText("-- ");
            } else {
                txtSundayTemp.setText(arrayTimes[locationBack + 14]
                        + HMStatics.tempformat + " ");
            }
            txtSundayTime.setText(hours + ":" + minutes);
        }
        // All seven rows get a listener, including hidden ones; a hidden row cannot be tapped, so
        // it cannot open the picker.
        findViewById(R.id.tblRowOne).setOnClickListener(this);
        findViewById(R.id.tblRowTwo).setOnClickListener(this);
        findViewById(R.id.tblRowThree).setOnClickListener(this);
        findViewById(R.id.tblRowFour).setOnClickListener(this);
        findViewById(R.id.tblRowFive).setOnClickListener(this);
        findViewById(R.id.tblRowSix).setOnClickListener(this);
        findViewById(R.id.tblRowSeven).setOnClickListener(this);
    }

    /**
     * A slot button only moves the selection and changes locationBack; any other clicked view is
     * treated as a table row and starts the time-then-temperature edit. In both cases setupview
     * runs at the end, so the rows redraw for the current slot.
     */
    @Override
    public void onClick(final View v) {
        // Each slot branch deselects previous before selecting the new button, so only one slot
        // button stays highlighted.
        if (v == wake) {
            previous.setSelected(false);
            wake.setSelected(true);
            previous = wake;
            // Wake slot: hour, minute and temperature at positions 0, 1 and 2 of each day block.
            locationBack = 0;
        } else if (v == leave) {
            previous.setSelected(false);
            leave.setSelected(true);
            previous = leave;
            // Leave slot: positions 3, 4 and 5 of each day block.
            locationBack = 3;
        } else if (v == returns) {
            previous.setSelected(false);
            returns.setSelected(true);
            previous = returns;
            // Return slot: positions 6, 7 and 8 of each day block.
            locationBack = 6;
        } else if (v == sleep) {
            previous.setSelected(false);
            sleep.setSelected(true);
            previous = sleep;
            // Sleep slot: positions 9, 10 and 11, the last slot in the block.
            locationBack = 9;
        } else {
            // v is final so the anonymous listeners below can compare it against each row to find
            // out which row opened the picker.
            TimePickerDialog dg = new TimePickerDialog(this,
                    new OnTimeSetListener() {

                        // Runs when the time is accepted. It shows and tags the new time on the
                        // row, then opens a temperature dialog, and only that dialog's Set button
                        // writes to arrayTimes.
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay,
                                int minute) {
                            // This local Dialog shadows the diag field, so the Cancel and Set
                            // listeners below act on the temperature dialog.
                            final Dialog diag = new Dialog(HMSetTimes.this);
                            diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            diag.setContentView(R.layout.temppicker);

                            int tag = 0;

                            String minutes = "";
                            // The snapping in onTimeChanged limits the minute to 0 or 30, so
                            // padding turns 0 into "00".
                            if (String.valueOf(minute).length() > 1) {
                                minutes = String.valueOf(minute);
                            } else {
                                minutes = "0" + String.valueOf(minute);
                            }
                            // %02d gives the same zero padding as the minute code, so 7 becomes
                            // "07".
                            String hours = String.format("%02d", hourOfDay);
                            // Rows are matched by reference. Each branch updates the row's time
                            // label, reads its temperature index and stores the new hour and
                            // minute tags for the next time the picker opens.
                            if (v == findViewById(R.id.tblRowOne)) {
                                txtMondayTime.setText(hours + ":" + minutes);
                                // The tag was stored as an Integer by setupview; the cast unboxes
                                // it into the temperature index.
                                tag = (Integer) findViewById(R.id.tblRowOne)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowOne).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowOne).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowTwo)) {
                                txtTuesdayTime.setText(hours + ":" + minutes);
                                tag = (Integer) findViewById(R.id.tblRowTwo)
                                        .getTag(R.id.tempValues);

                                findViewById(R.id.tblRowTwo).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowTwo).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowThree)) {
                                txtWednesdayTime.setText(hours + ":" + minutes);

                                tag = (Integer) findViewById(R.id.tblRowThree)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowThree).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowThree).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowFour)) {
                                txtThursdayTime.setText(hours + ":" + minutes);

                                tag = (Integer) findViewById(R.id.tblRowFour)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowFour).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowFour).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowFive)) {
                                txtFridayTime.setText(hours + ":" + minutes);

                                tag = (Integer) findViewById(R.id.tblRowFive)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowFive).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowFive).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowSix)) {
                                txtSaturdayTime.setText(hours + ":" + minutes);

                                tag = (Integer) findViewById(R.id.tblRowSix)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowSix).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowSix).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            } else if (v == findViewById(R.id.tblRowSeven)) {
                                txtSundayTime.setText(hours + ":" + minutes);

                                tag = (Integer) findViewById(R.id.tblRowSeven)
                                        .getTag(R.id.tempValues);
                                findViewById(R.id.tblRowSeven).setTag(
                                        R.id.editName, hours);
                                findViewById(R.id.tblRowSeven).setTag(
                                        R.id.editPasswordConfirm, minutes);
                            }
                            // Final copies are needed because the Set button's anonymous listener
                            // captures them. The row's tag is the slot's temperature index, so the
                            // slot's hour is two entries before it.
                            final int tagcopy = tag - 2;
                            // s holds the minute string that the Set listener parses back into an
                            // int.
                            final String s = minutes;

                            // The slot's current temperature becomes the picker's starting value.
                            int temp = arrayTimes[tag];
                            final HMNumberPicker picker = (HMNumberPicker) diag
                                    .findViewById(R.id.numberPicker1);
                            // HMStatics.tempValue chooses the range: 5 to 35 when it is 0,
                            // otherwise 41 to 95.
                            if (HMStatics.tempValue == 0) {
                                picker.setMaxValue(35);
                                picker.setMinValue(5);
                            } else {
                                picker.setMaxValue(95);
                                picker.setMinValue(41);
                            }
                            // The range is set before the value so the starting temperature is
                            // checked against the right bounds.
                            picker.setValue(temp);
                            // FOCUS_BLOCK_DESCENDANTS stops the picker's child views from taking
                            // focus, so the value can be changed by scrolling but not edited as
                            // text.
                            picker.setDescendantFocusability(HMNumberPicker.FOCUS_BLOCK_DESCENDANTS);

                            // The dialog is shown before its buttons are wired. Its listeners are
                            // set on views in its own layout, which setContentView has already
                            // inflated.
                            diag.show();

                            Button cancel = (Button) diag
                                    .findViewById(R.id.btnCancel);
                            // Cancel closes the temperature dialog without writing to arrayTimes,
                            // while the row's time label and tags keep the values set above.
                            cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    diag.dismiss();
                                }
                            });
                            Button set = (Button) diag.findViewById(R.id.btnSet);
                            // Set shows the picked temperature on the row and then writes hour,
                            // minute and temperature into the three consecutive slot entries.
                            set.setOnClickListener(new OnClickListener() {

                                // v here is the table row that opened the time picker
                                @Override
                                public void onClick(View button) {
                                    if (v == findViewById(R.id.tblRowOne)) {
                                        txtMondayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowTwo)) {
                                        txtTuesdayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowThree)) {
                                        txtWednesdayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowFour)) {
                                        txtThursdayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowFive)) {
                                        txtFridayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowSix)) {
                                        txtSaturdayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    } else if (v == findViewById(R.id.tblRowSeven)) {
                                        txtSundayTemp.setText(picker
                                                .getValue()
                                                + HMStatics.tempformat + " ");
                                    }
                                    // byteValue narrows each value to a byte before it is stored
                                    // back as an int. Hours up to 23, minutes of 0 or 30 and
                                    // temperatures up to 95 all fit. For example, Tuesday and
                                    // leave give tag 29 and tagcopy 27, so 27, 28 and 29 are
                                    // written.
                                    arrayTimes[tagcopy] = Integer
                                            .valueOf(hours).byteValue();
                                    arrayTimes[tagcopy + 1] = Integer.valueOf(s)
                                            .byteValue();
                                    arrayTimes[tagcopy + 2] = Integer
                                            .valueOf(picker.getValue())
                                            .byteValue();

                                    int[] arrayTime = {
                                            arrayTimes[tagcopy
                                                    - locationBack],
                                            arrayTimes[tagcopy + 1
                                                    - locationBack],
                                            arrayTimes[tagcopy + 2
                                                    - locationBack],
                                            arrayTimes[tagcopy + 3
                                                    - locationBack],
                                            arrayTimes[tagcopy + 1 + 3
                                                    - locationBack],
                                            arrayTimes[tagcopy + 2 + 3
                                                    - locationBack],
                                            arrayTimes[tagcopy + 6
                                                    - locationBack],
                                            arrayTimes[tagcopy + 1 + 6
                                                    - locationBack],
                                            arrayTimes[tagcopy + 2 + 6
                                                    - locationBack],
                                            arrayTimes[tagcopy + 9
                                                    - locationBack],
                                            arrayTimes[tagcopy + 1 + 9
                                                    - locationBack],
                                            arrayTimes[tagcopy + 2 + 9
                                                    - locationBack], };

                                    // Closes the temperature dialog; the labels were already
                                    // updated above, so no redraw is needed.
                                    diag.dismiss();
                                }
                            });
                        }
                    }, Integer.valueOf(((String) v.getTag(R.id.editName))),
                    Integer.valueOf((String) v.getTag(R.id.editPasswordConfirm)),
                    true) {

                // snaps the minute picker to 30-minute steps
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay,
                                          int minute) {
                    // Snaps any minute to a multiple of 30. One step past a mark moves to the next
                    // mark, and anything else drops to the mark below: 1 goes to 30, 31 goes to 60
                    // and wraps to 0, 59 goes to 30 and 29 goes to 0.
                    if (!mIgnoreEvent) {
                        if (minute % TIME_PICKER_INTERVAL != 0) {
                            int minuteFloor = minute - minute
                                    % TIME_PICKER_INTERVAL;
                            minute = minuteFloor + (minute == minuteFloor + 1
                                    ? TIME_PICKER_INTERVAL : 0);

                            // 60 is not a valid minute, so it wraps to 0 without changing the
                            // hour.
                            if (minute == 60)
                                minute = 0;
                            // setCurrentMinute fires onTimeChanged again; the flag makes that
                            // nested call return at once, so it does not snap again.
                            mIgnoreEvent = true;
                            timePicker.setCurrentMinute(minute);
                            mIgnoreEvent = false;
                        }
                    }
                }
            };

            // The neutral button clears the tapped row's slot without opening the temperature
            // dialog.
            dg.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear slot",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Finds the tapped row the same way onTimeSet does, shows dashes on it
                            // and reads its temperature index.
                            int tag = 0;
                            if (v == findViewById(R.id.tblRowOne)) {

                                txtMondayTemp.setText("--");
                                txtMondayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowOne)
                                        .getTag(R.id.tempValues);

                            } else if (v == findViewById(R.id.tblRowTwo)) {
                                txtTuesdayTemp.setText("--");
                                txtTuesdayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowTwo)
                                        .getTag(R.id.tempValues);
                            } else if (v == findViewById(R.id.tblRowThree)) {
                                txtWednesdayTemp.setText("--");
                                txtWednesdayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowThree)
                                        .getTag(R.id.tempValues);
                            } else if (v == findViewById(R.id.tblRowFour)) {
                                txtThursdayTemp.setText("--");
                                txtThursdayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowFour)
                                        .getTag(R.id.tempValues);
                            } else if (v == findViewById(R.id.tblRowFive)) {
                                txtFridayTemp.setText("--");
                                txtFridayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowFive)
                                        .getTag(R.id.tempValues);
                            } else if (v == findViewById(R.id.tblRowSix)) {
                                txtSaturdayTemp.setText("--");
                                txtSaturdayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowSix)
                                        .getTag(R.id.tempValues);
                            } else if (v == findViewById(R.id.tblRowSeven)) {
                                txtSundayTemp.setText("--");
                                txtSundayTime.setText("--:--");
                                tag = (Integer) findViewById(R.id.tblRowSeven)
                                        .getTag(R.id.tempValues);
                            }

                            // The row's tag is the slot's temperature index; its hour is two before.
                            int tagcopy = tag - 2;

                            // an hour of 24 marks the slot as unused
                            arrayTimes[tagcopy] = Integer.valueOf("24")
                                    .byteValue();
                            // A cleared slot stores hour 24, minute 0 and temperature 15.
                            // setupview later draws an hour of 24 as dashes.
                            arrayTimes[tagcopy + 1] = Integer.valueOf("0")
                                    .byteValue();
                            arrayTimes[tagcopy + 2] = Integer.valueOf("15")
                                    .byteValue();
                            int[] arrayTime = {
                                    arrayTimes[tagcopy - locationBack],
                                    arrayTimes[tagcopy + 1 - locationBack],
                                    arrayTimes[tagcopy + 2 - locationBack],
                                    arrayTimes[tagcopy + 3 - locationBack],
                                    arrayTimes[tagcopy + 1 + 3 - locationBack],
                                    arrayTimes[tagcopy + 2 + 3 - locationBack],
                                    arrayTimes[tagcopy + 6 - locationBack],
                                    arrayTimes[tagcopy + 1 + 6 - locationBack],
                                    arrayTimes[tagcopy + 2 + 6 - locationBack],
                                    arrayTimes[tagcopy + 9 - locationBack],
                                    arrayTimes[tagcopy + 1 + 9 - locationBack],
                                    arrayTimes[tagcopy + 2 + 9 - locationBack], };

                            diag.dismiss();
                        }
                    });
            // show does not block, so the setupview call below runs before the user picks a time.
            dg.show();

        }
        // Redraws all rows for the current locationBack, which is what refreshes the table after a
        // slot button click.
        setupview();
    }

}
