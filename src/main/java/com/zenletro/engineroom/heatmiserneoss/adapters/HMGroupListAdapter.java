/*
 * Shows profile rows, each with a check box, and remembers the chosen profile as a name in
 * profileToRun. getView ticks a row's box only when its profile name equals profileToRun. A click
 * on a box updates profileToRun and the last-ticked box, then asks for a redraw so every row is
 * set again from that name.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.HMProfileList;
import com.zenletro.engineroom.heatmiserneoss.R;

import java.util.ArrayList;

/**
 * Displays a list of profiles available to run on a device
 *
 */
public class HMGroupListAdapter extends BaseAdapter {
	
	/**
	 * The box last ticked by a click, unticked when another box is ticked; null until the first
	 * tick.
	 */
	CheckBox selected;
	Context con;
	ArrayList<HMProfileList> array;
	LayoutInflater inflate;
	
	
	/**
	 * Empty means no profile is chosen.
	 */
	public String profileToRun = "";
	
	
	public HMGroupListAdapter(Context _con, ArrayList _array) {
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
		
		final com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList prof = (com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.group_list_item, null);
	
		
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		txtGroupName.setText(prof.name);
		
		CheckBox check = (CheckBox) text.findViewById(R.id.txtSetType);
		
		// Matching is by name, so two profiles with the same name would both show ticked.
		if (profileToRun.equals(prof.name)) {
			check.setChecked(true);
		}
		else {
			check.setChecked(false);
		}
		
		check.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				//If it's not checked clear the profileToRun and don't do anything else
				if (!((CheckBox) v).isChecked()) {
					
					profileToRun = "";
					
				}
				
				else {

					// The name comes from the row's tag, which is set to the profile at the end of
					// getView, reached through the box's parent view.
					profileToRun = (( com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileList) ((View) v.getParent()).getTag()).name;
					
					if (selected != null) {
						selected.setChecked(false);
					}
					
					selected = (CheckBox) v;
					
					selected.setChecked(true);
				}
				
				// The rows are drawn again from profileToRun once it changes, not from inside
				// getView, where it would ask the list to redraw while it is still drawing.
				notifyDataSetChanged();
			}
		});
		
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
