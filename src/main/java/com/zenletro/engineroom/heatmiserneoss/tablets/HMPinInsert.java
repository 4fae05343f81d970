/*
 * Collects a four-digit PIN from four single fields and stores the digits in the shared
 * HMStatics.PINCODE array. After saving it either opens the main activity in selection mode or,
 * when started with "SKIP", returns result code 10 to its caller. Started with "main", a press
 * first broadcasts the selected ids on the filter-lock action.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

public class HMPinInsert  extends Activity
{
    Button submit;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_lockscreen);

        submit = (Button)findViewById(R.id.btnSave);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "main", the selected ids from the intent are broadcast on
                // HMStatics.filterLock and finish is requested; the PIN check below still runs in
                // the same click.
                if(getIntent().hasExtra("main"))
                {
                    Intent inte = new Intent(HMStatics.filterLock);
                    inte.putExtra("ids",getIntent().getExtras().getSerializable("selected"));
                    sendBroadcast(inte);
                    finish();
                }
                // All four fields must be non-empty; otherwise nothing is stored and a toast asks
                // for the PIN.
                if(!((EditText)findViewById(R.id.pin1)).getText().toString().equals("")
                        && !((EditText)findViewById(R.id.pin2)).getText().toString().equals("")
                        && !((EditText)findViewById(R.id.pin3)).getText().toString().equals("")
                        && !((EditText)findViewById(R.id.pin4)).getText().toString().equals(""))
                {
                    // Each field is parsed on its own, so entering 1, 2, 3 and 4 stores PINCODE as
                    // [1,2,3,4]; non-digit text would make Integer.valueOf throw.
                    HMStatics.PINCODE[0] = Integer.valueOf(((EditText)findViewById(R.id.pin1)).getText().toString());
                    HMStatics.PINCODE[1] = Integer.valueOf(((EditText)findViewById(R.id.pin2)).getText().toString());
                    HMStatics.PINCODE[2] = Integer.valueOf(((EditText)findViewById(R.id.pin3)).getText().toString());
                    HMStatics.PINCODE[3] = Integer.valueOf(((EditText)findViewById(R.id.pin4)).getText().toString());
                    // Without "SKIP" the main activity opens with selection true and type 6.
                    if(!getIntent().hasExtra("SKIP"))
                    {
                        Intent inte = new Intent(HMPinInsert.this, HeatMiserActivity.class);
                        inte.putExtra("selection", true);
                        inte.putExtra("type", 6);
                        startActivity(inte);
                    } else{
                        // Result code 10 tells the calling activity a PIN was saved.
                        setResult(10);
                    }
                    finish();
                } else {
                    Toast.makeText(HMPinInsert.this,"Please provide a 4 digit PIN", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
