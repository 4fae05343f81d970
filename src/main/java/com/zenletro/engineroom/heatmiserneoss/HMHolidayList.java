/*
 * Shows the holidays held in HMStatics.collectionHoliday.map through HMHolidayListAdapter, with a
 * button that opens HMHolidayName to add one. The list is bound only in onCreate, so it shows the
 * map as it was when the screen was created.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.zenletro.engineroom.heatmiserneoss.adapters.HMHolidayListAdapter;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

public class HMHolidayList extends Activity implements OnClickListener {
	ListView list;
	HMHolidayListAdapter adapter;
	Button addHoliday;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addholiday);
		setupView();
	}

	public void setupView() {
		addHoliday = (Button) this.findViewById(R.id.btnAddHoliday);
		addHoliday.setOnClickListener(this);
		list = (ListView) findViewById(R.id.listAddress);
		list.setCacheColorHint(Color.TRANSPARENT);

		// When the map is null, no adapter is set and the list stays empty.
		if (HMStatics.collectionHoliday.map != null) {
			adapter = new HMHolidayListAdapter(this,
					HMStatics.collectionHoliday.map);
			list.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Go to new form to add the holiday
		Intent inte = new Intent(this, HMHolidayName.class);
		// Started without asking for a result, so nothing here reloads when the add screen closes.
		startActivity(inte);

	}
}
