/*
 * Lists the account's locations (devices whose type id is "2") in a spinner and lets the user
 * enter one, remove one, add one or log out. onResume either reuses the list cached in
 * HMStatics.locationsList or runs SendCommandTask, whose reply reaches event(), which parses it
 * and calls setupView. Entering a location copies the chosen device into HMStatics and builds a
 * new HMDCB100, then SendCommandDevice fetches the device status. A status of -1 stores the
 * thermostats in HMUtils.meshStats and runs SendGeoStateTask, which opens the multi-room or
 * single-room screen; any other status opens HMOffline. All tasks share state through static
 * fields of HMStatics and HMUtils, so the go button must fill device_id and device before the
 * status and geo requests run.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMLocationsAdapter;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMCommandStatus;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDCB100;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoState;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLocationsRoot;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMStatus;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HMLocations extends Activity implements OnClickListener, HMCommandResponse {

    public int dcbRetryCount = 0;
    Spinner location;

    ArrayList<String> locationString;
    ListView list;
    LinearLayout addGroup, cancel, removeLocation, logout;
    HMLoadingDialog loadingDialog;
    SendCommandDevice device;
    /* Declare data object */
    HMLocationsRoot locations;
    /**
     * Device id saved under the config key "autologin"; an empty string means no location is
     * remembered. It is read again on each onResume.
     */
    String autoLoginMac = "";
    /**
     * Set to true by setupView when a listed location matches autoLoginMac; nothing shown here
     * sets it back to false.
     */
    boolean autoLoginPresent = false;
    Boolean removal = false;

    /**
     * Set when SendCommandDevice opens the offline screen, so a later onResume does not fetch or
     * rebuild the list.
     */
    Boolean offlineFail = false;

    HMLocationsAdapter adapter;
    ArrayAdapter spinnerAdapter;
    CheckBox autoLoginLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.addgroup);

        if (HMUtils.isTabletDevice(HMLocations.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        loadingDialog = new HMLoadingDialog(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending status request keeps its onPostExecute from starting screens for
        // an activity that is already gone, because AsyncTask skips onPostExecute after cancel.
        if (device != null) {
            device.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!offlineFail) {
            autoLoginMac = HMUtils.getConfigEntry(this, "autologin", "");

            // With no cached list, SendCommandTask fetches one, and event() dismisses the dialog
            // shown here. Otherwise a fresh HMLocationsRoot wraps the cached array, so setupView
            // can replace locations.devices with its filtered copy while
            // HMStatics.locationsList.devices stays as it was.
            if (HMStatics.locationsList == null) {
                SendCommandTask task = new SendCommandTask();
                task.loc = this;
                task.execute();
                loadingDialog.show();

            } else {
                locations = new HMLocationsRoot();
                locations.devices = HMStatics.locationsList.devices;
                setupView();
            }
        }
    }

    /**
     * Needs locations set. It keeps only devices of type "2", builds the spinner names, finds the
     * remembered location, wires every button, and then may enter that location at once.
     */
    public void setupView() {

        addGroup = (LinearLayout) findViewById(R.id.btnAddLocation);

        logout = (LinearLayout) findViewById(R.id.btnLogout);
        autoLoginLocation = (CheckBox) findViewById(R.id.txtSetType);
        /* Add locations to array list */
        locationString = new ArrayList<String>();

        int i = 0;

        ArrayList<HMDevice> devicesTemp = new ArrayList<HMDevice>();
        for (HMDevice dev : locations.devices) {
            if (dev.devicetypeid.equals("2")) {
                locationString.add(dev.devicename);
                i++;
                devicesTemp.add(dev);
                // A match sets the static device name and device and ticks the checkbox, so the go
                // handler re-saves this id as the remembered one.
                if (!autoLoginMac.equals("")) {
                    if (dev.deviceid.equals(autoLoginMac)) {
                        autoLoginPresent = true;
                        HMStatics.device_name = dev.devicename;
                        HMStatics.device = dev;
                        autoLoginLocation.setChecked(true);
                    }
                }
            }
        }

        // Copies the filtered list into an array of exactly i entries, which replaces the
        // unfiltered array the rest of this class indexes by spinner position.
        HMDevice[] devicesArray = new HMDevice[i];
        i = 0;
        for (HMDevice device : devicesTemp) {
            devicesArray[i] = device;
            i++;
        }
        locations.devices = devicesArray;


        if (!autoLoginMac.equals("")) {
            // An intent carrying the "skip" extra turns off automatic entry, so the loading dialog
            // is shown only when the remembered location will really be entered.
            if (autoLoginPresent && !getIntent().hasExtra("skip")) {
                HMStatics.device_id = autoLoginMac;
                loadingDialog.show();
            }
        }

        spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, locationString);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.spinDropDown);
        spinner.setAdapter(spinnerAdapter);
        location = (Spinner) findViewById(R.id.spinDropDown);
        location.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The remove button is shown only for a selected location whose type is "0" or
                // empty.
                if (locations.devices[location.getSelectedItemPosition()].type
                        .equals("0")
                        || locations.devices[location.getSelectedItemPosition()].type == "") {
                    removeLocation.setVisibility(View.VISIBLE);
                } else {
                    removeLocation.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // With no names, the spinner and the location info panel are hidden.
        if (locationString.size() < 1) {
            location.setVisibility(View.GONE);
            findViewById(R.id.linLocationInfo).setVisibility(View.GONE);
        }
        /* Set Button Listeners */
        if (locations.devices.length > 0) {
            removeLocation = (LinearLayout) findViewById(R.id.btnRemoveLocation);
            removeLocation.setVisibility(View.VISIBLE);
            removeLocation.setOnClickListener(this);
        }

        // The spinner starts on entry 0, so the remove button's first visibility follows that
        // entry's type, as the selection handler does later.
        if (locations.devices != null && locations.devices.length > 0) {
            if (!locations.devices[0].type.equals("0")) {
                removeLocation.setVisibility(View.GONE);
            }
        }
        cancel = (LinearLayout) findViewById(R.id.btnExit);

        // Logging out clears the cached state object and opens the log-in screen with "skip", then
        // closes this screen.
        logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inte = new Intent(HMLocations.this, HMLogin.class);

                HMStatics.stateDCB = null;
                inte.putExtra("skip", true);
                startActivity(inte);
                finish();
            }
        });

        // The go handler. The selected spinner position indexes locations.devices, and that device
        // becomes the current device in HMStatics.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                HMStatics.device_id = locations.devices[location
                        .getSelectedItemPosition()].deviceid;
                HMStatics.device_name = locations.devices[location
                        .getSelectedItemPosition()].devicename;
                HMStatics.device = locations.devices[location
                        .getSelectedItemPosition()];

                HMDCB100 dcb100 = new HMDCB100();

                // A tempformat of "0" gives "C" and any other value gives "F". programmode,
                // timezone and tempformat must be numeric strings, because Integer.valueOf throws
                // NumberFormatException otherwise.
                dcb100.CORF = locations.devices[location.getSelectedItemPosition()].tempformat
                        .equals("0") ? "C" : "F";
                dcb100.PROGFORMAT = Integer.valueOf(locations.devices[location
                        .getSelectedItemPosition()].programmode);
                dcb100.TIMEZONE = Integer.valueOf(locations.devices[location
                        .getSelectedItemPosition()].timezone);
                dcb100.NTP = "Auto";

                HMStatics.stateDCB = dcb100;
                HMStatics.setTempFormat(Integer.valueOf(locations.devices[location
                        .getSelectedItemPosition()].tempformat));

                // NTP keeps "Auto" only when TIMEZONE is 2. For example, a timezone of "0" sets it
                // to "running".
                if (HMStatics.stateDCB.TIMEZONE != 2) {
                    HMStatics.stateDCB.NTP = "running";
                }
                loadingDialog.show();

                // The task is kept in the device field so onDestroy can cancel it.
                device = new SendCommandDevice();
                device.execute();

                // The checkbox saves the chosen id as the remembered location or clears it. This
                // runs right after the request starts, whatever its result.
                if (autoLoginLocation.isChecked()) {
                    HMUtils.storeConfigEntry(HMLocations.this,
                            "autologin", HMStatics.device_id);
                } else {
                    HMUtils.storeConfigEntry(HMLocations.this,
                            "autologin", "");
                }

            }
        });
        addGroup.setOnClickListener(this);

        // The remembered location is entered at once, as the go button does.
        if (autoLoginPresent && !getIntent().hasExtra("skip")) {
            // devicesTemp holds the same devices in the same order as the spinner, so its index of
            // HMStatics.device selects the remembered entry. performClick then runs the go handler
            // at once.
            location.setSelection(devicesTemp.indexOf(HMStatics.device));
            cancel.performClick();
        }

        // This shows the empty-state view when no location is left after filtering, and hides
        // the remove button that a removed last location left shown.
        if (locations == null || locations.devices.length < 1) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            location.setVisibility(View.GONE);
            findViewById(R.id.btnRemoveLocation).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        // Adding a location clears the cached state object and opens the tablets pairing countdown
        // screen. Removing one first asks for confirmation in a dialog.
        if (v == addGroup) {
            Intent inte = new Intent(this, com.zenletro.engineroom.heatmiserneoss.tablets.HMPairingCountdown.class);
            HMStatics.stateDCB = null;
            startActivity(inte);
        } else if (v == removeLocation) {
            final Dialog removeDialog = new Dialog(this);
            removeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            removeDialog.setContentView(R.layout.setdialog);

            Button confirm = (Button) removeDialog
                    .findViewById(R.id.btnConfirm);

            Button cancel = (Button) removeDialog.findViewById(R.id.btnCancel);

            confirm.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The delete request takes the id of the selected location. SendCommandDelete
                    // dismisses the loading dialog and reloads the list, and its event() call
                    // rebuilds the view.
                    loadingDialog.show();
                    SendCommandDelete delete = new SendCommandDelete();
                    delete.device_id = locations.devices[location
                            .getSelectedItemPosition()].deviceid;
                    delete.loc = HMLocations.this;
                    delete.execute();

                    removeDialog.dismiss();
                }

            });

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeDialog.dismiss();
                }

            });
            removeDialog.show();
        }
    }

    /**
     * Receives the raw location list JSON from SendCommandTask and parses it twice: once as
     * HMLocationsRoot for this screen, and once as HMLoginResponse cached in HMStatics.
     */
    @Override
    public void event(String eventResponse) {

        try {
            // Any exception from dismissing the dialog is ignored so parsing still runs.
            loadingDialog.dismiss();
        } catch (Exception e) {
        }

        Gson gson = new Gson();

        // Gson returns null for an empty string, which is what SendCommandTask yields when the
        // request fails: the log-in screen then opens, as the splash's failed log-in does.
        locations = gson.fromJson(eventResponse, HMLocationsRoot.class);
        // The cache is overwritten on every call. A failed request stores null, so the next
        // onResume fetches the list again.
        HMStatics.locationsList = gson.fromJson(eventResponse, HMLoginResponse.class);
        if (locations == null) {
            Toast.makeText(this, "Login failed please check your internet connection", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HMLogin.class));
            finish();
            return;
        }

        setupView();

    }

    /**
     * Posts the user name, token, devkey, vendor id and device type "2" to get the device list.
     * Any exception leaves responseText empty, which event() handles as a failed log-in. loc must
     * be set before execute.
     */
    private class SendCommandTask extends AsyncTask<String, Void, String> {
        public HMLocations loc;
        String responseText = "";

        @Override
        protected String doInBackground(String... urls) {
            try {

                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("USERNAME", HMStatics.username);
                nameValuePairs.put("token", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("devicetypeid", "2");
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");

                responseText = HMPairingActivity
                        .performPostCall(
                                "https://hub.example/hm_get_devices",
                                nameValuePairs);
            } catch (Exception ex) {
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so event() can touch views directly.
            loc.event(result);
        }

    }

    /**
     * Requests the status of HMStatics.device_id. The loop returns the first reply from a call
     * that does not throw; after three exceptions it returns the empty responseText. retryCount
     * belongs to each instance.
     */
    public class SendCommandDevice extends AsyncTask<String, Void, String> {
        String responseText = "";
        int retryCount = 0;

        protected String doInBackground(String... urls) {

            while (retryCount < 3) {
                try {

                    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                    nameValuePairs.put("device_id", HMStatics.device_id);
                    nameValuePairs.put("token", HMStatics.token);
                    nameValuePairs.put("devkey", HMStatics.holder);
                    nameValuePairs.put("vendorid", HMStatics.vendorid);
                    nameValuePairs.put("devicetypeid", "2");

                    responseText = HMPairingActivity
                            .performPostCall(
                                    "https://hub.example/hm_device_status",
                                    nameValuePairs);

                    return responseText;
                } catch (Exception ex) {
                    retryCount++;
                }
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            HMMeshThermostats stat;
            // Before parsing, slashes and backslashes become spaces and single quotes become
            // double quotes. For example, {'STATUS':-1} becomes {"STATUS":-1}. An empty result
            // stays empty, Gson returns null, and the offline branch runs.
            String line = result;

            line = line.replace("/", " ");
            line = line.replace("'", "\"");
            line = line.replace("\\", " ");

            Gson gson = new Gson();

            HMStatus statusstat;
            try {
                statusstat = gson.fromJson(line,
                        HMStatus.class);
            } catch (Exception ex) {
                statusstat = new HMStatus();
            }

            // Only STATUS -1 leads on to the thermostat list. Any other value, or a null parse,
            // opens the offline screen.
            if (statusstat != null && statusstat.STATUS == -1) {
                try {
                    stat = gson.fromJson(line,
                            HMMeshThermostats.class);
                    // With no thermostats, the id is recorded as deviceSetupID and this package's
                    // pairing countdown screen opens, so devices can be added to this location.
                    if (stat.devices != null && stat.devices.length > 0) {
                        for (int i = 0; i < stat.devices.length; i++) {
                            // DEVICE_TYPE values 128 and 0 are counted in
                            // HMStatics.repeaterCount. The counter is only incremented here,
                            // never reset, so it adds up across runs.
                            if (stat.devices[i].DEVICE_TYPE == 128 || stat.devices[i].DEVICE_TYPE == 0) {
                                HMStatics.repeaterCount++;
                            }
                        }
                        // SendGeoStateTask and SendCommandWaitTask read meshStats later to choose
                        // between the multi-room and single-room screens. Here it always holds at
                        // least one device.
                        HMUtils.meshStats = stat;

                        SendGeoStateTask task = new SendGeoStateTask();
                        task.con = HMLocations.this;
                        task.execute();

                    } else {
                        Toast.makeText(HMLocations.this, "No Devices available for this location", Toast.LENGTH_LONG).show();
                        HMStatics.deviceSetupID = HMStatics.device_id;
                        Intent inte = new Intent(HMLocations.this, HMPairingCountdown.class);


                        startActivity(inte);
                        finish();
                    }
                } catch (Exception ex) {

                    // Any exception while parsing or acting on the thermostats starts a fresh
                    // SendCommandDevice, whose own retry count starts at zero.
                    SendCommandDevice device = new SendCommandDevice();

                    device.execute();

                }
            } else {
                Intent inte = new Intent(HMLocations.this, HMOffline.class);

                // Setting offlineFail stops onResume from reloading if this activity resumes
                // before it finishes.
                offlineFail = true;
                loadingDialog.dismiss();
                startActivity(inte);
                finish();
                return;
            }

        }

    }

    /**
     * Posts the selected device id to the remove endpoint. Its keys USERNAME, DEVICEID and TOKEN
     * are upper case, unlike the other requests. onPostExecute ignores the reply and reloads the
     * list through SendCommandTask, with loc passed on so event() rebuilds this screen.
     */
    private class SendCommandDelete extends AsyncTask<String, Void, String> {
        public HMLocations loc;
        String responseText = "";
        String device_id = "";

        @Override
        protected String doInBackground(String... urls) {
            try {

                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("USERNAME", HMStatics.username);
                nameValuePairs.put("DEVICEID", device_id);
                nameValuePairs.put("TOKEN", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");

                responseText = HMPairingActivity
                        .performPostCall(
                                "https://hub.example/hm_remove_device",
                                nameValuePairs);
            } catch (Exception ex) {

            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            SendCommandTask task = new SendCommandTask();
            task.loc = loc;
            task.execute();
        }

    }

    /**
     * Sends command, which is by default a READ_DCB request, and reads the COMMANDID from the
     * reply. It then repeats the response request while the server answers exactly "None". Any
     * exception ends the work and returns whatever responseText holds at that moment.
     */
    public static class SendCommandWaitTask extends
            AsyncTask<String, Void, String> {
        public Activity con;
        public String command = "{'READ_DCB':100}";
        String responseText = "";
        public int count = 0;

        @Override
        protected String doInBackground(String... urls) {
            try {

                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("device_id", HMStatics.device_id);
                nameValuePairs.put("command", command);
                nameValuePairs.put("token", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");

                responseText = HMPairingActivity
                        .performPostCall(
                                "https://hub.example/hm_add_command",
                                nameValuePairs);
                Gson gson = new Gson();

                HMCommandStatus respo = gson.fromJson(responseText,
                        HMCommandStatus.class);

                /* Get Start Time */

                long startTime = new Date().getTime();

                /* Set Return String to None */

                responseText = "None";

                /* Loop while response is None */
                while (responseText.equals("None")) {

                    /* Get Response From Server */
                    HashMap<String, String> nameValuePairsResponse = new HashMap<String, String>();
                    nameValuePairsResponse.put("device_id", HMStatics.device_id);
                    nameValuePairsResponse.put("command_id",
                            String.valueOf(respo.COMMANDID));
                    nameValuePairsResponse.put("token", HMStatics.token);
                    nameValuePairsResponse.put("devkey", HMStatics.holder);

                    responseText = HMPairingActivity
                            .performPostCall(
                                    "https://hub.example/hm_get_response",
                                    nameValuePairsResponse);
                }
            } catch (Exception ex) {

            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            // The reply becomes HMStatics.stateDCB. Tablets always open HeatMiserActivity. Phones
            // open it only for more than one thermostat; otherwise the first thermostat becomes
            // roomDetails and HMRoomDetails opens with "singlestat".
            try {
                Gson gson = new Gson();

                HMStatics.stateDCB = gson.fromJson(result, HMDCB100.class);

                if (HMUtils.isTabletDevice(con)) {

                    Intent inte = new Intent(con, HeatMiserActivity.class);
                    con.startActivity(inte);
                    con.finish();

                } else {
                    if (HMUtils.meshStats.devices.length > 1) {
                        Intent inte = new Intent(con, HeatMiserActivity.class);
                        con.startActivity(inte);
                        con.finish();
                    } else {
                        HMStatics.roomDetails = HMUtils.meshStats.devices[0];
                        Intent inte = new Intent(con, HMRoomDetails.class);
                        inte.putExtra("singlestat", true);
                        con.startActivity(inte);
                        con.finish();
                    }
                }
            } catch (Exception ex) {
                // Any exception, for example a null meshStats, starts a new task with count + 1.
                // Starting from 0 this gives at most five retries, six runs in all, before it
                // gives up silently.
                if (count < 5) {
                    SendCommandWaitTask task = new SendCommandWaitTask();
                    task.con = con;
                    task.count = count + 1;
                    task.execute();
                }
            }

        }

    }

    /**
     * Fetches the geo state for HMStatics.device_id and then opens the next screen from meshStats.
     * It relies on SendCommandDevice having filled meshStats with at least one thermostat.
     */
    public static class SendGeoStateTask extends AsyncTask<String, Void, String> {
        String responseText = "";
        public Activity con;

        @Override
        protected String doInBackground(String... urls) {
            try {

                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("device_id", HMStatics.device_id);
                nameValuePairs.put("username", HMStatics.username);
                nameValuePairs.put("token", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");

                responseText = HMPairingActivity
                        .performPostCall(
                                "https://hub.example/hm_geo_state",
                                nameValuePairs);
            } catch (Exception ex) {

            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Gson gson = new Gson();

                // responseText is the same string passed in as result. An empty reply makes Gson
                // return null without throwing, so geoState becomes null and the fallback below is
                // skipped.
                HMStatics.geoState = gson.fromJson(responseText, HMGeoState.class);
            } catch (Exception ex) {
                HMStatics.geoState = new HMGeoState();
                // On a parse exception, and only if no state object exists yet, one is built from
                // HMStatics.device, whose timezone must parse as an integer.
                if (HMStatics.stateDCB == null) {
                    HMDCB100 dcb = new HMDCB100();
                    dcb.TIMEZONE = Integer.valueOf(HMStatics.device.timezone);
                    dcb.PROGFORMAT = HMStatics.device.programmode == "C" ? 0 : 1;
                    dcb.NTP = "Auto";
                    HMStatics.stateDCB = dcb;
                }
            }

            // Both branches open HeatMiserActivity for more than one thermostat. For exactly one,
            // tablets use the tablets package's HMRoomDetails and phones use this package's
            // HMRoomDetails, each with "singlestat" set.
            if (HMUtils.isTabletDevice(con)) {

                if (HMUtils.meshStats.devices.length > 1) {
                    Intent inte = new Intent(con, HeatMiserActivity.class);
                    con.startActivity(inte);
                    con.finish();
                } else {

                    HMStatics.roomDetails = HMUtils.meshStats.devices[0];
                    Intent inte = new Intent(con,
                            com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails.class);
                    inte.putExtra("singlestat", true);
                    con.startActivity(inte);
                    con.finish();
                }
            } else {

                if (HMUtils.meshStats.devices.length > 1) {
                    Intent inte = new Intent(con, HeatMiserActivity.class);
                    con.startActivity(inte);
                    con.finish();
                } else {

                    HMStatics.roomDetails = HMUtils.meshStats.devices[0];
                    Intent inte = new Intent(con, HMRoomDetails.class);
                    inte.putExtra("singlestat", true);
                    con.startActivity(inte);
                    con.finish();
                }
            }
        }
    }

}
