/*
 * Lets a user request a password reset email by username, entered as an email address. Send
 * validates the address, shows a loading dialog and runs SendCommandTask. That task posts the
 * lowercased address with the vendor id, then reads the STATUS field of the JSON reply. A status
 * other than 500 counts as sent and closes the screen, while 500 shows an error toast. The other
 * button moves straight on to the confirmation screen, where the emailed code is entered.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMPasswordReset extends Activity
{
    EditText email;
    Button sendReset, confirm;
    /**
     * Shown before the request starts and dismissed first thing in onPostExecute, before the reply
     * is parsed.
     */
    HMLoadingDialog diag;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_passwordreset);

        if(HMUtils.isTabletDevice(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        diag = new HMLoadingDialog(this);
        
        setupView();
    }
    
    public void setupView()
    {
        email = (EditText)findViewById(R.id.editEmail);
        sendReset = (Button)findViewById(R.id.btnReset);
        confirm = (Button)findViewById(R.id.btnCancel);
        
        sendReset.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An invalid or empty address does nothing: no message and no request.
                if(HMUtils.isValidEmail(email.getText().toString())
                        && !email.getText().toString().equals(""))
                {
                    diag.show();
                    SendCommandTask command = new SendCommandTask();
                    command.execute();
                }
                
            }
        });
        
        // Jumps to code entry and finishes this screen, so Back from the confirm screen does not
        // come here.
        confirm.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HMPasswordReset.this, HMPasswordResetConfirm.class);
                startActivity(intent);
                finish();
            }
        });
        
        diag = new HMLoadingDialog(this);
    }

    private class SendCommandTask extends AsyncTask<String, Void, String> 
    {
        String responseText = "";
        
        protected String doInBackground(String... params) 
        {
            try{
                // Add your data
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("USERNAME",email.getText().toString().toLowerCase());
                nameValuePairs.put("vendorid",HMStatics.vendorid);
                nameValuePairs.put("devicetypeid","2");
                responseText = HMPairingActivity.performPostCall("https://neohub.example/hm_reset_request",nameValuePairs);

            }catch(Exception e)
            {
            }

            // Empty when the post throws.
            return responseText;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {

                diag.dismiss();
                JSONTokener tokener = new JSONTokener(result);
                JSONObject json = new JSONObject(tokener);
                // Only status 500 is treated as failure; any other value, e.g. 200, counts as
                // sent.
                if(json.getInt("STATUS") != 500)
                {
                    Toast.makeText(HMPasswordReset.this, "Reset email sent", Toast.LENGTH_LONG).show();
                    HMPasswordReset.this.finish();
                }
                else
                    Toast.makeText(HMPasswordReset.this, "Error please check username and try again.", Toast.LENGTH_LONG).show();

            } catch (JSONException e)
            {
                // Unreadable JSON, including an empty reply, ends here after the dialog is already
                // dismissed; only the stack trace is printed and the user sees no message.
                e.printStackTrace();
            }
        }
    }
}
