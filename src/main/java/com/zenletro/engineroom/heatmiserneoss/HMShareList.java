/*
 * Lists the current location's shares from HMStatics.locationsList.shares. HMShareUser opens
 * either blank, from the add button, or with a tapped row's share as the "user" extra. onResume
 * rebuilds the adapter each time the screen returns, so a list replaced by HMShareUser's refresh
 * is shown.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenletro.engineroom.heatmiserneoss.adapters.HMShareAdapter;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMShareList extends Activity {

	Button btnAddShare;
	ListView listView;
	HMShareAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();

		// A null shares array is swapped for an empty one so the adapter always receives an array.
		if (HMStatics.locationsList.shares == null)
			HMStatics.locationsList.shares = new HMShares[0];

		adapter = new HMShareAdapter(HMShareList.this,
				HMStatics.locationsList.shares);
		// onCreate has already assigned listView by the first onResume; the check skips setting
		// the adapter if it is null.
		if (listView != null)
			listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.mesh_shares);

		if (HMUtils.isTabletDevice(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		btnAddShare = (Button) findViewById(R.id.btnAddShare);
		btnAddShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(HMShareList.this, HMShareUser.class);
				startActivity(inte);
			}
		});

		listView = (ListView) findViewById(R.id.listAddress);

		if (HMStatics.locationsList.shares != null) {
			adapter = new HMShareAdapter(this, HMStatics.locationsList.shares);
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent inte = new Intent(HMShareList.this, HMShareUser.class);
				// The row's view tag is expected to hold its HMShares; the whole object is passed
				// on because HMShares is Serializable.
				HMShares share = (HMShares) view.getTag();
				inte.putExtra("user", share);
				startActivity(inte);
			}
		});
	}
}
