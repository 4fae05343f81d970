/*
 * Shows the screen after a thermostat pairs, offering Finish or pairing another zone. Finish runs
 * two background requests in a chain. SendCommandDevice posts the device status request and, once
 * the reply parses into HMMeshThermostats, stores it in HMUtils.meshStats and starts
 * SendGeoStateTask. That task posts the geo state request, stores the parsed HMGeoState in
 * HMStatics.geoState, then opens the main activity for tablet or phone and closes this screen.
 * Both requests read their credentials from HMStatics, so those must be set before Finish is
 * tapped.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoState;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.util.HashMap;

public class HMPairingSuccess extends Activity implements View.OnClickListener
{
    /**
     * Compared by reference in onClick to tell which button was tapped.
     */
    Button finish, pair;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_singlepair);

        if(HMUtils.isTabletDevice(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        finish = (Button) findViewById(R.id.btnFinish);
        pair = (Button) findViewById(R.id.btnPair);
        finish.setOnClickListener(this);
        pair.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Finish starts the two-step request chain; the screen itself closes only at the end of
        // SendGeoStateTask.
        if(v == finish)
        {
            SendCommandDevice sendCommandDevice = new SendCommandDevice();
            sendCommandDevice.loc = this;
            sendCommandDevice.execute();
        }
        else if(v == pair)
        {
            // Pair opens the zone pairing screen without finishing this one, so Back returns here.
            Intent intent = new Intent(this, HMPairingNewZone.class);
            startActivity(intent);
        }
    }

    private class SendCommandDevice extends AsyncTask<String, Void, String> {

        String responseText = "", deviceid;
        public HMPairingSuccess loc;
        /**
         * Runs off the main thread; any exception, including one from the post call, is swallowed
         * and leaves responseText as the empty string, which onPostExecute receives as its result.
         */
        protected String doInBackground(String... params) {
            try {


                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("device_id", HMStatics.device_id);
                nameValuePairs.put("token", HMStatics.token);
                nameValuePairs.put("devkey", HMStatics.holder);
                nameValuePairs.put("vendorid", HMStatics.vendorid);
                nameValuePairs.put("devicetypeid", "2");
                responseText = HMPairingActivity.performPostCall("https://neohub.example/hm_device_status", nameValuePairs);

            } catch (Exception e) {
            }
            return responseText;

        }

        @Override
        protected void onPostExecute(String result) {
            // Slashes and backslashes become spaces and single quotes become double quotes before
            // parsing, so a reply like {'a':'x/y'} reaches Gson as {"a":"x y"}.
            result = result.replace("/", " ").replace("'", "\"").replace("\\", " ");

            Gson gson = new Gson();
            HMMeshThermostats meshStats = null;
            try {
                meshStats = gson.fromJson(result, HMMeshThermostats.class);
            } catch (JsonSyntaxException e) {
            }
            // A failed or unreadable reply leaves the shared device list and this screen as they
            // are, so Finish can be tapped again.
            if (meshStats == null)
                return;
            // Other screens read the device list from here, e.g. the cancel-all button of
            // HMPlusMinus.
            HMUtils.meshStats = meshStats;

            Log.v("CLOSE SOCKET", "SOCKET CLOSED");

            // The geo state request starts only after the device list is stored, so the main
            // screen opens with both in place.
            SendGeoStateTask sendGeoStateTask = new SendGeoStateTask();
            sendGeoStateTask.con = HMPairingSuccess.this;
            sendGeoStateTask.execute();
        }
    }

    /**
     * Sends the geo state request and then leaves pairing for the main screen; con must be set
     * before execute because onPostExecute uses it to start and finish activities.
     */
    public class SendGeoStateTask extends AsyncTask<String, Void, String>{

        public Activity con;
        String responseText = "";
        @Override
        protected String doInBackground(String... params)
        {
            String temp = "";
            try{
                // Add your data
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("device_id",HMStatics.device_id);
                nameValuePairs.put("username",HMStatics.username);
                nameValuePairs.put("token",HMStatics.token);
                nameValuePairs.put("devkey",HMStatics.holder);
                nameValuePairs.put("vendorid",HMStatics.vendorid);
                nameValuePairs.put("devicetypeid","2");
                responseText = HMPairingActivity.performPostCall("https://neohub.example/hm_geo_state",nameValuePairs);
                temp = responseText;
            }catch(Exception e){

            }
            return temp;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try{

                Gson gson = new Gson();

                // Parses the responseText field, which holds the same value as result, and stores
                // whatever Gson returns.
                HMGeoState jsonresponse = gson.fromJson(responseText, HMGeoState.class);
                HMStatics.geoState = jsonresponse;

                // Tablets and phones get different main activity classes, and in both cases this
                // screen is finished so Back does not return to pairing; any exception here is
                // swallowed and leaves the screen open.
                if(HMUtils.isTabletDevice(con))
                {
                    Intent intent = new Intent(con, com.zenletro.engineroom.heatmiserneoss.tablets.HeatMiserActivity.class);
                    con.startActivity(intent);
                    con.finish();
                }
                else
                {
                    Intent intent = new Intent(con, HeatMiserActivity.class);
                    con.startActivity(intent);
                    con.finish();
                }
            }
            catch(Exception e)
            {
            }

        }
    }
}
