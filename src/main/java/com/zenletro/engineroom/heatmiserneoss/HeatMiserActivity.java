/*
 * Shows the thermostats in HMUtils.meshStats as a grid through the shared HMTempAdapter, with a
 * slide-in side menu that opens the other screens. The same activity, started with "selection" and
 * "type" extras, acts as a room picker. Its back press asks for confirmation and then broadcasts
 * the chosen ids. The grid instance registers receivers that turn those broadcasts into command
 * strings and send them with SendMultiCommandTask. A Runnable on the static Handler polls the
 * device status every 5 seconds, and the screen closes after five minutes without user action.
 * State is shared through static fields here and in HMStatics, so the picker and grid instances
 * affect each other.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMTempAdapter;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMTempAdapter.holder;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMFrameFactory;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMHoliday;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfile;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMStatus;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.heatmiserneoss.networking.HMNetworkCall;
import com.zenletro.engineroom.heatmiserneoss.tools.HMDCBDownloader;
import com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.LoginTask;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils.SendMultiCommandTask;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofence;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofenceStore;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements HMDataUpdateEvent through event(), grid taps through onItemClick, and the Play
 * services connection callbacks through onConnected and its two siblings.
 */
public class HeatMiserActivity extends Activity implements
		HMDataUpdateEvent, OnItemClickListener,
		ConnectionCallbacks, OnConnectionFailedListener {

	static int timeHour = 0;
	static int timeMinute = 0;
	static int timeYear = 0;
	static int timeMonth = 0;
	static int timeDay = 0;

	// Layout sections
	GridView gridLayout;
	Button btnMenu;
	TableRow away, tempHold, zones, groups, lock, summer, time, profiles,
			holidays, tblRowShare, tblRowGeo, tblRowSwitchLocation, logout,
			tblRowSettings;
	ScrollView settings;

	IntentFilter mFilter;

	HMDCBDownloader downloader;

	// State holders
	Boolean globalAway = false;
	/**
	 * True while the side menu is open; btnMenu, hideMenu and onBackPressed keep it in step with
	 * the menu's visibility.
	 */
	Boolean menuVisible = false;
	// Selection mode flag used to switch between selection and back mode
	Boolean selection = false;
	/**
	 * Set by the logout row so that onDestroy skips saving profiles and holidays after
	 * HMUtils.meshStats has been cleared.
	 */
	Boolean logoutBool = false;

	// Types
	// 2 = TempHold
	// 3 = Holidays
	// 4 = Summer
	// 6 = Lock
	// 7 = Copy
	// 8 = Switch location
	int type = -1;

	int typeMode = -1;

	int programMode = -1;

	Animation animationSlideInLeft, animationSlideOut;

	ToggleButton tglAway;

	HMProfile profile;

	HMHoliday holiday;

	HMFrameFactory factory;

	// Used when selection active - hashmap is a copy of the selected hashmap, if
	// unchanged on save lock button will behave like unlock
	HashMap<String, String> selectedCopy;

	// If selection only unselected devices will have unlock only selected
	// lock/unlock
	boolean unlockOnly = true;

	// Receivers for broadcasts
	BroadcastReceiver lockReceiver, summerReceiver, tempHoldReceiver, holidayReceiver;

	// Time of the last user action for the idle timer
	long lastaction = 0;

	// Refresh timer, also closes the activity when not in use
	Runnable run = new Runnable() {

		// Runs on the Handler's thread, which is the main thread because the Handler is created in
		// onCreate or onResume. For that reason the network call is moved to a separate Thread,
		// and every view change goes back through runOnUiThread.
		public void run() {

			// The idle limit is 300000 ms, which is five minutes since lastaction. onCreate,
			// onResume, the menu button, scrolling and grid taps all refresh lastaction. finish()
			// does not stop this method, so this one pass still polls and re-posts itself.
			if (lastaction + 300000 < Calendar.getInstance().getTimeInMillis())
				finish();

			try {

				// A fresh Thread is started on every 5-second tick, so a slow response can overlap
				// the next poll.
				Thread th = new Thread() {

					public void run() {

						try {

							// The same credential set from HMStatics is sent by every poll and by
							// both AsyncTasks below. The poll itself adds no command.
							HashMap<String, String> nameValuePairs = new HashMap<String, String>();
							nameValuePairs.put("device_id", HMStatics.device_id);
							nameValuePairs.put("token", HMStatics.token);
							nameValuePairs.put("devkey", HMStatics.holder);
							nameValuePairs
									.put("vendorid", HMStatics.vendorid);
							nameValuePairs.put("devicetypeid", "2");

							Log.v("DEVICEID", HMStatics.device_id);
							String line = HMPairingActivity.performPostCall(
									"https://neohub.co.uk/hm_device_status",
									nameValuePairs);

							// The replies are rewritten before Gson sees them. Slashes and
							// backslashes become spaces, and single quotes become double quotes,
							// so a reply such as {'STATUS':-1} parses as standard JSON.
							line = line.replace("/", " ");
							line = line.replace("'", "\"");
							line = line.replace("\\", " ");

							// parse json data
							Gson gson = new Gson();
							HMStatus statusstat;

							// A reply that cannot be read as HMStatus falls back to a new
							// HMStatus. The branch below then depends on that object's STATUS
							// value.
							try {
								Log.v("STATE", line);
								statusstat = gson.fromJson(line,
										HMStatus.class);
							} catch (Exception e) {
								statusstat = new HMStatus();
							}

							// A STATUS of -1 means the reply is the full thermostat set. It is
							// parsed a second time as HMMeshThermostats and becomes the global
							// data that the grid and the receivers read.
							if (statusstat.STATUS == -1) {

								final HMMeshThermostats stat = gson.fromJson(line,
										HMMeshThermostats.class);

								// Stored before the UI post, so the receivers and the standby
								// check below see the new devices on this thread.
								HMUtils.meshStats = stat;

								// The grid's rows change on the UI thread only
								runOnUiThread(new Runnable() {

									public void run() {
										adapter.setStats(stat);
										adapter.notifyDataSetChanged();
									}

								});
							} else if (statusstat.STATUS == 401) {

								// On STATUS 401 a login is started again with the username and
								// password kept in HMStatics. The next poll uses whatever token
								// that login stores.
								LoginTask send = new LoginTask();
								send.loc = HeatMiserActivity.this;
								send.password = HMStatics.password;
								send.username = HMStatics.username;
								send.execute();

							} else {
								// Any other status opens HMOffline and closes this screen. The
								// Handler chain was already re-posted by the outer run, and
								// onDestroy removes it.
								Intent inte = new Intent(HeatMiserActivity.this, HMOffline.class);
								startActivity(inte);
								finish();
							}

							// The side menu's standby row changes on the UI thread only
							final boolean isAway = HMUtils.meshStats.devices[0].AWAY;
							runOnUiThread(new Runnable() {

								public void run() {
									if (isAway) {
										((TableRow) findViewById(R.id.tblRowSummer))
												.setEnabled(false);
										((TextView) findViewById(R.id.txtStandby))
												.setEnabled(false);
									} else {
										((TableRow) findViewById(R.id.tblRowSummer))
												.setEnabled(true);
										((TextView) findViewById(R.id.txtStandby))
												.setEnabled(true);
									}
								}

							});

						} catch (Exception e) {
							// Any failure here, such as a missing devices array, is only logged.
							// The outer method has already scheduled the next poll.
							Log.v("ERROR", e.toString());
						}

					}

				};

				th.start();

				// Posted right after the thread starts, so it usually redraws with the data that
				// was already present. The fresh data reaches the grid through the setStats post
				// inside the thread.
				Runnable run = new Runnable() {

					public void run() {
						adapter.notifyDataSetChanged();
						gridLayout.scrollBy(0, 0);
					}

				};

				runOnUiThread(run);

			} catch (Exception e) {
				Log.v("ERROR", String.valueOf(e));
			}

			// Re-posts itself after 5 seconds. onResume, onPause, logout and onDestroy stop or
			// restart the chain by removing this Runnable from the static Handler.
			handle.postDelayed(this, 5000);
		}

	};

	// Polls the device status and refreshes the grid
	Runnable statusPoll = new Runnable() {

		public void run() {

			try {

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("device_id", HMStatics.device_id);
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");
				String line = HMPairingActivity.performPostCall(
						"https://neohub.co.uk/hm_device_status",
						nameValuePairs);

				line = line.replace("/", " ");
				line = line.replace("'", "\"");
				line = line.replace("\\", " ");

				// parse json data
				Gson gson = new Gson();
				HMMeshThermostats stat = gson.fromJson(line,
						HMMeshThermostats.class);

				HMUtils.meshStats = stat;

				Runnable run = new Runnable() {

					public void run() {
						adapter.notifyDataSetChanged();
						gridLayout.scrollBy(0, 0);
					}

				};

				runOnUiThread(run);

			} catch (Exception e) {

			}

			handle.postDelayed(this, 5000);
		}

	};

	/**
	 * Static, so every instance of this activity, grid or picker, posts to the same Handler.
	 * removeCallbacks(run) only removes the calling instance's own Runnable.
	 */
	static Handler handle;

	/**
	 * Static and shared. A picker instance replaces it in onCreate with its own adapter, which is
	 * why onResume reads it back from this instance's grid.
	 */
	static HMTempAdapter adapter;

	@Override
	protected void onResume() {

		super.onResume();

		Log.v("ON RESUME CALLED", "RESUME");

		lastaction = Calendar.getInstance().getTimeInMillis();

		// Restores the static adapter to this grid's adapter after a picker instance has
		// overwritten it, so the polls and receivers update the visible grid.
		adapter = (HMTempAdapter) gridLayout.getAdapter();

		if (selectedView != null) {

			if ((holder) selectedView.getTag() != null) {

			}

		}

		// Check all grid temps for updates

		for (int i = 0; i < gridLayout.getChildCount(); i++)
			((holder) gridLayout.getChildAt(i).getTag()).download(true, false);

		// Removing before posting keeps only one pending copy of this instance's poll. Without the
		// removal, each resume would add another 5-second chain.
		if (handle == null) {
			handle = new Handler();
			handle.postDelayed(run, 5000);
		} else {
			handle.removeCallbacks(run);
			handle.postDelayed(run, 5000);
		}

		// The standby row is disabled while the first device reports AWAY. The same check runs in
		// onCreate and in every poll.
		if (HMUtils.meshStats.devices != null
				&& HMUtils.meshStats.devices.length > 0) {

			if (HMUtils.meshStats.devices[0].AWAY) {
				summer.setEnabled(false);
				((TextView) findViewById(R.id.txtStandby)).setEnabled(false);
			} else {
				summer.setEnabled(true);
				((TextView) findViewById(R.id.txtStandby)).setEnabled(true);
			}

		}

		// Hides the loading dialog that onItemClick shows before a room's data is downloaded.
		diag.dismiss();

		// Hide menu entries not available for this device type

		if (HMStatics.device.type.equals("3")) {

			// Device type "3" hides five menu rows and type "2" hides two. Any other type keeps
			// the rows as onCreate left them.
			tblRowGeo.setVisibility(View.GONE);
			tblRowSettings.setVisibility(View.GONE);
			tblRowShare.setVisibility(View.GONE);
			zones.setVisibility(View.GONE);
			profiles.setVisibility(View.GONE);

		} else {

			if (HMStatics.device.type.equals("2")) {
				tblRowShare.setVisibility(View.GONE);
				tblRowSettings.setVisibility(View.GONE);
			}

		}

	}

	/*
	 * Back button override to handle going back in different stages use modes
	 * (type)
	 * 
	 * type=2 hold
	 * 
	 * type=3 hold holidays
	 * 
	 * type=4 summer mode
	 * 
	 * type=6 lock
	 * 
	 * type=10 profiles or zones selection
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// While the away overlay is shown, back does nothing. Only the long press on
		// imgSlideClick, set up in onCreate, hides it.
		if (findViewById(R.id.awayMode).getVisibility() == View.VISIBLE) {

			return;
		}

		// An open menu is closed first, and the away toggle is unchecked. A second back press then
		// handles the picker modes below.
		if (menuVisible) {
			settings.startAnimation(animationSlideOut);
			settings.setVisibility(View.GONE);
			menuVisible = false;
			tglAway.setChecked(false);
			gridLayout.setVisibility(View.VISIBLE);
		} else {

			// Type 100 returns the selected ids to the caller as result code 100, with no dialog.
			if (type == 100) {

				Intent output = new Intent();
				output.putExtra("ids", adapter.selected);
				setResult(100, output);
				finish();

			} else

			if (type == 2) {

				// This local Dialog shadows the diag field inside this block. That is why the
				// listeners further down use HeatMiserActivity.this.diag to reach the loading
				// dialog.
				final Dialog diag = new Dialog(HeatMiserActivity.this);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.setdialog);

				Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
				Button cancel = (Button) diag.findViewById(R.id.btnCancel);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Handled by the grid instance's setTempHoldReceiver, which is still
						// registered. TEMP and TIME are passed through unchanged from the extras
						// that started this picker.
						Intent inte = new Intent(HMStatics.filterTempHold);
						inte.putExtra("ids", adapter.selected);
						inte.putExtra("TEMP", getIntent().getExtras()
								.getString("TEMP"));
						inte.putExtra("TIME", getIntent().getExtras()
								.getString("TIME"));
						sendBroadcast(inte);

						setResult(RESULT_OK);

						diag.dismiss();

						finish();

					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling closes the picker and sends no broadcast, so the selection is
						// dropped.
						finish();
					}
				});

				diag.show();

				// The return matters because the "profiles" check below is a separate if. Without
				// it, a type 2 picker launched with a "profiles" extra would also open the profile
				// dialog.
				return;

			}

			// Both saving a profile and creating a group (type 5) go through SendCommandTask. The
			// task picks the command from type and finishes the activity when it completes.
			if (getIntent().hasExtra("profiles") || type == 5) {

				final Dialog diag = new Dialog(HeatMiserActivity.this);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.setdialog);

				Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
				Button cancel = (Button) diag.findViewById(R.id.btnCancel);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						SendCommandTask task = new SendCommandTask();
						task.con = HeatMiserActivity.this;
						task.execute();

						// Uses the activity's loading dialog, not the local confirm Dialog.
						// SendCommandTask dismisses it in onPostExecute.
						HeatMiserActivity.this.diag.loadingText.setText("Saving profile");
						HeatMiserActivity.this.diag.show();
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				diag.show();

			}

			else if (type == 10) {

				// A type 10 picker with a "zones" extra deletes the selected zones through
				// RemoveZonesTask. Without the extra, the selection is stored into the profile.
				if (getIntent().hasExtra("zones")) {

					final Dialog diag = new Dialog(HeatMiserActivity.this);
					diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
					diag.setContentView(R.layout.setdialog);

					Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
					Button cancel = (Button) diag.findViewById(R.id.btnCancel);

					confirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							RemoveZonesTask task = new RemoveZonesTask();
							task.con = HeatMiserActivity.this;
							task.execute();

							HeatMiserActivity.this.diag.loadingText.setText("Deleting zone");
							HeatMiserActivity.this.diag.show();
						}
					});

					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
					diag.show();

				} else {

					// Only acts when a profile is present. Otherwise the picker just finishes with
					// no result set.
					if (adapter.selected != null && profile != null) {

						profile.ints = adapter.selected;

						setResult(1);

						// An existing profile keeps its HMStatics.profileID key. A new one is
						// keyed by the current time in milliseconds cast to int.
						if (HMStatics.profileID != -1) {
							HMStatics.collection.map.put(HMStatics.profileID,
									profile);
						} else {
							HMStatics.collection.map.put(
									(int) System.currentTimeMillis(), profile);
						}

					}

					finish();
				}

			} else

			// LOCKING MULTIPLE ROOMS

			if (type == 6) {

				// unlockOnly becomes false as soon as one selected id was not already selected
				// when the picker opened, as recorded in selectedCopy. For example, if the picker
				// opens with {a, b} and the user drops b, unlockOnly stays true; if the user adds
				// c, it turns false.
				for (Object st : adapter.selected.keySet()) {

					if (!selectedCopy.containsKey(st))
						unlockOnly = false;

				}

				final Dialog diag = new Dialog(HeatMiserActivity.this);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.setdialog);

				Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
				Button cancel = (Button) diag.findViewById(R.id.btnCancel);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// With no newly selected room, the broadcast goes to this picker's own
						// setLockReceiver, which was registered for type 6. It then unlocks only
						// the unselected rooms.
						if (unlockOnly) {

							Intent inte = new Intent(HMStatics.filterLock);
							inte.putExtra("ids", adapter.selected);
							sendBroadcast(inte);

						} else {

							// When rooms are newly selected, HMPinInsert is opened with the
							// selection and "SKIP" instead of broadcasting directly.
							Intent inte = new Intent(HeatMiserActivity.this,
									HMPinInsert.class);
							inte.putExtra("main", true);
							inte.putExtra("selected", adapter.selected);
							inte.putExtra("SKIP", true);
							startActivity(inte);

						}

					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				diag.show();

			}

			else

			// HOLIDAYS

			if (type == 3) {

				final Dialog diag = new Dialog(HeatMiserActivity.this);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.setdialog);

				Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
				Button cancel = (Button) diag.findViewById(R.id.btnCancel);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// All five date fields are copied as strings to setHolidayReceiver in the
						// grid instance. A YEAR of "0" turns the command there into a holiday
						// cancel.
						Intent inte = new Intent(HMStatics.filterHoliday);
						inte.putExtra("ids", adapter.selected);
						inte.putExtra("YEAR", getIntent().getExtras()
								.getString("YEAR"));
						inte.putExtra("MONTH", getIntent().getExtras()
								.getString("MONTH"));
						inte.putExtra("DAY", getIntent().getExtras()
								.getString("DAY"));
						inte.putExtra("HOUR", getIntent().getExtras()
								.getString("HOUR"));
						inte.putExtra("MIN", getIntent().getExtras()
								.getString("MIN"));
						sendBroadcast(inte);
						diag.dismiss();

						setResult(1);

						finish();

					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
				diag.show();

			} else

			// WINTER/SUMMER MODE
			if (type == 4) {

				final Dialog diag = new Dialog(HeatMiserActivity.this);
				diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
				diag.setContentView(R.layout.setdialog);

				Button confirm = (Button) diag.findViewById(R.id.btnConfirm);
				Button cancel = (Button) diag.findViewById(R.id.btnCancel);

				confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// RUNMODE is always "1" here. setSummerReceiver does not read it; it
						// decides between FROST_ON and FROST_OFF from the ids alone.
						Intent inte = new Intent(HMStatics.filterSummer);
						inte.putExtra("ids", adapter.selected);
						inte.putExtra("RUNMODE", "1");
						sendBroadcast(inte);
						diag.dismiss();

						finish();
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});
				diag.show();

			} else

			// COPY HOLD

			if (type == 7) {

				// Types 7 and 8 broadcast at once without a confirmation dialog. The diag here is
				// the loading dialog field.
				Intent inte = new Intent(HMStatics.filterCopyHold);
				inte.putExtra("ids", adapter.selected);
				sendBroadcast(inte);
				diag.dismiss();

				finish();

			} else

			if (type == 8) {

				// Broadcasts the selected ids on HMStatics.filterSwitch and closes this screen.
				Intent inte = new Intent(HMStatics.filterSwitch);
				inte.putExtra("ids", adapter.selected);
				sendBroadcast(inte);
				diag.dismiss();

				finish();

			} else

				finish();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android does not allow window features to be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Tablets get their own layout, locked to landscape.
		if (HMUtils.isTabletDevice(this)) {
			setContentView(R.layout.main_tablet);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setContentView(R.layout.main);

		lastaction = Calendar.getInstance().getTimeInMillis();

		Log.v("ON CREATE CALLED", "CREATE");

		factory = new HMFrameFactory();

		// Setup menu for side scroller

		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnMenu.setVisibility(View.VISIBLE);

		diag = new HMLoadingDialog(this);

		// type stays -1 unless the "type" extra is present. If the extra is present, a missing int
		// value falls back to 0.
		if (getIntent().hasExtra("type"))
			type = getIntent().getIntExtra("type", 0);

		gridLayout = (GridView) findViewById(R.id.gridTemps);
		gridLayout.setCacheColorHint(Color.TRANSPARENT);

		// Picker mode hides the menu button and the header image and shows "Select rooms". Grid
		// taps then toggle selection instead of opening a room.
		if (getIntent().hasExtra("selection")) {

			selection = true;

			btnMenu.setVisibility(View.GONE);

			if (getIntent().hasExtra("profiles")) {

			} else if (getIntent().hasExtra("zones")) {

			}

			((ImageView) findViewById(R.id.txtHeaderTitle))
					.setVisibility(View.GONE);

			((TextView) findViewById(R.id.txtRoomName))
					.setText("Select rooms");
			((TextView) findViewById(R.id.txtRoomName))
					.setVisibility(View.VISIBLE);

		}

		// The adapter receives selection and type. The selected map it exposes is what every
		// picker broadcast sends as "ids".
		adapter = new HMTempAdapter(HeatMiserActivity.this,
				HMUtils.meshStats, this, selection, type);

		// Records the selection the adapter starts with. The type 6 back handler compares the
		// final selection to it to set unlockOnly.
		if (selection)
			selectedCopy = (HashMap) adapter.selected.clone();

		// The ids of a loaded profile are added to the selection. The keys are the map's values,
		// so each id maps to itself, as onItemClick also does.
		if (profile != null && profile.ints != null) {

			Collection<String> cx = profile.ints.values();

			for (Iterator<String> at = cx.iterator(); at.hasNext();) {

				String next = at.next();

				adapter.selected.put(next, next);

			}

		}

		gridLayout.setAdapter(adapter);

		gridLayout.setOnItemClickListener(this);

		// Side panel scrolling settings

		settings = (ScrollView) findViewById(R.id.menuList);
		animationSlideInLeft = AnimationUtils.loadAnimation(this,
				R.anim.lefttoright);
		animationSlideOut = AnimationUtils
				.loadAnimation(this, R.anim.righttoleft);

		// Each tap opens or closes the side menu with the matching animation. It also counts as
		// user activity for the idle timer.
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				lastaction = Calendar.getInstance().getTimeInMillis();

				if (!menuVisible) {

					settings.startAnimation(animationSlideInLeft);

					settings.setVisibility(View.VISIBLE);

					menuVisible = true;

					gridLayout.setVisibility(View.VISIBLE);

				} else {

					// Close the menu
					settings.startAnimation(animationSlideOut);

					settings.setVisibility(View.GONE);
					menuVisible = false;

					gridLayout.setVisibility(View.VISIBLE);

				}

			}
		});

		tglAway = (ToggleButton) findViewById(R.id.tglAway);

		away = (TableRow) findViewById(R.id.tblRowAway);
		lock = (TableRow) findViewById(R.id.tblRowLock);
		tblRowSettings = (TableRow) findViewById(R.id.tblRowSettings);

		// Opens HMNewDevice with "skip".
		tblRowSettings.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent inte = new Intent(HeatMiserActivity.this, HMNewDevice.class);
						inte.putExtra("skip", true);
						startActivity(inte);

					}
			
		});

		tblRowSwitchLocation = (TableRow) findViewById(R.id.tblRowSwitchLocations);
		tblRowSwitchLocation.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Clears the cached location list before opening HMLocations, then closes
						// this screen.
						HMStatics.locationsList = null;

						Intent inte = new Intent(HeatMiserActivity.this, HMLocations.class);
						inte.putExtra("skip", true);
						startActivity(inte);
						finish();

					}
			
		});

		tblRowShare = (TableRow) findViewById(R.id.tblRowShare);
		tblRowShare.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent inte = new Intent(HeatMiserActivity.this, HMShareList.class);
						inte.putExtra("skip", true);
						startActivity(inte);

					}
			
		});

		tblRowGeo = (TableRow) findViewById(R.id.tblRowGeo);
		tblRowGeo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Saves the current username and password to config so the geo screen can
						// use them.
						HMUtils.storeConfigEntry(HeatMiserActivity.this, "USERNAME", HMStatics.username);
						HMUtils.storeConfigEntry(HeatMiserActivity.this, "PASSWORD", HMStatics.password);
						
						Intent inte = new Intent(HeatMiserActivity.this, HMGeoSetup.class);
						inte.putExtra("skip", true);
						startActivity(inte);

					}
			
		});
		
		SimpleGeofenceStore store = new SimpleGeofenceStore(this);
		SimpleGeofence fence = store.getGeofence(HMStatics.device_id);
		String geoShown = HMUtils.getConfigEntry(this, "geoWarning" + HMStatics.device_id, "");

		// The warning appears once for each device_id, and only when the account's geo state is
		// "1" or "True" and no local geofence is stored for the device. The stored "true" flag
		// stops it from appearing again.
		if (HMStatics.geoState != null && fence == null
				&& (HMStatics.geoState.state.equals("1") ||
						HMStatics.geoState.state.equals("True")) &&
						!geoShown.equals("true")) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(HeatMiserActivity.this).create();
			alertDialog.setTitle("Geo Notification");
			alertDialog.setMessage("Please note Geo is enabled for this account on another device. "
					+ "Running Geo triggering on a single account with more than one device can have unexpected results. " + 
					"If you are reinstalling the app you can ignore this message.");
			alertDialog.setIcon(R.drawable.icon);
		    
		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		      
		        }
		    });

		    alertDialog.show();
			
			HMUtils.storeConfigEntry(this, "geoWarning" + HMStatics.device_id, "true");

		} else if (HMStatics.geoState != null && !HMStatics.geoState.state.equals("0") &&
				HMStatics.geoState.state.equals("False")) {
			
		}

		time = (TableRow) findViewById(R.id.tblRowTime);
		time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens HMSetTime with the date and time currently on the device.
				Intent inte = new Intent(HeatMiserActivity.this, HMSetTime.class);

				Time now = new Time();
				now.setToNow();

				// DATE has no year, so the phone's current year is added before parsing with the
				// "MMM dd yyyy" pattern. If parsing fails, convertedDate stays at the current
				// moment.
				String dateString = HMStatics.stateDCB.DATE + " " + String.valueOf(now.year);

				SimpleDateFormat dt = new SimpleDateFormat("MMM dd yyyy");   

			    Date convertedDate = new Date();

				try {
			        convertedDate = dt.parse(dateString);
			    } catch (ParseException e) {
			        e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

			    Calendar calendar = Calendar.getInstance();
			    calendar.setTime(convertedDate);

				// The year is sent as its last two digits, by subtracting 2000 from a four-digit
				// year. The month is shifted from Calendar's 0-based value to 1–12. Hour and
				// minute come from splitting TIME on ':', so TIME must hold both parts.
				inte.putExtra("year", calendar.get(Calendar.YEAR) - 2000);
				inte.putExtra("month", calendar.get(Calendar.MONTH) + 1);
				inte.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
				inte.putExtra("hour", Integer.valueOf(HMStatics.stateDCB.TIME.split(":")[0]));
				inte.putExtra("min", Integer.valueOf(HMStatics.stateDCB.TIME.split(":")[1]));

				startActivity(inte);

			}
		});

		// The time row is hidden when stateDCB reports NTP as "Running", compared without case.
		if (HMStatics.stateDCB != null && HMStatics.stateDCB.NTP.equalsIgnoreCase("Running")) {
			time.setVisibility(View.GONE);
			findViewById(R.id.tblLineTime).setVisibility(View.GONE);
		}

		lock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens a new instance of this activity as a type 6 picker for locking rooms.
				Intent inte = new Intent(HeatMiserActivity.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type", 6);
				startActivity(inte);

				hideMenu();

			}
		});

		// Checking the toggle shows the away overlay. Unchecking it does nothing here, since the
		// overlay is hidden by the long press below.
		tglAway.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {

					findViewById(R.id.awayMode).setVisibility(View.VISIBLE);

					// A long press on imgSlideClick hides the overlay. It returns false, so the
					// long press is not marked as consumed.
					findViewById(R.id.imgSlideClick)
							.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {

									findViewById(R.id.awayMode).setVisibility(
											View.GONE);

									return false;
								}

							});

				}

			}
		});

		away.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Start away check activity
				Intent inte = new Intent(HeatMiserActivity.this,
						HMAwaySelection.class);
				startActivity(inte);

				hideMenu();

			}
		});

		tempHold = (TableRow) findViewById(R.id.tblRowTempHold);
		tempHold.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMPlusMinus.class);
				inte.putExtra("type", 1);
				startActivity(inte);

				hideMenu();

			}
		});

		zones = (TableRow) findViewById(R.id.tbLRowManageZones);
		zones.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMZoneManagement.class);
				startActivity(inte);

				hideMenu();

			}
		});

		// Profile selector

		profiles = (TableRow) findViewById(R.id.tblRowProfiles);
		profiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMProfileList.class);
				// The profile list is given the first device as roomDetails.
				HMStatics.roomDetails = HMUtils.meshStats.devices[0];
				startActivity(inte);

				hideMenu();

			}
		});

		profiles.setVisibility(View.GONE);

		time.setVisibility(View.GONE);

		if (HMUtils.meshStats.devices.length > 0
				&& HMUtils.meshStats.devices[0].PROGRAM_MODE
						.equals("NONPROGRAMMABLE"))
			profiles.setVisibility(View.GONE);

		groups = (TableRow) findViewById(R.id.tblRowGroups);
		groups.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMGroupList.class);
				startActivity(inte);

				hideMenu();

			}
		});

		holidays = (TableRow) findViewById(R.id.tblRowHolidays);
		holidays.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMHolidayName.class);
				// roomDetails is cleared before the holiday screen opens.
				HMStatics.roomDetails = null;
				startActivity(inte);

				hideMenu();

			}
		});

		summer = (TableRow) findViewById(R.id.tblRowSummer);
		summer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Open room selection for standby
				Toast.makeText(HeatMiserActivity.this,
						"Please select rooms to apply Standby",
						Toast.LENGTH_LONG).show();

				// Opens a type 4 picker. Its confirmation broadcasts on filterSummer to this grid
				// instance's setSummerReceiver.
				Intent inte = new Intent(HeatMiserActivity.this,
						HeatMiserActivity.class);
				inte.putExtra("selection", true);
				inte.putExtra("type", 4);
				startActivity(inte);

				hideMenu();

			}
		});

		// The first device's AWAY flag controls the standby row, as in onResume and the poll.
		if (HMUtils.meshStats.devices.length > 0 && HMUtils.meshStats.devices[0].AWAY) {
			summer.setEnabled(false);
			((TextView) findViewById(R.id.txtStandby)).setEnabled(false);
		} else {
			summer.setEnabled(true);
			((TextView) findViewById(R.id.txtStandby)).setEnabled(true);
		}

		logout = (TableRow) findViewById(R.id.tblRowLogout);
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens the login screen, clears the shared thermostat data and stops this
				// instance's poll. logoutBool then makes onDestroy skip saving.
				Intent inte = new Intent(HeatMiserActivity.this, HMLogin.class);
				inte.putExtra("skip", true);
				startActivity(inte);
				
				HMUtils.meshStats = null;
				
				handle.removeCallbacks(run);
				
				logoutBool = true;
				finish();
			}
		});

		// Scroll events refresh the idle timer and pass the scrolling state to the adapter. Touch
		// and fling set it to true, and idle sets it back to false.
		gridLayout.setOnScrollListener(new OnScrollListener() {

			boolean scrolling = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				lastaction = Calendar.getInstance().getTimeInMillis();

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = false;
					adapter.scrolling = scrolling;
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING:
					Log.i("TEST", "SCROLLING");
					scrolling = true;
					adapter.scrolling = scrolling;
					break;

				default:
					break;
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrolling = true;
			}
		});

		// onResume also creates the Handler if needed. Creating it here lets logout and onDestroy
		// call removeCallbacks safely.
		if (handle == null) {
			handle = new Handler();
		}

		// Setup the receivers for the broadcast commands

		if ((selection == true && type == 6) || selection == false) {

			// The lock receiver is registered by the grid instance and by a type 6 picker. The
			// receiver only acts in a picker, so only the picker's copy sends commands.
			if (lockReceiver == null) {
				lockReceiver = new setLockReceiver();
				registerOwnReceiver(lockReceiver, HMStatics.filterLock);
			}

		}

		if (selection == false) {
			// The standby, hold and holiday receivers exist only in the grid instance. Pickers
			// broadcast to them and then finish.
			if (summerReceiver == null) {
				summerReceiver = new setSummerReceiver();
				registerOwnReceiver(summerReceiver, HMStatics.filterSummer);
			}

			if (tempHoldReceiver == null) {
				tempHoldReceiver = new setTempHoldReceiver();
				registerOwnReceiver(tempHoldReceiver, HMStatics.filterTempHold);
			}

			if (holidayReceiver == null) {
				holidayReceiver = new setHolidayReceiver();
				registerOwnReceiver(holidayReceiver, HMStatics.filterHoliday);
			}
		}

		// The geo row is hidden on tablets.
		if (HMUtils.isTabletDevice(this))
			tblRowGeo.setVisibility(View.GONE);

	}

	/**
	 * Registers a receiver of the app's own broadcasts, as the copy receiver is (HMMeshInfo): not
	 * exported from API 33, and below it open only to senders holding the app's own signature
	 * permission, so no other app's broadcast sends commands to the zones.
	 */
	void registerOwnReceiver(BroadcastReceiver receiver, String action) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the flag-based overload is used.
			registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On older versions a permission string derived from the package name guards the
			// receiver. The null scheduler makes onReceive run on the main thread.
			registerReceiver(receiver, new IntentFilter(action), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/*
	 * Pause handler
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		// Polling stops when the screen is covered, unless launchingRoom is set. A grid tap sets
		// it so the poll keeps running while a room is being opened.
		super.onPause();

		// Suspend refresh thread when activity is obscured

		if (handle != null && launchingRoom == false)
			handle.removeCallbacks(run);

	}

	/*
	 * Hide menu
	 */
	public void hideMenu() {
		// Closes the menu but, unlike the back press, leaves the away toggle unchanged.
		settings.startAnimation(animationSlideOut);
		settings.setVisibility(View.GONE);
		menuVisible = false;

		gridLayout.setVisibility(View.VISIBLE);

	}

	/*
	 * Event handler for retrieving details from multi threaded activities (e.g.
	 * dialogs)(non-Javadoc)
	 * 
	 * @see
	 * com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent
	 * #event(java.lang.String)
	 */
	@Override
	public void event(String v) {

		// An empty string is ignored. Otherwise the string is parsed as a login response and
		// stored as HMStatics.locationsList.
		if (v.length() > 0)
			try {

				Gson gson = new Gson();
				HMStatics.locationsList = gson.fromJson(v,
						HMLoginResponse.class);

				// Only a STATUS of 1 replaces the token used by the polls and commands.
				if (HMStatics.locationsList.STATUS == 1) {
					HMStatics.token = HMStatics.locationsList.TOKEN;
				}

			} catch (Exception e) {

				// A parse failure starts a poll cycle at once on the UI thread. That cycle then
				// schedules its own next run.
				runOnUiThread(run);

			}

	}

	/*
	 * Activity destroyed event handler (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Stops this instance's poll. Other instances' Runnables on the shared Handler stay in
		// place.
		handle.removeCallbacks(run);

		// A room picker registers no copy receivers: those of the grid stay.
		if (!selection)
			adapter.removeCallbacks();

		// The grid instance detaches itself from each device's receivers. Pickers skip this, as
		// they attached none.
		if (HMUtils.meshStats != null && !selection)
			for (HMMeshInfo info : HMUtils.meshStats.devices) {

				info.removeReceiver(this);

			}

		// All four calls share one try. A picker registers at most the lock receiver, so the first
		// call for an unregistered receiver throws, and the catch ends the sequence there.
		try {
			unregisterReceiver(lockReceiver);
			unregisterReceiver(tempHoldReceiver);
			unregisterReceiver(summerReceiver);
			unregisterReceiver(holidayReceiver);
		} catch (Exception e) {
		}

		// Pickers and logouts skip saving. Otherwise the grid instance writes the profile and
		// holiday collections to storage as it closes.
		if (selection || logoutBool) {

			if (selection) {

				// Reset the current profile id

				if (type == 0 || type == 5) {

					// Picker types 0 and 5 reset HMStatics.profileID to -1. For type 1, the
					// selection is stored as a holiday keyed by the current time cast to int.
					HMStatics.profileID = -1;

				} else if (type == 1) {

					// Save the selected rooms to the holiday
					holiday.rooms = adapter.selected;

					HMStatics.collectionHoliday.map.put((int) System
							.currentTimeMillis(), holiday);

				}

			}

		} else {

			// Saves the collections that the profile and holiday flows changed while this screen
			// was open.
			HMUtils.saveprofiles(HMStatics.collection, this);
			HMUtils.saveholidays(HMStatics.collectionHoliday, this);

		}

	}

	/**
	 * Static and shared between instances. onItemClick sets it, onPause reads it, and
	 * setLockReceiver clears it.
	 */
	public static Boolean launchingRoom = false;

	/*
	 * Last tapped grid view
	 */
	View selectedView;

	/*
	 * Callback on grid item click (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every tap counts as user activity for the five-minute idle check.
		lastaction = Calendar.getInstance().getTimeInMillis();

		// Check if the stat is valid

		if (view.getTag() != null && view.isEnabled()) {

			// If selection mode active handle the module select event

			if (selection) {

				// Tapping in picker mode toggles the room. The tile shows linTempAdd when selected
				// and homebox otherwise, and the room name has tabs and line breaks removed.
				holder hold = (holder) view.getTag();

				if (!view.isEnabled()) {

					Toast.makeText(this,
							"Function not available for this stat",
							Toast.LENGTH_SHORT).show();

				} else {

					if (hold.selected) {

						view.findViewById(R.id.linTempAdd).setVisibility(
								View.GONE);
						view.findViewById(R.id.homebox).setVisibility(
								View.VISIBLE);
						hold.selected = false;
						((TextView) view.findViewById(R.id.txtRoomNameAdded))
								.setText(hold.stat.device.replace("\t", "")
										.replace("\n", "").trim());
						// adapter.selected is keyed by deviceid. Removing the key here is what
						// drops the room from every later broadcast.
						adapter.selected.remove(hold.stat.deviceid);
					} else {

						view.findViewById(R.id.linTempAdd).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.homebox).setVisibility(
								View.GONE);
						hold.selected = true;
						((TextView) view.findViewById(R.id.txtRoomNameAdded))
								.setText(hold.stat.device.replace("\t", "")
										.replace("\n", "").trim());
						// Each id is stored as both key and value. The receivers only look at the
						// keys.
						adapter.selected.put(hold.stat.deviceid,
								hold.stat.deviceid);
					}

				}

			} else {

				holder hold = (holder) view.getTag();

				// The loading dialog stays up until onResume dismisses it.
				diag.show();

				Intent inte = new Intent(HeatMiserActivity.this,
						HMRoomDetails.class);
				inte.putExtra("away", hold.stat.AWAY);

				Boolean pass = false;

				selectedView = view;

				// Keeps the poll running through onPause while the tapped room's data is
				// downloaded with download(true, true).
				launchingRoom = true;

				((holder) view.getTag()).download(true, true);

				if (pass) {
					Log.v("pass", "Is True");
					startActivity(inte);
				}

			}

		}

	}

	public void sendFrame(HMNetworkCall boxStat) {

		// Passes the call to the shared downloader from HMUtils with an empty first argument.
		HMUtils.getDownloader(this).download("", boxStat);

	}

	public void setHoliday(String year, String month, String day, String hour,
			String minute) {


	}

	/**
	 * Posts the selected ids to the zone removal endpoint. The response and any error are ignored,
	 * and the activity closes either way.
	 */
	private class RemoveZonesTask extends AsyncTask<String, Void, String> {

		public Context con;
		public String command = "{'REMOVE_ZONE':";
		String responseText = "";

		@Override
		protected String doInBackground(String... urls) {

			try {

				// Builds the id list. For example, ids a and b give ",'a','b'". Removing the first
				// comma gives "'a','b'", and removing the quotes gives "a,b".
				String devices = "";
				for (Object st : adapter.selected.keySet()) {
					devices = devices + ",'" + st + "'";
				}

				devices = devices.replaceFirst(",", "");
				devices = devices.replace("'", "");

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("location_id", HMStatics.device_id);
				nameValuePairs.put("device_id", devices);
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://neohub.co.uk/hm_ss_remove_stat",
						nameValuePairs);

			} catch (Exception ex) {

			}

			return "";

		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the "Deleting zone" dialog and closes the picker, whether or not the request
			// succeeded.
			diag.dismiss();

			finish();

		}

	}

	/**
	 * Sends either a profile store or a group creation command for the selected rooms. On
	 * completion it always sets result 1 and finishes.
	 */
	private class SendCommandTask extends AsyncTask<String, Void, String> {

		public Context con;
		/**
		 * Built when the task is created, from the "groupname" and "times" extras. The launching
		 * intent must carry both extras.
		 */
		public String command = "{'STORE_PROFILE':{'name':'"
				+ getIntent().getExtras().getString("groupname") + "','info':"
				+ getIntent().getExtras().getString("times") + ",'group':";
		String responseText = "";

		@Override
		protected String doInBackground(String... urls) {

			try {

				// For selected ids a and b, this gives "'a','b'" once the first comma is removed.
				// The quotes stay, because the command text uses them.
				String devices = "";
				for (Object st : adapter.selected.keySet()) {
					devices = devices + ",'" + st + "'";
				}

				devices = devices.replaceFirst(",", "");

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("device_id", HMStatics.device_id);
				// Type 5 sends {'CREATE_GROUP':[['a','b'],'G']} for group name G. Other types send
				// the STORE_PROFILE command ending in 'group':['a','b']}}.
				nameValuePairs.put("command", type == 5 ? "{'CREATE_GROUP':[["
						+ devices + "],'" + getIntent().getExtras().getString("groupname")
						+ "']}" : command + "[" + devices + "]}}");
				nameValuePairs.put("token", HMStatics.token);
				nameValuePairs.put("devkey", HMStatics.holder);
				nameValuePairs.put("vendorid", HMStatics.vendorid);
				nameValuePairs.put("devicetypeid", "2");

				responseText = HMPairingActivity.performPostCall(
						"https://neohub.co.uk/hm_add_command", nameValuePairs);

			} catch (Exception ex) {

			}

			return "";

		}

		@Override
		protected void onPostExecute(String result) {

			// When the picker came from the profile list, that list is reopened before this screen
			// closes.
			if (getIntent().hasExtra("profiles")) {

				Intent inte = new Intent(HeatMiserActivity.this,
						HMProfileList.class);
				startActivity(inte);
			}

			diag.dismiss();

			setResult(1);

			finish();

		}

	}

	// Temphold receiver ----------------------------
	public class setTempHoldReceiver extends BroadcastReceiver {

		/**
		 * Builds one HOLD command for every selected room that exists in meshStats. The work runs
		 * on a new Thread.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {

			Thread run = new Thread() {

				@Override
				public void run() {

					// The ids map is copied into a Hashtable. Only its keys are checked, through
					// containsKey.
					Hashtable table = new Hashtable((HashMap) intent
							.getExtras().get("ids"));
					String temp = intent.getExtras().getString("TEMP");
					String time = intent.getExtras().getString("TIME");

					int includedCount = 0;

					String[] included = null;
					String[] included2 = null;

					// The rooms are split across two arrays, the first 16 and the rest. For
					// example, 20 selected rooms fill included with 16 and included2 with 4. Both
					// arrays are later written into one list in device order.
					if (table.keySet().size() > 16) {
						included = new String[16];
						included2 = new String[table.keySet().size() - 16];
					} else {
						included = new String[table.keySet().size()];
					}

					String id;
					String deviceslock = "";

					// Walks the devices in meshStats order, so ids appear in the command in that
					// order rather than in selection order.
					for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {

						id = HMUtils.meshStats.devices[i].deviceid;

						if (table.containsKey(id)) {
							// The first 16 rooms go to included, the rest to included2
							if (includedCount < 16)
								included[includedCount] = id;
							else
								included2[includedCount - 16] = id;

							includedCount++;

							deviceslock = deviceslock + "," + id;

						}

					}

					if (includedCount > 0) {

						// TIME is in minutes. For TEMP "21" and TIME "90", the command is {'HOLD':
						// [{'temp' : 21,'id':'1234','hours':1,'minutes':30},['a','b']]} for rooms
						// a and b.
						String command = "{'HOLD': [{'temp' : " + temp
								+ ",'id':'1234','hours':"
								+ String.valueOf(Integer.valueOf(time) / 60)
								+ ",'minutes':"
								+ String.valueOf(Integer.valueOf(time) % 60
										+ "},[");

						int x = 0;
						for (String st : included) {

							if (x > 0)
								command = command + ",";

							command = command + "'" + st + "'";

							x++;

						}

						// included2 only exists when more than 16 rooms matched. Its ids continue
						// the same list, using x for the comma placement.
						if (includedCount > 16) {

							for (String st : included2) {

								if (x > 0)
									command = command + ",";

								command = command + "'" + st + "'";
								x++;

							}
							
						}

						command = command + "]]" + "}";

						// deviceid lists the same rooms as a plain comma-separated string, with
						// the leading comma removed.
						SendMultiCommandTask send = new SendMultiCommandTask();
						send.command = command;
						send.deviceid = deviceslock.replaceFirst(",", "");
						send.con = HeatMiserActivity.this;
						send.execute();

					}

				}

			};

			run.start();

		}

	}

	// Standby receiver -----------------------------------------------------------------------------------------------
	public class setSummerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Sends FROST_ON to the selected rooms and FROST_OFF to every other room, except those
			// whose DEVICE_TYPE is 128.
			Hashtable table = new Hashtable((HashMap) intent.getExtras().get(
					"ids"));

			String[] included = new String[table.keySet().size()];
			// Sized as all devices minus the selected ones. Skipped type 128 devices leave empty
			// slots at the end of the array.
			String[] excluded = new String[HMUtils.meshStats.devices.length
					- table.keySet().size()];

			String id;
			int includedCount = 0, excludedCount = 0;

			String deviceslock = "";
			String devicesunlock = "";

			for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {

				id = HMUtils.meshStats.devices[i].deviceid;

				if (table.containsKey(id)) {
					included[includedCount] = id;

					includedCount++;

					deviceslock = deviceslock + "," + id;

				} else if (HMUtils.meshStats.devices[i].DEVICE_TYPE != 128) {

					// For devices a, b and c with a selected, FROST_ON gets ['a'] and FROST_OFF
					// gets ['b','c'].
					excluded[excludedCount] = id;

					excludedCount++;

					devicesunlock = devicesunlock + "," + id;

				}

			}

			byte[] pinhash = new byte[1];
			pinhash[0] = Integer.valueOf(1).byteValue();

			// Either command is sent only if it has at least one room. When all rooms are
			// selected, only FROST_ON is sent.
			if (includedCount > 0) {

				String command = "{'FROST_ON': [";

				int x = 0;
				for (String st : included) {

					if (x > 0)
						command = command + ",";

					command = command + "'" + st + "'";

					x++;

				}

				command = command + "]" + "}";

				SendMultiCommandTask send = new SendMultiCommandTask();
				send.command = command;
				send.deviceid = deviceslock.replaceFirst(",", "");
				send.con = HeatMiserActivity.this;
				send.execute();

			}

			if (excludedCount > 0) {

				String command = "{'FROST_OFF': [";

				int x = 0;
				for (String st : excluded) {

					// Empty slots at the end are skipped. Because they come only after the filled
					// ones, the comma placement stays correct even though x still counts them.
					if (st != null) {
						if (x > 0)
							command = command + ",";

						command = command + "'" + st + "'";

					}

					x++;

				}

				command = command + "]" + "}";

				SendMultiCommandTask send = new SendMultiCommandTask();
				send.command = command;
				send.deviceid = devicesunlock.replaceFirst(",", "");
				send.con = HeatMiserActivity.this;
				send.execute();

			}

		}

	}

	/*
	 * Receiver for setting a holiday on the selected devices until the given
	 * date, or cancelling it when the date fields are zero
	 */
	public class setHolidayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();

			// Stays a cancel when YEAR is "0". Otherwise it becomes a HOLIDAY command running from
			// now until the given moment.
			String command = "{'CANCEL_HOLIDAY':0}";

			if (!extras.getString("YEAR").equals("0")) {

				Calendar end = Calendar.getInstance();
				// MONTH arrives as 1–12, and Calendar months start at 0, so 1 is subtracted.
				end.set(Integer.valueOf(extras.getString("YEAR")),
						Integer.valueOf(extras.getString("MONTH")) - 1,
						Integer.valueOf(extras.getString("DAY")),
						Integer.valueOf(extras.getString("HOUR")),
						Integer.valueOf(extras.getString("MIN")), 0);

				// Both times are written hour, minute, second, day, month, four-digit year. For
				// example, 14:05:00 starts the string as 140500.
				SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssddMMyyyy");

				command = "{'HOLIDAY':['" + sdfDate.format(new Date()) + "','"
						+ sdfDate.format(end.getTime()) + "','']}";

			}

			SendMultiCommandTask send = new SendMultiCommandTask();
			send.command = command;
			// The holiday goes to every selected id, with no check against meshStats.
			send.deviceid = TextUtils.join(",", ((Map) extras.get("ids")).keySet());
			send.con = HeatMiserActivity.this;
			send.execute();

		}

	}

	/*
	 * Receiver for locking the selected devices and unlocking the rest
	 */
	public class setLockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Runs in every instance that registered this receiver, and clears launchingRoom in
			// each. Only a picker, where selection is true, builds lock commands.
			launchingRoom = false;

			// If multiple rooms selected for locking send single locking packet
			if (selection == true) {

				Hashtable table = new Hashtable((HashMap) intent.getExtras()
						.get("ids"));

				String[] included = new String[table.size()];
				String[] excluded = new String[HMUtils.meshStats.devices.length
						- table.keySet().size()];

				String id;
				int includedCount = 0, excludedCount = 0;

				String deviceslock = "";
				String devicesunlock = "";

				// Split the devices up into locking and unlocking arrays

				for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {

					// For devices a, b and c with {a} selected and unlockOnly false, a is locked
					// and b and c are unlocked. With unlockOnly true, a is left unchanged and only
					// b and c are unlocked. Type 128 devices are never unlocked.
					id = HMUtils.meshStats.devices[i].deviceid;

					// Selected rooms are locked unless only unlocking,
					// unselected rooms are unlocked

					if (table.containsKey(id) && !unlockOnly) {
						included[includedCount] = id;

						includedCount++;

						deviceslock = deviceslock + "," + id;

					} else if (!table.containsKey(id)
							&& HMUtils.meshStats.devices[i].DEVICE_TYPE != 128) {

						excluded[excludedCount] = id;

						excludedCount++;

						devicesunlock = devicesunlock + "," + id;

					}

				}

				byte[] pinhash = new byte[1];
				pinhash[0] = Integer.valueOf(1).byteValue();

				// Send locking frame to all included rooms

				if (includedCount > 0) {

					// The four digits of HMStatics.PINCODE come first, so PINCODE must have at
					// least four entries. For PIN digits p0 to p3 and room a, the command is
					// {'LOCK': [[p0,p1,p2,p3],['a']]}.
					String command = "{'LOCK': [" + "[" + HMStatics.PINCODE[0]
							+ "," + HMStatics.PINCODE[1] + ","
							+ HMStatics.PINCODE[2] + "," + HMStatics.PINCODE[3]
							+ "]," + "[";

					int x = 0;
					for (String st : included) {

						if (st != null) {

							if (x > 0)
								command = command + ",";

							command = command + "'" + st + "'";

						}

						x++;

					}

					command = command + "]]" + "}";
					SendMultiCommandTask send = new SendMultiCommandTask();
					send.command = command;
					send.deviceid = deviceslock.replaceFirst(",", "");
					send.con = HeatMiserActivity.this;
					send.execute();

					// finish() is called after the LOCK send and again after the UNLOCK send. Both
					// tasks are already running by then.
					finish();

				}

				// Send unlocking frame to all excluded (unlocked) rooms

				if (excludedCount > 0) {

					// For rooms b and c, the command is {'UNLOCK': ['b','c']}.
					String command = "{'UNLOCK': [";

					int x = 0;
					for (String st : excluded) {

						if (st != null) {
							if (x > 0)
								command = command + ",";

							command = command + "'" + st + "'";

						}

						x++;

					}

					command = command + "]" + "}";
					SendMultiCommandTask send = new SendMultiCommandTask();
					send.command = command;
					send.deviceid = devicesunlock.replaceFirst(",", "");
					send.con = HeatMiserActivity.this;
					send.execute();

					finish();

				}

			}

		}

	}

	/**
	 * The loading dialog, created in onCreate. The room tap, profile save, zone removal and
	 * broadcast flows show or dismiss it.
	 */
	HMLoadingDialog diag;

	/*
	 * Clears the stored geofence for the current device once connected
	 * @see
	 * com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks
	 * #onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		SimpleGeofenceStore store = new SimpleGeofenceStore(this);

		List<String> listids = Collections.singletonList(HMStatics.device_id);

		store.clearGeofence(HMStatics.device_id);

	}

	@Override
	public void onDisconnected() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener
	 * #onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

}
