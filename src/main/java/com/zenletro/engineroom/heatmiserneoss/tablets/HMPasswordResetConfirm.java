/*
 * Completes a password reset: the user enters the username, the new password twice and the emailed
 * code. The two password fields must match before a background task posts all three values to the
 * service, and the reply's STATUS decides between closing the screen with a confirmation and
 * showing an error.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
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

public class HMPasswordResetConfirm extends Activity
{
    EditText email, password, passwordconfirm, confirmationCode;
    Button confirm;
    HMLoadingDialog diag;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_passwordresetconfirm);
        diag = new HMLoadingDialog(this);

        email               = (EditText)findViewById(R.id.editEmail);
        password            = (EditText)findViewById(R.id.editPassword);
        passwordconfirm     = (EditText)findViewById(R.id.editPasswordConfirm);
        confirmationCode    = (EditText)findViewById(R.id.editConfirmation);
        confirm             = (Button)findViewById(R.id.btnReset);

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comparison is exact and case sensitive; two empty fields count as matching
                // and still send the request.
                if(password.getText().toString().equals(passwordconfirm.getText().toString())) {
                    diag.show();
                    SendCommandTask send = new SendCommandTask();
                    send.execute();
                } else {
                    Toast.makeText(HMPasswordResetConfirm.this, "Password and confirmation do not match", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private class SendCommandTask extends AsyncTask<String, Void, String> {
        String responseText = "";

        protected String doInBackground(String... urls) {

            try {


                HashMap<String,String> nameValuePairs = new HashMap<String,String>();
                // The username is lowercased as on the reset request screen, so both requests name
                // the account the same way.
                nameValuePairs.put("USERNAME", email.getText().toString().toLowerCase() );
                nameValuePairs.put("PASSWORD", password.getText().toString() );
                nameValuePairs.put("RESETCODE", confirmationCode.getText().toString() );

                // On an exception the task returns the empty string, which JSON parsing below
                // rejects.
                responseText = HMPairingActivity.performPostCall("https://hub-service.example/hm_user_reset_password",nameValuePairs);
            } catch (Exception e) {

            }

            return responseText;
        }

        protected void onPostExecute(String result) {
            try
            {
                diag.dismiss();
                // Malformed or empty replies throw JSONException, which is printed only; the
                // dialog is already dismissed, so the screen just stays open.
                JSONObject jObject  = new JSONObject(new JSONTokener(result));
                int statusCode      = jObject.getInt("STATUS");
                // Any STATUS other than 500 is treated as success and closes the screen.
                if(statusCode != 500) {
                    Toast.makeText(HMPasswordResetConfirm.this,"Password reset confirmed",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(HMPasswordResetConfirm.this,"Error please check username and confirmation code.",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
