/*
 * Collects a name for a new group, then opens HeatMiserActivity in selection mode (type 5) with
 * that name so its rooms can be picked. When that screen returns result 1 for request 1, this
 * screen returns result 1 to its own caller and closes.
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

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMGroupName extends Activity {

	EditText groupName;
	Button btnSelectRooms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addgroupname);
		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setupViews();
	}

	private void setupViews() {
		groupName = (EditText) this.findViewById(R.id.editTextGroupName);
		btnSelectRooms = (Button) this.findViewById(R.id.btnSelectRooms);
		btnSelectRooms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMGroupName.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("groupname", groupName.getText().toString());
				inte.putExtra("type", 5);
				startActivityForResult(inte, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome keeps the screen open; backing out of room selection, for example,
		// returns here with the name still entered.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

}
