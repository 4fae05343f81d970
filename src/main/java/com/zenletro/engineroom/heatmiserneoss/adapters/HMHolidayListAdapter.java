/*
 * Shows the holidays in a map keyed by integer as a list of name rows. Positions are turned into
 * items through the map's key set, so row order is the map's iteration order rather than key
 * order.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMHoliday;

import java.util.HashMap;
import java.util.Set;

/**
 * Displays a list of holidays that neohub will hold
 *
 */

public class HMHolidayListAdapter extends BaseAdapter {
	
	Context con;
	HashMap<Integer, HMHoliday> array;
	LayoutInflater inflate;
	Set<Integer> keys;

	public HMHolidayListAdapter(Context _con, HashMap<Integer, HMHoliday> _array) {
		this.con      = _con;
		this.array    = _array;
		inflate       = LayoutInflater.from(con);
		// The key set is a live view of the map, so later changes to the map change the count and
		// the position-to-key mapping together.
		keys          = array.keySet();
	}
	
	
	@Override
	public int getCount() {
		return array.size();
	}
	

	@Override
	public Object getItem(int position) {
		// Builds a fresh key array on each call; for keys 3 and 7 iterated in that order, position
		// 1 returns the holiday under 7.
		return array.get(keys.toArray()[position]);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		final HMHoliday prof = (HMHoliday) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.group_list_item, null);
	
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		txtGroupName.setText(prof.name);
		
		if (array.size() == 1) {
			text.setBackgroundResource(R.drawable.button_add);
		}
		else if (position == 0) {
			text.setBackgroundResource(R.drawable.table_top_row);
		}
		else if (position == array.size() - 1) {
			text.setBackgroundResource(R.drawable.table_bottom_row);
		}
		else {
			text.setBackgroundResource(R.drawable.table_middle_row);
		}
		
		return text;
	}
}
