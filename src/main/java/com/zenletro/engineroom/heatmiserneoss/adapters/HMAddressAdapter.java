/*
 * Lists Android Address results as one-line rows, reading the constructor's list in place. Each
 * getView call inflates a new row, sets its text and chooses a background from the row's place, so
 * the rows look like one grouped block.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;

import java.util.Hashtable;
import java.util.List;

/**
 * An adapter for presenting a list of addresses
 *
 */
public class HMAddressAdapter extends BaseAdapter {
	
	Context con;
	List<Address> array;
	LayoutInflater inflate;
	public Hashtable<String, String> itemsChecked = new Hashtable<String, String>();

	public HMAddressAdapter(Context _con, List<Address> _array) {
		this.con   = _con;
		this.array = _array;
		inflate    = LayoutInflater.from(con);
	}
	
	
	@Override
	public int getCount() {
		return array.size();
	}
	

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Address prof = (Address) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.group_list_item, null);
	
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		// Joins the first address line and the locality with a comma; a null part is printed by
		// string concatenation as the word null.
		txtGroupName.setText(prof.getAddressLine(0) + ", " + prof.getLocality());
		
		// Checking for a single row first gives a list of one the single-button shape instead of
		// the top piece; with three rows, positions 0, 1 and 2 get top, middle and bottom.
		if (array.size() == 1) {
			text.setBackgroundResource(R.drawable.button_wide_single);
		}
		else if (position == 0) {
			text.setBackgroundResource(R.drawable.button_wide_1_top);
		}
		else if (position == array.size() - 1) {
			text.setBackgroundResource(R.drawable.button_wide_3_bottom);
		}
		
		else {
			text.setBackgroundResource(R.drawable.button_wide_2_middle);
		}
		
		text.setTag(prof);
		return text;
	}
}
