/*
 * Entry screen with two choices: btnCreate opens HMSignup and btnUser opens HMLogin. Either way
 * this activity finishes, so Back does not return to it.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class HMIntro extends Activity {

	Button newUser;
	Button currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_createaccount);
		newUser = (Button) findViewById(R.id.btnCreate);
		currentUser = (Button) findViewById(R.id.btnUser);

		newUser.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each button builds its own explicit intent and needs no extras.
				Intent inte = new Intent(HMIntro.this, HMSignup.class);
				HMIntro.this.startActivity(inte);
				HMIntro.this.finish();

			}
		});

		currentUser.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HMIntro.this, HMLogin.class);
				HMIntro.this.startActivity(inte);
				HMIntro.this.finish();

			}
		});

	}

}
