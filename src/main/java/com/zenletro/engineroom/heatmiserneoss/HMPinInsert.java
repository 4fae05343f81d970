/*
 * Collects a four digit PIN from four separate fields into HMStatics.PINCODE, one digit per slot,
 * then routes on the extras of the launching intent. With "main", it broadcasts
 * HMStatics.filterLock carrying the "selected" ids. Without "SKIP", it opens the main activity in
 * selection mode. With "SKIP", it returns result code 10 to the caller. An empty field shows a
 * toast and stores nothing.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMPinInsert extends Activity 
{
    
    Button submit;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesh_lockscreen);

        if(HMUtils.isTabletDevice(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        submit = (Button)findViewById(R.id.btnSave);
        submit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All four fields must be non-empty before any slot is written, so a partial entry
                // never leaves PINCODE half updated.
                if(!((EditText)findViewById(R.id.pin1)).getText().toString().equals("")&&
                   !((EditText)findViewById(R.id.pin2)).getText().toString().equals("")&&
                   !((EditText)findViewById(R.id.pin3)).getText().toString().equals("")&&
                   !((EditText)findViewById(R.id.pin4)).getText().toString().equals("") )
                {
                    // Each field is parsed on its own with Integer.valueOf, e.g. fields 1, 2, 3, 4
                    // give PINCODE {1, 2, 3, 4}.
                    HMStatics.PINCODE[0] = Integer.valueOf(((EditText)findViewById(R.id.pin1)).getText().toString());
                    HMStatics.PINCODE[1] = Integer.valueOf(((EditText)findViewById(R.id.pin2)).getText().toString());
                    HMStatics.PINCODE[2] = Integer.valueOf(((EditText)findViewById(R.id.pin3)).getText().toString());
                    HMStatics.PINCODE[3] = Integer.valueOf(((EditText)findViewById(R.id.pin4)).getText().toString());

                    // The "main" path broadcasts the selected ids under "ids" and calls finish,
                    // but execution still continues into the SKIP check below.
                    if(getIntent().hasExtra("main")) {
                        Intent intent = new Intent(HMStatics.filterLock);
                        intent.putExtra("ids", getIntent().getExtras().getSerializable("selected"));
                        sendBroadcast(intent);
                        finish();
                    }

                    // Without SKIP the main activity opens in selection mode with type 6; with it,
                    // result code 10 tells the caller the PIN was stored.
                    if(!getIntent().hasExtra("SKIP")) {
                        Intent intent = new Intent(HMPinInsert.this, HeatMiserActivity.class);
                        intent.putExtra("selection", true);
                        intent.putExtra("type", 6);
                        startActivity(intent);
                    }
                    else{
                        setResult(10);
                    }
                    finish();
                }
                else
                    Toast.makeText(HMPinInsert.this, "Please provide a 4 digit PIN",Toast.LENGTH_LONG).show();
            }
        });
    }
}
