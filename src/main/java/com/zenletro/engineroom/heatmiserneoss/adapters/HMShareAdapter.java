/*
 * Lists the shares that belong to the current device, showing each share's name and the text for
 * its type. The constructor keeps only shares whose deviceid matches HMStatics.device_id, ignoring
 * case. The rows are therefore fixed when the adapter is built, and a later change of device needs
 * a new adapter.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.HMShares;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Displays the users the logged in user is sharing their neohub with
 *
 */
public class HMShareAdapter extends BaseAdapter {
	
	Context con;
	ArrayList<HMShares> resultArray = new ArrayList<HMShares>();
	LayoutInflater inflate;
	String [] shareType;
	
	public Hashtable<String, String> itemsChecked = new Hashtable<String, String>();
	

	public HMShareAdapter(Context _con, HMShares [] _array) {
		this.con   = _con;
		inflate    = LayoutInflater.from(con);
		shareType = con.getResources().getStringArray(R.array.sharearray);
	
		for (HMShares shares : _array) {
			
			// A share with a null deviceid would throw here, since the comparison is called on it.
			if (shares.deviceid.equalsIgnoreCase(HMStatics.device_id)) {
				resultArray.add(shares);
			}
		}
	
	}
	
	
	@Override
	public int getCount() {
		
		return resultArray.size();
	}
	

	@Override
	public Object getItem(int position) {
		
		return resultArray.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HMShares prof = (HMShares) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.sharelistitem, null);
	
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		txtGroupName.setText(prof.share_name);
		
		TextView  txtUserMode = (TextView) text.findViewById(R.id.txtUserMode);
		// The type is used as an index into the sharearray strings, so it must lie between 0 and
		// that array's length minus one, or this throws.
		txtUserMode.setText(shareType[prof.type]);
		
		if (resultArray.size() == 1) {
			text.setBackgroundResource(R.drawable.button_wide_single);
		}
		else if (position == 0) {
			text.setBackgroundResource(R.drawable.button_wide_1_top);
		}
		else if (position == resultArray.size() - 1) {
			text.setBackgroundResource(R.drawable.button_wide_3_bottom);
		}
		
		else {
			text.setBackgroundResource(R.drawable.button_wide_2_middle);
		}
		
		
		// Tagging the row with its share lets code holding the row read back which share it shows.
		text.setTag(prof);
		
		
		return text;
	}
}
