/*
 * Password reset request screen: Reset posts the lowercased username to the web service in a
 * background task, and the reply's STATUS decides between a success message, which closes the
 * screen, and an error message, which keeps it open. The second button skips to the screen where
 * the emailed reset code is entered.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HMPasswordReset extends Activity
{
    EditText email;
    Button   sendReset, confirm;
    HMLoadingDialog diag;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_passwordreset);

        diag = new HMLoadingDialog(this);
        setupView();
    }

    public void setupView()
    {
        email           = (EditText)findViewById(R.id.editEmail);
        sendReset       = (Button)findViewById(R.id.btnReset);
        confirm         = (Button)findViewById(R.id.btnCancel);

        // The dialog shows before the task starts and onPostExecute dismisses it, so it covers the
        // whole request.
        sendReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diag.show();
                SendCommandTask send = new SendCommandTask();
                send.execute();
            }
        });

        // Leads to the code-entry screen and closes this one, so going back from there does not
        // return here.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(HMPasswordReset.this, HMPasswordResetConfirm.class);
                startActivity(inte);
                finish();
            }
        });
        // This second dialog replaces the one made in onCreate; the click listeners read the field
        // when clicked, so they use this instance.
        diag = new HMLoadingDialog(this);
    }


    private class SendCommandTask extends AsyncTask<String, Void, String> {
        String responseText = "";

        protected String doInBackground(String... urls) {

            try {


                HashMap<String,String> nameValuePairs = new HashMap<String,String>();
                // The username is lowercased before sending, so "User@Mail" and "user@mail" send
                // the same request.
                nameValuePairs.put("USERNAME", email.getText().toString().toLowerCase() );


                // Exceptions are swallowed, leaving responseText as the empty string, which then
                // fails JSON parsing in onPostExecute.
                responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_get_response",nameValuePairs);
            } catch (Exception e) {

            }

            return responseText;
        }

        protected void onPostExecute(String result) {
            try
            {
                diag.dismiss();
                // A reply that is not a JSON object, including the empty string, throws
                // JSONException, which is only printed, so the user sees no message.
                JSONObject jObject  = new JSONObject(new JSONTokener(result));
                int statusCode      = jObject.getInt("STATUS");
                // Only STATUS 500 counts as failure; any other value, for example 200, shows the
                // success toast and closes the screen.
                if(statusCode != 500) {
                    Toast.makeText(HMPasswordReset.this,"Reset email sent",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(HMPasswordReset.this,"Error please check username and try again.",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
