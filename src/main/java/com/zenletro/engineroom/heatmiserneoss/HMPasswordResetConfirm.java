/*
 * Completes a password reset: the user enters the username, the new password twice and the emailed
 * reset code. When both password entries match, a loading dialog is shown and SendCommandTask
 * posts the lowercased username, the password and the code. It then reads the STATUS of the JSON
 * reply. Any value but 500 confirms the reset and closes the screen, while 500 reports an error
 * and leaves the fields for another try.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMPasswordResetConfirm extends Activity 
{
    EditText email, password, passwordconfirm, confirmationCode;
    Button confirm;
    HMLoadingDialog diag;
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_passwordresetconfirm);
        
        if(HMUtils.isTabletDevice(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        diag = new HMLoadingDialog(this);
        
        email = (EditText)findViewById(R.id.editEmail);
        password = (EditText)findViewById(R.id.editPassword);
        passwordconfirm = (EditText)findViewById(R.id.editPasswordConfirm);
        confirmationCode = (EditText)findViewById(R.id.editConfirmation);
        confirm = (Button)findViewById(R.id.btnReset);
        
        confirm.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Only equality of the two password fields is checked; two empty fields match, and
                // the username and code are not checked before sending.
                if(password.getText().toString().equals(passwordconfirm.getText().toString()))
                {
                    diag.show();
                    SendCommandTask command = new SendCommandTask();
                    command.execute();
                }
                else
                    Toast.makeText(HMPasswordResetConfirm.this, "Password and confirmation do not match", Toast.LENGTH_LONG).show();
            }
        });
        
    }

    private class SendCommandTask extends AsyncTask<String, Void, String> 
    {
        String responseText = "";

        /**
         * Reads the fields on the background thread; temp stays empty when the post throws, so an
         * empty string reaches onPostExecute.
         */
        protected String doInBackground(String... params) 
        {
            String temp = "";
            try{
                // Add your data
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                // Unlike the reset request, no vendor id or device type is sent here.
                nameValuePairs.put("USERNAME",email.getText().toString().toLowerCase());
                nameValuePairs.put("PASSWORD",password.getText().toString());
                nameValuePairs.put("RESETCODE",confirmationCode.getText().toString());

                responseText = HMPairingActivity.performPostCall("https://neohub.example/hm_user_reset_password",nameValuePairs);
                
                temp = responseText;
            }catch(Exception e)
            {
                
            }

            return temp;
        }

        @Override
        protected void onPostExecute(String result) 
        {
            try 
            {
                // Dismissed before parsing, so it also closes when the reply is not valid JSON.
                diag.dismiss();
                JSONTokener tokener = new JSONTokener(result);
                JSONObject json = new JSONObject(tokener);
                // As with the reset request, only STATUS 500 counts as failure; any other value
                // confirms.
                if(json.getInt("STATUS") != 500)
                {
                    Toast.makeText(HMPasswordResetConfirm.this, "Password reset confirmed", Toast.LENGTH_LONG).show();
                    HMPasswordResetConfirm.this.finish();
                }
                else
                    Toast.makeText(HMPasswordResetConfirm.this, "Error please check username and confirmation code.", Toast.LENGTH_LONG).show();
            } catch (JSONException e) 
            {
                // A reply that is not JSON only prints a stack trace; the screen stays open with
                // no message.
                e.printStackTrace();
            }
        }
    }
}
