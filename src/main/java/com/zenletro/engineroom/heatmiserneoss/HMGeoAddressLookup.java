package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.adapters.HMAddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the addresses that match what the user types; a tap hands the chosen one back to
 * HMGeoSetup as its home point.
 */
public class HMGeoAddressLookup extends Activity {
	List<Address> addresses = new ArrayList<Address>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_geoaddress);
		final EditText address = (EditText) findViewById(R.id.editAddress);
		final ListView list = (ListView) findViewById(R.id.listAddress);
		list.setAdapter(new HMAddressAdapter(this, addresses));

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addresses.clear();
				try {
					addresses.addAll(new Geocoder(HMGeoAddressLookup.this).getFromLocationName(address.getText().toString(), 10));
				} catch (Exception ex) {
					Toast.makeText(HMGeoAddressLookup.this, "Address lookup failed", Toast.LENGTH_LONG).show();
				}
				((HMAddressAdapter) list.getAdapter()).notifyDataSetChanged();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("geo", (Address) view.getTag());
				setResult(100, result);
				finish();
			}
		});
	}
}
