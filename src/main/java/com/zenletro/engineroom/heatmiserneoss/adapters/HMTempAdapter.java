/*
 * Presents a mesh of thermostat and timer devices as list rows and tracks which rows are
 * preselected for the screen's current task. The constructor and setStats copy the listed devices
 * into statscopy and register data receivers, and the constructor also fills the selected map
 * according to type. getView inflates or reuses a row, fills its text and icons, then lets its
 * holder refresh them from the device's data. The holder also opens the room details screen when
 * the data is stale or a refresh is forced. removeCallbacks should run before the list is
 * replaced, and setStats does this itself.
 */
package com.zenletro.engineroom.heatmiserneoss.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenletro.engineroom.heatmiserneoss.R;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.heatmiserneoss.networking.HMNetworkCall;
import com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails;
import com.zenletro.engineroom.heatmiserneoss.tools.HMDCBDownloader;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.wrapper.HMDragWrapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/*
 * 
 * HMTempAdapter
 * Manages information for each thermostat element displayed
 * 
 */

public class HMTempAdapter extends BaseAdapter {
	public String userID = "";
	public String teamName = "";
	public String userName = "";
	/**
	 * Used as a set of device ids, each mapped to itself; a row whose deviceid is a key is drawn
	 * in its added state.
	 */
	public HashMap<String, String> selected = new HashMap<String, String>();
	/**
	 * Only devices that pass the DEVICE_TYPE filter are held here, so positions in the list are
	 * indexes into this vector and not into the mesh's devices array.
	 */
	public Vector<HMMeshInfo> statscopy = new Vector<HMMeshInfo>();
	Boolean hasDrag = false;
	Boolean selection = false;
	public Boolean scrolling = false;
	public Boolean timersOnly = false;
	/**
	 * Chooses the preselection rule in the constructor and, in getView, which screens disable
	 * timer-mode rows. It stays -1 when the constructor gets no stats.
	 */
	public int type = -1;
	boolean insideOfMe = false;

	private Context mContext;
	LayoutInflater inflater;
	HMDCBDownloader downloader;
	Activity activity;

	public HMTempAdapter(Context context, HMMeshThermostats _stats,
			Activity act, Boolean _selection, int type) {
		mContext = context;
		downloader = HMUtils.getDownloader(mContext);
		inflater = LayoutInflater.from(context);
		// Any "timer" extra, whatever its value, sets timersOnly, which later disables rows for
		// devices in thermostat mode.
		if (act.getIntent().hasExtra("timer")) {
			// our variable is set
			timersOnly = true;
		}
		// activity is kept even with no stats, as getView reads its intent for offline rows once
		// setStats has filled the list.
		activity = act;
		if (_stats == null || _stats.devices == null) {
			// nothing to show
		} else {
			// device types 128 and 0 are not listed
			for (int i = 0; i < _stats.devices.length; i++) {
				if (_stats.devices[i].DEVICE_TYPE != 128
						&& _stats.devices[i].DEVICE_TYPE != 0) {
					statscopy.add(_stats.devices[i]);
				}
			}
			// selection and type are only assigned inside this branch, so with null stats both
			// keep their defaults.
			selection = _selection;
			this.type = type;
			// Receivers are registered for every device in the mesh, including the types the list
			// skips, but only when the adapter is not used for selection.
			if (!selection) {
				for (int i = 0; i < _stats.devices.length; i++) {
					if (_stats.devices[i].receiver == null) {
						_stats.devices[i].receiver(mContext);
					}
				}
			}
			// check whether the drag wrapper is available
			try {
				HMDragWrapper.checkAvailable();
				hasDrag = HMDragWrapper.isAvailable;
			} catch (Exception e) {
				hasDrag = false;
			}

			// Type 3 preselects every device whose getType() is neither 0 nor 5.
			if (type == 3) {
				for (int i = 0; i < _stats.devices.length; i++) {
					if (_stats.devices[i].getType() != 0
							&& _stats.devices[i].getType() != 5) {
						selected.put(_stats.devices[i].deviceid,
								_stats.devices[i].deviceid);
					}
				}
			}
			// Type 4 preselects the devices in STANDBY, and type 6 below preselects the locked
			// ones.
			if (type == 4) {
				for (int i = 0; i < _stats.devices.length; i++) {
					if (_stats.devices[i].STANDBY) {
						selected.put(_stats.devices[i].deviceid,
								_stats.devices[i].deviceid);
					}
				}
			}
			if (type == 6) {
				for (int i = 0; i < _stats.devices.length; i++) {
					if (_stats.devices[i].LOCK) {
						selected.put(_stats.devices[i].deviceid,
								_stats.devices[i].deviceid);
					}
				}
			}
			// For types 5, 7 and 100 the preselection comes from the "groupzones" string array; a
			// missing array gives an empty selection, but missing extras altogether would throw.
			if (type == 5 || type == 7 || type == 100) {
				String[] selectedString = act.getIntent().getExtras()
						.getStringArray("groupzones");
				if (selectedString == null) {
					selectedString = new String[0];
				}
				for (int i = 0; i < selectedString.length; i++) {
					selected.put(selectedString[i], selectedString[i]);
				}
			}
		}
	}

