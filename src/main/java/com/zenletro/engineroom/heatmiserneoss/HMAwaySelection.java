/*
 * Away and holiday screen for a mesh of devices. The flags of the first device in
 * HMUtils.meshStats decide which controls show: when away, the holiday controls are hidden, and
 * when on holiday, only a Cancel Holiday button is offered. Each action builds a command string
 * and collects the ids of every device whose DEVICE_TYPE is not 128 into a comma-separated list.
 * It hands both to an HMUtils.SendMultiCommandTask and closes the screen without waiting for the
 * send.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HMAwaySelection extends Activity implements View.OnClickListener {
	Spinner spinnerHoliday;
	ToggleButton awayPerm;
	Button confirm, cancel;
	HMLoadingDialog diag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mesh_away);
		if (HMUtils.isTabletDevice(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		this.diag = new HMLoadingDialog(this);
		spinnerHoliday = (Spinner) findViewById(R.id.spinDays);
		awayPerm = (ToggleButton) findViewById(R.id.perminantlyAway);
		confirm = (Button) findViewById(R.id.btnSave);
		cancel = (Button) findViewById(R.id.btnCancel);
		// Cancel is shown only in holiday mode, which is set just below.
		cancel.setVisibility(View.GONE);
		// Needs at least one device; devices[0] alone decides the starting state.
		if (HMUtils.meshStats.devices[0].AWAY) {
			awayPerm.setChecked(true);
			confirm.setVisibility(View.GONE);
			spinnerHoliday.setVisibility(View.GONE);
			findViewById(R.id.txtMiddle).setVisibility(View.GONE);
		} else {
			awayPerm.setChecked(false);
		}
		// Holiday is checked after away, so it also hides the away row even when the away flag was
		// set.
		if (HMUtils.meshStats.devices[0].HOLIDAY) {
			confirm.setVisibility(View.GONE);
			spinnerHoliday.setVisibility(View.GONE);
			cancel.setText("Cancel Holiday");
			findViewById(R.id.rowPermAway).setVisibility(View.GONE);
			findViewById(R.id.txtMiddle).setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String deviceid = "";
				// Each id gets a leading comma, and replaceFirst later drops the first one: ids A
				// and B give ,A,B and then A,B.
				for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {
					if (HMUtils.meshStats.devices[i].DEVICE_TYPE != 128) {

						String id = HMUtils.meshStats.devices[i].deviceid;
						deviceid += "," + id;

					}
				}
				diag.loadingText.setText("Sending");
				diag.show();
				String command = "{'CANCEL_HOLIDAY':0}";
				HMUtils.SendMultiCommandTask send = new HMUtils.SendMultiCommandTask();
				send.deviceid = deviceid.replaceFirst(",", "");
				send.command = command;
				send.con = HMAwaySelection.this;
				// execute returns at once, so the command is sent in the background after the
				// screen has closed.
				send.execute();
				diag.dismiss();
				HMAwaySelection.this.finish();

			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Items read like 3 Days or 1 Day; ' Days' must be removed before ' Day', because
				// the other order would leave 3s, which fails to parse.
				int days = Integer.valueOf(spinnerHoliday.getSelectedItem()
						.toString().replace(" Days", "").replace(" Day", ""));
				Date dt = new Date();
				Date endDate = new Date();
				Calendar c = Calendar.getInstance();
				// Fourteen digits: hour, minute and second, then day, month and a four-digit year.
				SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssddMMyyyy");
				c.setTime(dt);
				// The end is now plus the chosen number of days at the same clock time; Calendar
				// carries over month and year ends.
				c.add(Calendar.DATE, days);
				endDate = c.getTime();
				String strDate = sdfDate.format(dt);
				String strEndDate = sdfDate.format(endDate);
				String deviceid = "";
				for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {
					if (HMUtils.meshStats.devices[i].DEVICE_TYPE != 128) {

						String id = HMUtils.meshStats.devices[i].deviceid;
						deviceid += "," + id;

					}
				}
				// Gives {'HOLIDAY':['<start>','<end>','']}, with both stamps in the format above.
				String command = "{'HOLIDAY':['" + strDate + "','" + strEndDate
						+ "','']}";

				HMUtils.SendMultiCommandTask send = new HMUtils.SendMultiCommandTask();
				send.command = command;
				send.deviceid = deviceid.replaceFirst(",", "");

				send.con = HMAwaySelection.this;
				send.execute();
				Toast.makeText(HMAwaySelection.this, "Setting holiday",
						Toast.LENGTH_LONG).show();
				HMAwaySelection.this.finish();
			}
		});
		awayPerm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int x = 0;
				String command = "";
				// Sized for all devices, but only the first x slots are filled, so skipped
				// type-128 devices leave null entries at the end.
				String[] deviceid = new String[HMUtils.meshStats.devices.length];
				String deviceidtosend = "";
				for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {
					if (HMUtils.meshStats.devices[i].DEVICE_TYPE != 128) {

						String id = HMUtils.meshStats.devices[i].deviceid;
						deviceid[x] = id;
						x += 1;
						deviceidtosend += "," + id;

					}
				}
				// With no eligible devices, nothing is sent and the screen stays open.
				if (x > 0) {

					// A ToggleButton flips its state before calling the click listener, so
					// isChecked is the newly chosen state.
					if (awayPerm.isChecked()) {
						command = "{'AWAY_ON': [";
						Toast.makeText(HMAwaySelection.this, "Setting Away",
								Toast.LENGTH_LONG).show();
					} else {
						command = "{'AWAY_OFF': [";
						Toast.makeText(HMAwaySelection.this, "Cancelling Away",
								Toast.LENGTH_LONG).show();
					}

					int counter = 0;
					// Nulls sit only after the filled slots, so a comma goes before every id but
					// the first: ids A and B give {'AWAY_ON': ['A','B']}.
					for (String st : deviceid) {
						if (st != null) {
							if (counter > 0) {
								command += ",";
							}

							command += "'" + st + "'";
						}
						counter += 1;
					}
					command += "]}";
					HMUtils.SendMultiCommandTask send = new HMUtils.SendMultiCommandTask();
					send.command = command;
					send.deviceid = deviceidtosend.replaceFirst(",", "");
					send.con = HMAwaySelection.this;
					send.execute();
					HMAwaySelection.this.finish();

				}
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

}
