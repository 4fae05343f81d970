/*
 * Lists only the devices of type 2 from a locations root, each with a check box, and keeps the ids
 * of ticked devices in itemsChecked. The constructor filters the devices and copies them into the
 * adapter's own root. getView ticks a box when its device id is stored. A click adds or removes
 * that id without a redraw, since the box changes its own state.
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

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLocationsRoot;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Displays details of the locations the users account has access to
 *
 */
public class HMLocationsAdapter extends BaseAdapter {
	
	Context con;
	ArrayList<HMDevice> devices = new ArrayList<HMDevice>();
	HMLocationsRoot array = new HMLocationsRoot();
	LayoutInflater inflate;
	public Hashtable<String, String> itemsChecked = new Hashtable<String, String>();
	

	public HMLocationsAdapter(Context _con, HMLocationsRoot _array) {
		
		// The constant is compared first, so a device with a null type is skipped instead of
		// failing.
		for (HMDevice rt : _array.devices) {
			
			if ("2".equals(rt.devicetypeid)) {
				devices.add(rt);
			}
		}
		this.con   = _con;
		// For five devices of which three have type 2, this array has length 3, holding those
		// three in their original order.
		this.array.devices = new HMDevice[devices.size()];
		
		int i = 0;
		for (HMDevice rt : devices) {
			this.array.devices[i] = rt;
			i++;
		}
		inflate    = LayoutInflater.from(con);
	}
	
	
	@Override
	public int getCount() {
		return array.devices.length;
	}
	

	@Override
	public Object getItem(int position) {
		return array.devices[position];
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HMDevice prof = (HMDevice) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.group_list_item, null);
	
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		txtGroupName.setText(prof.devicename);
		
		CheckBox check = (CheckBox) text.findViewById(R.id.txtSetType);
		
		// Each id is stored as both key and value, so contains, which searches values, finds the
		// same ids as containsKey.
		if (itemsChecked.contains(prof.deviceid)) {
			check.setChecked(true);
		}
		else {
			check.setChecked(false);
		}
		
		check.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The id is read from the tag of the box's parent, the row that is tagged with the
				// device id at the end of getView.
				if(itemsChecked.containsKey(((View)v.getParent()).getTag())) {
					itemsChecked.remove(((View)v.getParent()).getTag());
				}
				
				else {
					itemsChecked.put((String)((View) v.getParent()).getTag(),(String)((View) v.getParent()).getTag());
				}
			}
		});
		if (array.devices.length == 1) {
			text.setBackgroundResource(R.drawable.button_wide_single);
		}
		else if (position == 0) {
			text.setBackgroundResource(R.drawable.button_wide_1_top);
		}
		else if (position == array.devices.length - 1) {
			text.setBackgroundResource(R.drawable.button_wide_3_bottom);
		}
		
		else {
			text.setBackgroundResource(R.drawable.button_wide_2_middle);
		}
		
		
		text.setTag(prof.deviceid);
		
		return text;
	}
	
	
}
