/*
 * Entry screen with two buttons: one opens HMSignup to create an account and the other opens
 * HMLogin for an existing one.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.zenletro.engineroom.heatmiserneoss.R;

public class HMIntro extends Activity{
	Button newUser,currentUser;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_createaccount);
		
		newUser = (Button)findViewById(R.id.btnCreate);
		currentUser = (Button)findViewById(R.id.btnUser);
		newUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMIntro.this,com.zenletro.engineroom.heatmiserneoss.HMSignup.class);
				startActivity(inte);
				// Finishing after starting the next screen removes this one from the back stack,
				// so going back from signup does not return here.
				finish();
			}
		});
		currentUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//called if you already have an account
				Intent inte = new Intent(HMIntro.this,com.zenletro.engineroom.heatmiserneoss.HMLogin.class);
				startActivity(inte);
				// Same as signup: the intro closes so back from login skips it.
				finish();
			}
		});
	}
}