	public int getCount() {
		return statscopy.size();
	}

	public Object getItem(int position) {
		return statscopy.get(position);
	}
	/**
	 * Drops the receivers of the current rows before clearing them, so they are not left
	 * registered. The selected map is kept, and a null _stats throws at the devices access. The
	 * list is not told to redraw here.
	 */
	public void setStats(HMMeshThermostats _stats) {
		removeCallbacks();
		statscopy.clear();
		for (int i = 0; i < _stats.devices.length; i++) {
			if (_stats.devices[i].DEVICE_TYPE != 128
					&& _stats.devices[i].DEVICE_TYPE != 0) {
				statscopy.add(_stats.devices[i]);
			}
			if (!selection) {
				for (int p = 0; p < _stats.devices.length; p++) {
					if (_stats.devices[p].receiver == null) {
						_stats.devices[p].receiver(mContext);
					}
				}
			}
		}
	}

	/**
	 * Every row reports id 0, so row ids cannot tell devices apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds one row. Later steps overwrite earlier ones, so the final OFFLINE, mode, timersOnly
	 * and PREHEAT checks decide the enabled state and icons.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.v("GET VIEW CALLED", String.valueOf(position));
		RelativeLayout linLay = null;
		final HMMeshInfo box = (HMMeshInfo) getItem(position);
		holder hold;
		// A fresh row gets a new holder and full-width layout params. A reused row takes its
		// holder from the tag and shows txtSetTemp again, because timer rows hide it.
		if (convertView == null) {
			hold = new holder();
			linLay = (RelativeLayout) inflater
					.inflate(R.layout.thermbox, null);
			linLay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			linLay = (RelativeLayout) convertView;
			hold = (holder) linLay.getTag();
			TextView txtSetTemp = ((TextView) linLay
					.findViewById(R.id.txtSetTemp));
			txtSetTemp.setVisibility(View.VISIBLE);
		}
		((ImageView) linLay.findViewById(R.id.lockImg))
		.setVisibility(View.GONE);
		((ImageView) linLay.findViewById(R.id.frostImg))
		.setVisibility(View.GONE);
		((TextView) linLay.findViewById(R.id.txtRoomName)).setText(box.device);
		// Timer-mode devices show ON or OFF instead of a temperature, and an OFF timer starts
		// disabled. For example, TIMER false gives "OFF" and a disabled row until the later checks
		// run.
		if (box.STAT_MODE.thermostat == false) {
			if (box.TIMER == true) {
				((TextView) linLay.findViewById(R.id.txtTemp)).setText("ON");
			} else {
				((TextView) linLay.findViewById(R.id.txtTemp)).setText("OFF");
				linLay.setEnabled(false);
			}
			((TextView) linLay.findViewById(R.id.txtSetTemp)).setVisibility(View.GONE);
		} else {
			// A thermostat row starts disabled and is only enabled when a usable reading is shown.
			// For example, "21.5" with TEMPERATURE_FORMAT false becomes "21.5℃" and enables the
			// row.
			linLay.setEnabled(false);
			// A "--.-" reading has no number to show and takes the branch below, as offline.
			if (!box.OFFLINE && !box.CURRENT_TEMPERATURE.equals("--.-")) {
				if (box.TEMPERATURE_FORMAT == false) {
					// "255.255" is the error code, shown as ERROR in Celsius and Fahrenheit.
					if(!box.CURRENT_TEMPERATURE.equals("255.255")) {
						((TextView) linLay.findViewById(R.id.txtTemp))
						.setText(String.format("%.1f",
								Float.valueOf(box.CURRENT_TEMPERATURE)
								)
								+ "\u2103");
					} else {
						((TextView) linLay.findViewById(R.id.txtTemp))
						.setText("ERROR");
					}
				} else {
					((TextView) linLay.findViewById(R.id.txtTemp))
					.setText(box.CURRENT_TEMPERATURE.equals("255.255") ? "ERROR" : String.format("%.1f",
							Float.valueOf(box.CURRENT_TEMPERATURE)
							)
							+ "\u2109");
				}
				linLay.setEnabled(true);
			} else {
				if (!box.OFFLINE) {
					((TextView) linLay.findViewById(R.id.txtTemp))
					.setText("OFFLINE");
					((ImageView) linLay.findViewById(R.id.frostImg))
					.setVisibility(View.GONE);
					((ImageView) linLay.findViewById(R.id.lockImg))
					.setVisibility(View.GONE);
					((ImageView) linLay.findViewById(R.id.heatImg))
					.setVisibility(View.GONE);
				} else {
					((TextView) linLay.findViewById(R.id.txtSetTemp)).setVisibility(View.GONE);
					((TextView) linLay.findViewById(R.id.txtTemp))
					.setText("OFFLINE");
					((ImageView) linLay.findViewById(R.id.frostImg))
					.setVisibility(View.GONE);
					((ImageView) linLay.findViewById(R.id.lockImg))
					.setVisibility(View.GONE);
					((ImageView) linLay.findViewById(R.id.heatImg))
					.setVisibility(View.GONE);
				}
				linLay.setEnabled(false);
			}
			if (box.TEMPERATURE_FORMAT == false) {
				((TextView) linLay.findViewById(R.id.txtSetTemp))
				.setText("Set Temp "
						+ box.CURRENT_SET_TEMPERATURE
						+ " \u2103");
			} else {
				((TextView) linLay.findViewById(R.id.txtSetTemp))
				.setText("Set Temp "
						+ box.CURRENT_SET_TEMPERATURE
						+ " \u2109");
			}
			if (box.LOCK) {
				((ImageView) linLay.findViewById(R.id.lockImg))
				.setVisibility(View.VISIBLE);
			} else {
				((ImageView) linLay.findViewById(R.id.lockImg))
				.setVisibility(View.GONE);
			}
			if (box.STANDBY || box.AWAY) {
				((ImageView) linLay.findViewById(R.id.frostImg))
				.setVisibility(View.VISIBLE);
			} else {
				((ImageView) linLay.findViewById(R.id.frostImg))
				.setVisibility(View.GONE);
			}
			// The heat icon is left as it was for a "--.-" reading, and the offline block below
			// hides it anyway.
			if(!box.CURRENT_TEMPERATURE.equals("--.-")) {
				if (!box.HEATING && !box.PREHEAT || box.FLOOR_LIMIT) {
					((ImageView) linLay.findViewById(R.id.heatImg))
					.setVisibility(View.GONE);
				} else {
					((ImageView) linLay.findViewById(R.id.heatImg))
					.setVisibility(View.VISIBLE);
				}
			}
			if(box.ENABLE_BOILER) {
				((ImageView) linLay.findViewById(R.id.hwImg))
				.setVisibility(View.VISIBLE);
			}else {
				((ImageView) linLay.findViewById(R.id.hwImg))
				.setVisibility(View.GONE);
			}
		}

		// The holder may rewrite the text, icons and enabled state when the data is fresh. The
		// steps that follow run afterwards, so they win.
		hold.holder(linLay, box);
		// A selected row swaps homebox for linTempAdd and shows the device name with tabs and
		// newlines removed.
		if (selected.containsKey(box.deviceid)) {
			hold.selected = true;
			linLay.findViewById(R.id.linTempAdd).setVisibility(View.VISIBLE);
			linLay.findViewById(R.id.homebox).setVisibility(View.GONE);
			((TextView) linLay.findViewById(R.id.txtRoomNameAdded))
			.setText(hold.stat.device.replace("\t", "")
					.replace("\n", "").trim());
		} else {
			hold.selected = false;
			linLay.findViewById(R.id.linTempAdd).setVisibility(View.GONE);
			linLay.findViewById(R.id.homebox).setVisibility(View.VISIBLE);
		}
		linLay.setTag(hold);
		// No reading or an OFFLINE flag forces the offline look. Such a row stays clickable only
		// if the launching intent carries a "profiles" or "zones" extra.
		if(box.CURRENT_TEMPERATURE.equals("--.-") || box.OFFLINE) {
			((TextView) linLay.findViewById(R.id.txtTemp))
			.setText("OFFLINE");
			((ImageView) linLay.findViewById(R.id.frostImg))
			.setVisibility(View.GONE);
			((ImageView) linLay.findViewById(R.id.lockImg))
			.setVisibility(View.GONE);
			((ImageView) linLay.findViewById(R.id.heatImg))
			.setVisibility(View.GONE);
			if(activity.getIntent().hasExtra("profiles")) {
				linLay.setEnabled(true);
			}else if(activity.getIntent().hasExtra("zones")) {
				linLay.setEnabled(true);
			}else {
				linLay.setEnabled(false);
			}
		}else {
			linLay.setEnabled(true);
		}
		if (box.STAT_MODE.thermostat == false) {
			((ImageView) linLay.findViewById(R.id.frostImg))
			.setVisibility(View.GONE);
		}
		// Timer rows are disabled on screens of type 5, 7, 2 or 100 unless the screen asked for
		// timers. Thermostat rows are disabled whenever timersOnly is set. For example, a timer
		// row with type 7 and timersOnly false ends disabled.
		if (box.STAT_MODE.thermostat == false) {
			if (type == 5 || type == 7 || type == 2 || type == 100) {
				if(!timersOnly) {
					linLay.setEnabled(false);
				}
			}
		} else {
			if (timersOnly) {
				linLay.setEnabled(false);
			}
		}
		// PREHEAT shows the heat icon even on rows the offline block or the FLOOR_LIMIT check hid
		// it on.
		if (box.PREHEAT) {
			((ImageView) linLay.findViewById(R.id.heatImg))
			.setVisibility(View.VISIBLE);
		}
		return linLay;
	}

	/**
	 * Only the devices in statscopy lose their receivers. The filtered device types registered in
	 * the constructor are not touched here.
	 */
	public void removeCallbacks() {
		for (HMMeshInfo mesh : this.statscopy) {
			mesh.removeReceiver(mContext);
		}
	}

