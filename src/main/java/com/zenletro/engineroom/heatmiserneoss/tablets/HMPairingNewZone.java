/*
 * Lets the user name a new zone, or connect a repeater when the intent carries "isRepeater", and
 * asks the hub through the web service to accept a joining device. Next starts SendCommandTask,
 * which queues a PERMIT_JOIN command, polls until the hub answers and then calls event to open the
 * pairing countdown screen. Cancel either just closes the screen (when started with "inApp") or
 * runs SendCommandDevice, which fetches the device status and routes to the offline screen, the
 * pairing countdown or the location geo-state task. Credentials and the hub id come from shared
 * static fields in HMStatics, and the parsed device list is stored in HMUtils.meshStats.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.HMLocations;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMCommandStatus;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.Date;
import java.util.HashMap;

public class HMPairingNewZone extends Activity implements OnClickListener, HMCommandResponse {

    Button next,cancel;
    EditText zoneName;
    HMLoadingDialog diag;
    /**
     * Set in onCreate when the intent has an "isRepeater" extra; it chooses which PERMIT_JOIN
     * command SendCommandTask builds and is passed on to the countdown screen.
     */
    boolean repeater = false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_newzone);

        next = (Button)findViewById(R.id.btnNext);
        cancel = (Button)findViewById(R.id.btnCancelPair);
        zoneName = (EditText)findViewById(R.id.editTextTime);
        // Repeater mode fixes the name to "Repeater", locks the field, hides the login-details
        // table and relabels both buttons, so the user only has to press Connect.
        if(getIntent().hasExtra("isRepeater")) {
            zoneName.setText("Repeater");
            zoneName.setEnabled(false);
            repeater = true;
            findViewById(R.id.tblLoginDetails).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textView1)).setText("Press Connect below and then Press Connect on the neoX Repeater");
            next.setText("Connect");
            cancel.setText("Cancel");
        }
        next.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // One loading dialog serves both background tasks; each task's onPostExecute, or event,
        // dismisses it.
        diag = new HMLoadingDialog(this);
        diag.loadingText.setText("Please Wait");
    }

    @Override
    public void onClick(View v) {
        if(v == next)
        {
            // Disabling Next at once stops a second tap from queuing another PERMIT_JOIN command
            // while the first is still polling.
            v.setEnabled(false);
            SendCommandTask comm = new SendCommandTask();
            comm.loc = this;
            comm.execute();
            diag.show();
        } else {
            // Both buttons are disabled so neither flow can start twice while the status request
            // runs.
            cancel.setEnabled(false);
            next.setEnabled(false);
            // When opened from inside the app, cancelling only closes this screen and makes no
            // network call.
            if(getIntent().hasExtra("inApp")) {
                finish();
            } else {
                diag.show();
                Intent inte = new Intent(this,HeatMiserActivity.class);
                SendCommandDevice sendCommand = new SendCommandDevice();
                sendCommand.deviceid = HMStatics.deviceSetupID;
                sendCommand.execute();
            }
        }
    }

    /**
     * Fetches the status of the account's devices and decides where the user goes after cancelling
     * pairing.
     */
    public class SendCommandDevice extends AsyncTask<String, Void, String> {
        String deviceid;

        String responseText = "";

        protected String doInBackground(String... urls) {


            try {
                HashMap<String,String> nameValuePairs = new HashMap<String,String>();
                nameValuePairs.put("device_id", HMStatics.device_id);
                nameValuePairs.put("token", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");

                // Any exception is swallowed, so on failure the task returns the empty string it
                // started with.
                responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_device_status",nameValuePairs);

            } catch (Exception e) {
            }


            return responseText;
        }

        protected void onPostExecute(String result) {
            diag.dismiss();
            String outgoing = "";
            Gson gson;
            // Slashes and backslashes become spaces and single quotes become double quotes, so a
            // reply such as {'devices':[...]} turns into JSON that Gson can parse.
            result = result.replace("/", " ");
            result = result.replace("'", "\"");
            result = result.replace("\\"," ");
            outgoing = result;
            // Any reply that contains "status", in any case, is taken as the hub being unreachable
            // and opens the offline screen instead of being parsed.
            if(outgoing.toLowerCase().contains("status")){

                Intent inte = new Intent(HMPairingNewZone.this,HMOffline.class);
                startActivity(inte);
            } else {
                gson = new Gson();
                // The parsed list is kept in HMUtils.meshStats so later screens can read the same
                // devices without fetching them again.
                HMMeshThermostats stat = gson.fromJson(outgoing,HMMeshThermostats.class);
                HMUtils.meshStats = stat;
                Log.v("CLOSE SOCKET", "SOCKET CLOSED");
                if(stat.devices.length < 1) {
                    // A hub with no zone yet goes to pairing, as the location list sends it.
                    Toast.makeText(HMPairingNewZone.this, "No Devices available for this location", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(HMPairingNewZone.this, com.zenletro.engineroom.heatmiserneoss.HMPairingCountdown.class));
                    finish();
                    return;
                }
                // With at least one device, control passes to the location geo-state task, using
                // this activity as its context.
                HMLocations.SendGeoStateTask state = new HMLocations.SendGeoStateTask();
                state.con = HMPairingNewZone.this;
                state.execute();
            }
        }
    }


    /**
     * Queues a PERMIT_JOIN command for the hub in HMStatics.deviceSetupID and waits for the hub's
     * reply; it runs off the UI thread and hands over to event on the UI thread.
     */
    private class SendCommandTask extends AsyncTask<String, Void, String> {
        String responseText = "";
        public HMPairingNewZone loc;
        protected String doInBackground(String... urls) {
            // Stays "NULL" if any step throws, and that value is what reaches event.
            String result = "NULL";
            String command = "";
            try {

                if(!repeater) {
                    // The zone name goes between single quotes, its backslashes and quotes escaped.
                    // Example: {'PERMIT_JOIN':[120,'Kitchen']}.
                    command =  "{'PERMIT_JOIN':[" + 120 + ",'" + HMUtils.quoted(zoneName.getText().toString()) + "']} ";
                } else {
                    // The repeater form puts the 'repeater' marker first and the 120 second, the
                    // reverse of the zone form, and sends no name.
                    command = "{'PERMIT_JOIN':['repeater',120]}";
                }
                HashMap<String, String> nameValuePairs2 = new HashMap<String, String>();
                nameValuePairs2.put("device_id", HMStatics.deviceSetupID);
                nameValuePairs2.put("command", command);
                nameValuePairs2.put("token", HMStatics.token);
                nameValuePairs2.put("devkey", HMStatics.holder);
                nameValuePairs2.put("vendorid", HMStatics.vendorid);
                nameValuePairs2.put("devicetypeid", "2");

                responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_add_command", nameValuePairs2);

                Gson gson = new Gson();
                // The COMMANDID in this reply identifies the queued command when polling for its
                // answer below.
                HMCommandStatus respo = gson.fromJson(responseText, HMCommandStatus.class);

                long start = new Date().getTime();
                // Starting from "None" makes the loop run at least once; it ends as soon as the
                // service returns anything other than exactly "None".
                responseText = "None";
                // Poll until the hub has answered the queued command
                while (responseText.equals("None")) {
                    HashMap<String, String> nameValuePairsResponse = new HashMap<String, String>();
                    nameValuePairsResponse.put("device_id", HMStatics.deviceSetupID);
                    nameValuePairsResponse.put("command_id", String.valueOf(respo.COMMANDID));
                    nameValuePairsResponse.put("token", HMStatics.token);
                    nameValuePairsResponse.put("devkey", HMStatics.holder);
                    responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_get_response", nameValuePairsResponse);
                }
                result = responseText;
            } catch (Exception e) {

            }
            return result;
        }

        protected void onPostExecute(String result) {

            // Runs on the UI thread, so event can start the next activity directly.
            event(result);

        }
    }

    /**
     * Opens the countdown screen with the zone details once the join command has been answered,
     * then closes this screen.
     */
    public void event(String eventResponse)
    {
        // This is the HMPairingCountdown in this tablets package, not the package-level one that
        // SendCommandDevice opens when no devices exist.
        Intent inte = new Intent(this,HMPairingCountdown.class);
        if(getIntent().hasExtra("inApp")) {
            inte.putExtra("inApp",true);
        }
        // "iszone" is added unless "isRepeater" is present and true, so a plain zone pairing is
        // marked as a zone.
        if(!getIntent().hasExtra("isRepeater") || !getIntent().getExtras().getBoolean("isRepeater"))
            inte.putExtra("iszone", true);

        // The name is read again from the field, so in repeater mode it is the fixed "Repeater".
        inte.putExtra("zoneName", zoneName.getText().toString());
        inte.putExtra("repeater",repeater);
        startActivity(inte);
        finish();
        // The dialog is dismissed after finish has been requested, which keeps it visible until
        // the countdown screen starts.
        diag.dismiss();
    }
}
