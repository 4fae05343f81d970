/*
 * Lets the user type an address, looks it up with the platform Geocoder for up to 10 matches and
 * lists them; tapping a match returns its Address to the caller and closes the screen. Both search
 * paths run off the main thread and end in show, which moves to the UI thread before it replaces
 * the contents of addresses, the list the adapter draws from.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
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
	/**
	 * Shared with the adapter, so it is refilled in place rather than replaced; only show changes
	 * it, and always on the UI thread.
	 */
	List<Address> addresses = new ArrayList<Address>();
	Geocoder geocoder;
	HMAddressAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_geoaddress);
		geocoder = new Geocoder(this);
		final EditText address = (EditText) findViewById(R.id.editAddress);
		ListView list = (ListView) findViewById(R.id.listAddress);
		adapter = new HMAddressAdapter(this, addresses);
		list.setAdapter(adapter);

		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = address.getText().toString();
				// The lookup goes over the network, so it never runs on this thread.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// From API 33 the Geocoder takes a listener; an error reaches show as null,
					// which brings up the failure toast.
					geocoder.getFromLocationName(text, 10, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> found) {
							show(found);
						}

						@Override
						public void onError(String message) {
							show(null);
						}
					});
				} else {
					// Older platforms only offer the blocking call, so it runs on a plain thread;
					// any exception there also becomes null.
					new Thread() {
						public void run() {
							try {
								show(geocoder.getFromLocationName(text, 10));
							} catch (Exception ex) {
								show(null);
							}
						}
					}.start();
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The Address comes from the row view's tag, not from the position.
				result.putExtra("geo", (Address) view.getTag());
				// The result code is 100, not RESULT_OK, so the caller has to test for 100.
				setResult(100, result);
				finish();
			}
		});
	}

	/** Lists the addresses found; null when the lookup failed. */
	void show(final List<Address> found) {
		runOnUiThread(new Runnable() {
			public void run() {
				addresses.clear();
				if (found == null) {
					Toast.makeText(HMGeoAddressLookup.this, "Address lookup failed", Toast.LENGTH_LONG).show();
				} else {
					addresses.addAll(found);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