	/**
	 * Per-row state kept as the row's view tag: the device it shows, the row layout and whether it
	 * is selected.
	 */
	public class holder implements HMDataUpdateEvent, Serializable {
		public HMMeshInfo stat;
		RelativeLayout layoutHold;
		public Boolean selected = false;
		public Boolean startAct = false;

		/**
		 * Does nothing unless the data is older than one minute or force is true. For example,
		 * lastUpdated 30 s ago with force false returns at once. Otherwise it publishes the device
		 * and its temperature format (1 when TEMPERATURE_FORMAT is true, which the adapter shows
		 * as ℉) through HMStatics before any screen opens.
		 */
		public void download(boolean force, boolean startActivity) {
			this.startAct = startActivity;
			Log.v("DOWNLOAD", "DOWNLOAD CALLED");
			if (stat.lastUpdated < System.currentTimeMillis() - (1000 * 60)
					|| force) {
				Log.v("DOWNLOAD", "DOWNLOAD INITIATED");
				HMStatics.roomDetails = stat;
				HMStatics.setTempFormat(stat.TEMPERATURE_FORMAT ? 1 : 0);
				if (startAct) {
					// Tablets get the tablets package's HMRoomDetails and other devices get the
					// one in the main package. Both receive the AWAY flag as "away".
					if (HMUtils.isTabletDevice(activity)) {
						Intent inte = new Intent(mContext, HMRoomDetails.class);
						inte.putExtra("away", stat.AWAY);
						mContext.startActivity(inte);
					} else {
						Intent inte = new Intent(mContext,
								com.zenletro.engineroom.heatmiserneoss.HMRoomDetails.class);
						inte.putExtra("away", stat.AWAY);
						mContext.startActivity(inte);
					}
				}
			}
		}

