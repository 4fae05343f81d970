/*
 * Shows each geo user from the given array with a name, a Home or Away label and a check box for
 * the user's flag, and sends each change of that box to the server. A tick starts a
 * SendCommandTask carrying the user, the name and the new value as 1 or 0. The task posts them
 * with stored values from HMStatics. The user object is shared by the adapter's array and the
 * task, so whatever the task stores on it shows in the next getView.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoUser;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Displays a list of usernames and if they're at home
 *
 */
public class HMGeoAdminAdapter extends BaseAdapter {
	
	Context con;
	HMGeoUser [] array;
	String [] shareType;
	LayoutInflater inflate;
	public Hashtable<String, String> itemsChecked = new Hashtable<String, String>();
	
	public HMGeoAdminAdapter(Context _con, HMGeoUser [] _array) {
		this.con   = _con;
		this.array = _array;
		inflate    = LayoutInflater.from(con);
		shareType = con.getResources().getStringArray(R.array.sharearray);
	}
	
	
	@Override
	public int getCount() {
		return array.length;
	}
	

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final HMGeoUser prof = (HMGeoUser) this.getItem(position);
		LinearLayout text;
	
		text = (LinearLayout) inflate.inflate(R.layout.geoadminlistitem, null);
	
		TextView txtGroupName = (TextView) text.findViewById(R.id.txtGroupName);
		txtGroupName.setText(prof.name);
		
		TextView txtState = (TextView) text.findViewById(R.id.txtState);
		// Home or Away follows ishome, while the box below follows state; the two flags are
		// separate.
		txtState.setText(prof.ishome == true ? "Home" : "Away");
		
		// The box is set before its listener is attached, so drawing a row starts no server call;
		// the row is freshly inflated, so no older listener is present.
		if (prof.state == true) {
			((CheckBox) text.findViewById(R.id.txtUserMode)).setChecked(true);
		}
		else {
			((CheckBox) text.findViewById(R.id.txtUserMode)).setChecked(false);
		}
		
		((CheckBox) text.findViewById(R.id.txtUserMode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				// The user is read from the box's tag at click time; the tag is set further down
				// in getView.
				HMGeoUser value = (HMGeoUser) buttonView.getTag();
				SendCommandTask task = new SendCommandTask();
				task.user = value;
				task.username = value.name;
				// The server takes the flag as the text 1 or 0.
				task.enabled  = (isChecked ==true) ? "1" : "0";
				// execute runs the post off the main thread and onPostExecute back on it, where
				// the adapter and its views may be touched.
				task.execute();
			}
		});
		
		
		
		// Same grouping of backgrounds as the other lists: a lone row first, then top, bottom and
		// middle.
		if (array.length == 1) {
			text.setBackgroundResource(R.drawable.button_wide_single);
		}
		else if (position == 0) {
			text.setBackgroundResource(R.drawable.button_wide_1_top);
		}
		else if (position == array.length - 1) {
			text.setBackgroundResource(R.drawable.button_wide_3_bottom);
		}
		
		else {
			text.setBackgroundResource(R.drawable.button_wide_2_middle);
		}
		
		
		((CheckBox)text.findViewById(R.id.txtUserMode)).setTag(prof);
		
		return text;
	}


	/**
	 * Sends an update in state to the server for a selected username
	 *
	 */
	public class SendCommandTask extends AsyncTask<String, Void, String> {

		/**
		 * The task starts with enabled as 1 and an empty username; the click handler sets both,
		 * and user, before execute.
		 */
		Activity act = null;
		String enabled  = "1";
		String username = "";
		boolean finishAct = true;
		HMGeoUser user;

		@Override
		protected String doInBackground(String... urls) {
			
			String s = "";
			
			// Any failure, network or otherwise, returns an empty string, which onPostExecute
			// reports.
			try {
		    	HashMap<String, String> nameValuePairs = new HashMap<String, String>();
		        nameValuePairs.put("device_id", HMStatics.device_id);
		        nameValuePairs.put("token", HMStatics.token);
		        nameValuePairs.put("enabled", enabled);
		        nameValuePairs.put("username", username);
		        nameValuePairs.put("devkey", HMStatics.holder);
		        nameValuePairs.put("vendorid", HMStatics.vendorid);
	        	// The device type is sent as the fixed value 2, the same type the locations list
	        	// keeps.
	        	nameValuePairs.put("devicetypeid", "2");
		        s = HMPairingActivity.performPostCall("https://service.example/hm_set_geo", nameValuePairs);
		       
			} catch (Exception e) {
			}
			
			return s;
		}
		

		@Override
		protected void onPostExecute(final String result) {
			// A failed call keeps the user's flag as it was and draws the rows again from it, so
			// the box shows what the server holds; a saved one is kept for the next drawing.
			if (result.equals("")) {
				Toast.makeText(con, "Error saving please try again", Toast.LENGTH_LONG).show();
				notifyDataSetChanged();
			} else {
				user.state = enabled.equals("1");
			}
		}
	}
}