		/**
		 * Binds the row to stats and redraws its icons. When the data is older than 60 000 ms it
		 * only refreshes the icons. For example, lastUpdated 90 s ago takes the first branch and
		 * leaves the temperature text as getView set it.
		 */
		public void holder(RelativeLayout lay, HMMeshInfo stats) {
			stat = stats;
			try {
				if (stat.lastUpdated < System.currentTimeMillis() - (1000 * 60)) {
					layoutHold = lay;
					HMNetworkCall call = new HMNetworkCall();
					call.callType = 1;
					call.deviceID = stats.device;
					call.dataUpdate = this;
					if (!scrolling) {
					}
					if (stat.LOCK) {
						((ImageView) layoutHold.findViewById(R.id.lockImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.lockImg))
						.setVisibility(View.GONE);
					}

					if (stat.HOLIDAY) {
						((ImageView) layoutHold.findViewById(R.id.holidayImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.holidayImg))
						.setVisibility(View.GONE);
					}

					if (stat.STANDBY || stat.AWAY) {
						((ImageView) layoutHold.findViewById(R.id.frostImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.frostImg))
						.setVisibility(View.GONE);
					}

					if (!stat.HEATING && !stat.PREHEAT || stat.FLOOR_LIMIT) {
						((ImageView) layoutHold.findViewById(R.id.heatImg))
						.setVisibility(View.GONE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.heatImg))
						.setVisibility(View.VISIBLE);
					}
					if(stat.ENABLE_BOILER) {
						((ImageView) layoutHold.findViewById(R.id.hwImg))
						.setVisibility(View.VISIBLE);
					}else {
						((ImageView) layoutHold.findViewById(R.id.hwImg))
						.setVisibility(View.GONE);
					}
				} else {
					// Fresh data rewrites the temperature, set temperature, icons and enabled
					// state from the device.
					layoutHold = lay;
					// we have up to date info
					if (!stat.OFFLINE) {
						// In the fresh path the temperature and set temperature take the device's
						// sign and set temperature shows CURRENT_SET_TEMPERATURE, as in getView.
						if(!stat.CURRENT_TEMPERATURE.equals("255.255")) {
							((TextView) layoutHold.findViewById(R.id.txtTemp))
							.setText(String.format("%.1f",
									Float.valueOf(stat.CURRENT_TEMPERATURE)
									)
									+ (stat.TEMPERATURE_FORMAT ? "\u2109" : "\u2103"));
						} else {
							((TextView) layoutHold.findViewById(R.id.txtTemp))
							.setText("ERROR");
						}
						layoutHold.setEnabled(true);
					} else {
						((TextView) layoutHold.findViewById(R.id.txtTemp))
						.setText("OFFLINE");
						layoutHold.setEnabled(false);
					}
					((TextView) layoutHold.findViewById(R.id.txtSetTemp))
					.setText("Set Temp " + stat.CURRENT_SET_TEMPERATURE
							+ (stat.TEMPERATURE_FORMAT ? " \u2109" : " \u2103"));

					if (stat.HOLIDAY) {
						((ImageView) layoutHold.findViewById(R.id.holidayImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.holidayImg))
						.setVisibility(View.GONE);
					}

					if (stat.LOCK) {
						((ImageView) layoutHold.findViewById(R.id.lockImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.lockImg))
						.setVisibility(View.GONE);
					}

					if (stat.STANDBY || stat.AWAY) {
						((ImageView) layoutHold.findViewById(R.id.frostImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.frostImg))
						.setVisibility(View.GONE);
					}

					// The heat icon is shown when the device is heating or preheating, unless
					// FLOOR_LIMIT is set. This is the same rule as in the stale branch.
					if (stat.HEATING || stat.PREHEAT) {
						if (stat.FLOOR_LIMIT) {
							((ImageView) layoutHold.findViewById(R.id.heatImg))
							.setVisibility(View.GONE);
						} else {
							((ImageView) layoutHold.findViewById(R.id.heatImg))
							.setVisibility(View.VISIBLE);
						}
					} else {
						((ImageView) layoutHold.findViewById(R.id.heatImg))
						.setVisibility(View.GONE);
					}
					if (stat.ENABLE_BOILER) {
						((ImageView) layoutHold.findViewById(R.id.hwImg))
						.setVisibility(View.VISIBLE);
					} else {
						((ImageView) layoutHold.findViewById(R.id.hwImg))
						.setVisibility(View.GONE);
					}

					// The row ends enabled even after the OFFLINE branch disabled it. The later
					// checks in getView then decide the final state.
					layoutHold.setEnabled(true);
				}
			} catch (Exception e) {
				Log.v("Error", e.toString());
			}

		}

		@Override
		public void event(String response) {

		}
	}
}
