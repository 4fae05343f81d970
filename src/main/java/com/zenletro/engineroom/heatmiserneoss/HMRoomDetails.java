/*
 * Shows and controls one thermostat held in the shared room object HMStatics.roomDetails. onCreate
 * wires the menu rows, then setupView draws rows, icons, toggles and a scrolling set-temperature
 * picker from that object, and ends with handleVisibleLogic and handleCheckLogic setting icons and
 * toggle states. Two repeating jobs keep the screen current: refreshStats polls the status service
 * every 5 s on a worker thread and replaces HMUtils.meshStats, and refresh swaps the matching
 * device from that list into roomDetails and redraws when the device allows it or reports a newer
 * write count. User changes go out through roomDetails, schedule and history replies come back
 * through event(String), and event() redraws on the UI thread; onResume starts both jobs and
 * onPause stops them.
 */
package com.zenletro.engineroom.heatmiserneoss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.adapters.HMTempOptions;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortRoot;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortTimes;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMStatus;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimerRoot;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMTextUpdate;
import com.zenletro.engineroom.heatmiserneoss.tablets.HMNewDevice;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.views.HMLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity passes itself to the room object's calls and registers through setUpdateCallback,
 * so replies come back into event() and event(String) below.
 */
public class HMRoomDetails extends Activity implements HMDataUpdateEvent, HMTextUpdate, HMCommandResponse {
	TextView roomTemp;
	ToggleButton locked, away, boost, summer;
	ListView list;
	TableRow tempHold, logout, zones, profiles, tblRowGeo,lock, tblRowSettings,tblRowAway, tblRowHotWater, tblRowShare,
	 tblRowSummer, holidays, groups, tblRowHistory, tblRowSwitchLocation, tblRowHWBoost,tblRowHoliday,tblRowSetBack;
	/**
	 * menuVisible tells the menu button and the back key which slide animation to run. awayCode is
	 * a local away flag set by the away toggle and reseeded from roomDetails.AWAY on every
	 * setupView; it is read together with AWAY when choosing picker ranges and toggle states.
	 */
	boolean menuVisible = false,awayCode = false;
	ScrollView settings;
	Animation animationSlideInLeft,animationSlideOut;
	Button btnMenu;
	TextView previous;
	/**
	 * Index into temps of the picker row currently chosen; the delayed send reads
	 * temps[selectedIndex], and the scroll snap and onActivityResult update it.
	 */
	int selectedIndex = 0;
	HMLoadingDialog dialog;
	/**
	 * Whole-degree set point the picker selects; it is replaced from the room data before the
	 * picker is built, e.g. a CURRENT_SET_TEMPERATURE of "21.5" rounds to 22.
	 */
	int settemp = 30;
	/**
	 * Values offered by the picker, in Celsius or Fahrenheit by HMStatics.tempValue; setupView,
	 * handleVisibleLogic and handleCheckLogic rebuild it with the normal or the frost range, and
	 * the delayed send and onActivityResult read it.
	 */
	int[] temps;
	/**
	 * Runs refresh on the main thread; it is created afresh in each onResume, which always runs
	 * before onPause, so onPause can remove its callbacks.
	 */
	Handler hd;
	/**
	 * WRITE_COUNT of the room as last drawn by setupView; refresh compares the polled value
	 * against it to spot writes made since.
	 */
	int writeCount = -1;
	/**
	 * hand holds the pending delayed temperature send so a new scroll can cancel it; handle2 runs
	 * refreshStats.
	 */
	Handler hand,handle2;
	TableRow tblRowTimes,tblRowTempHold,time;
	/**
	 * r is the pending temperature send posted on hand. refreshStats runs on handle2's main-thread
	 * queue but does its network work on a new thread each time, and reposts itself every 5 s
	 * without waiting for that thread; only removing it from handle2 in onPause or onDestroy ends
	 * the chain.
	 */
	Runnable r,refreshStats = new Runnable() {
		public void run() {
			try {

				Thread th = new Thread() {
					public void run() {
						
						// paused is checked when the thread starts, so a poll already running when
						// onPause is called still finishes and can still replace meshStats or open
						// another screen.
						if(!HMRoomDetails.this.paused)
							try {
								// Request body for the status service: the session values held in
								// HMStatics plus a fixed device type id of "2".
								HashMap<String, String> nameValuePairs = new HashMap<String, String>();
								nameValuePairs.put("device_id", HMStatics.device_id);
								nameValuePairs.put("token", HMStatics.token);
								nameValuePairs.put("devkey", HMStatics.holder);
								nameValuePairs.put("vendorid",HMStatics.vendorid);
								nameValuePairs.put("devicetypeid", "2");
								Log.v("DEVICEID", HMStatics.device_id);
								// Blocking POST made on this worker thread; the reply text is
								// parsed below.
								String line = HMPairingActivity.performPostCall(
										"https://thermostat-service.example/hm_device_status",
										nameValuePairs);
								// The reply is normalized before Gson reads it: slashes and
								// backslashes become spaces and single quotes become double
								// quotes, so {'STATUS':-1} becomes {"STATUS":-1} and parses.
								line = line.replace("/", " ").replace("'", "\"")
										.replace("\\", " ");

								Gson gson = new Gson();
								HMStatus statusstat;
								// A reply that does not parse as HMStatus falls back to a fresh
								// HMStatus, so the STATUS checks below still run.
								try {
									Log.v("STATE", line);
									statusstat = gson.fromJson(line, HMStatus.class);
								} catch (Exception e) {
									statusstat = new HMStatus();
								}
								// STATUS -1 marks a device list: the same text is parsed again as
								// HMMeshThermostats and published through HMUtils.meshStats, which
								// refresh reads on the main thread.
								if (statusstat.STATUS == -1) {
									// meshstat
									HMMeshThermostats stat = gson.fromJson(line, HMMeshThermostats.class);
									HMUtils.meshStats = stat;										
									// With more than one device in the list and the singlestat
									// extra set, this single-device screen hands over to
									// HeatMiserActivity unless it has been paused meanwhile.
									if (HMUtils.meshStats.devices.length > 1 && getIntent().getExtras().containsKey("singlestat") && !HMRoomDetails.this.paused) {
										Intent inte = new Intent(HMRoomDetails.this,HeatMiserActivity.class);
										startActivity(inte);
										finish();
									}
								} else if (statusstat.STATUS == 401) {
									// STATUS 401 starts HMUtils.LoginTask with the stored
									// credentials and this activity as loc; the next poll still
									// comes on its own 5 s schedule.
									HMUtils.LoginTask send = new HMUtils.LoginTask();
									send.loc = HMRoomDetails.this;
									send.password = HMStatics.password;
									send.username = HMStatics.username;
									send.execute(new String[] {});
								} else {
									// Any STATUS other than -1 and 401 opens HMOffline and closes
									// this screen.
									Intent inte = new Intent(HMRoomDetails.this,HMOffline.class);
									startActivity(inte);
									finish();
								}
									
									// Read on the background thread (any exception is only
									// logged by the catch below); the views change on the UI
									// thread only.
									final boolean isAway = HMUtils.meshStats.devices[0].AWAY;
									// The summer row and standby label are disabled while the
									// first device in the polled list is away and enabled
									// otherwise.
									runOnUiThread(new Runnable() {
										public void run() {
											if (isAway){
												((TableRow) findViewById(R.id.tblRowSummer)).setEnabled(false);
												((TextView) findViewById(R.id.txtStandby)).setEnabled(false);
											}else{
												((TableRow) findViewById(R.id.tblRowSummer)).setEnabled(true);
												((TextView) findViewById(R.id.txtStandby)).setEnabled(true);
											}
										}
									});
							} catch (Exception e) {
								
								Log.v("ERROR", e.toString());
							}
					}
				};

				// start() returns at once; the surrounding try only catches failures in creating
				// or starting the thread, since errors inside run are handled by that thread's own
				// catch.
				th.start();
			} catch (Exception e) {
				Log.v("ERROR", String.valueOf(e));
			}

			// Reset this to do the refresh again
			handle2.postDelayed(this, 5000);
		}
	};

	/**
	 * Needs an Intent with extras, since getExtras() is dereferenced, and HMStatics.roomDetails
	 * already set; without the room object the try below shows a toast and finishes before
	 * setupView is ever called.
	 */
	public void onCreate(Bundle bund) {
		

		super.onCreate(bund);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.roomdetails);
		HeatMiserActivity.launchingRoom = false;
		dialog = new HMLoadingDialog(this);
		if(HMStatics.roomDetails != null)
			this.awayCode = HMStatics.roomDetails.AWAY;
		
		findViewById(R.id.tblRowAway2).setBackgroundResource(R.drawable.table_bottom_row);
		
		// Only launches with the singlestat extra get the slide-in menu, its rows and an early
		// status poll; other launches leave handle2 null until onResume creates it.
		if (getIntent().getExtras().containsKey("singlestat")) {							
			
			time = (TableRow) findViewById(R.id.tblRowTime);
			time.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent inte = new Intent(HMRoomDetails.this, HMSetTime.class);
					Time now = new Time();
					now.setToNow();
					
					// DATE is combined with the current year so the "MMM dd yyyy" pattern can
					// parse it; if parsing fails (or the hub's clock state was not read), the
					// current date is sent instead.
					String dateString = (HMStatics.stateDCB != null ? HMStatics.stateDCB.DATE : "") + " " + String.valueOf(now.year);
					SimpleDateFormat dateFormat = new SimpleDateFormat(
					    "MMM dd yyyy");
					Date convertedDate = new Date();
					try {
					    convertedDate = dateFormat.parse(dateString);
					} catch (ParseException e) {
					    e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(convertedDate);

					// Calendar months count from 0, hence the +1 (January is sent as 1); the year
					// is sent as its offset from 2000.
					inte.putExtra("year",
							calendar.get(Calendar.YEAR) - 2000);
					inte.putExtra("month", calendar.get(Calendar.MONTH) + 1);
					inte.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
					inte.putExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
					inte.putExtra("min", calendar.get(Calendar.MINUTE));
					startActivity(inte);

				}
			});
			
			// When the hub reports its NTP state as "Running" the manual time row and its divider
			// are hidden; a null stateDCB keeps them shown.
			if(HMStatics.stateDCB != null && HMStatics.stateDCB.NTP.equalsIgnoreCase("Running")){
				time.setVisibility(View.GONE);				
				findViewById(R.id.tblLineTime).setVisibility(View.GONE);
			}	
			
			tblRowGeo = (TableRow) findViewById(R.id.tblRowGeo);
			tblRowGeo.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					
					HMUtils.storeConfigEntry(HMRoomDetails.this,"USERNAME", HMStatics.username);
					HMUtils.storeConfigEntry(HMRoomDetails.this,"PASSWORD", HMStatics.password);
					Intent inte = new Intent(HMRoomDetails.this, HMGeoSetup.class);
					inte.putExtra("skip", true);
					startActivity(inte);

				}
			});
			
			// setupView works on tblRowTempHold2 and tblRowAway2, so the hold, profiles, away and
			// lock rows hidden here stay hidden; tblRowSummer can be shown again by setupView for
			// type 4 rooms.
			tempHold = (TableRow)findViewById(R.id.tblRowTempHold);	
			tempHold.setVisibility(View.GONE);
			
			profiles = (TableRow)findViewById(R.id.tblRowProfiles);
			profiles.setVisibility(View.GONE);
			
			tblRowAway = (TableRow)findViewById(R.id.tblRowAway);
			tblRowAway.setVisibility(View.GONE);
			
			findViewById(R.id.tblRowLock).setVisibility(View.GONE);		
			
			findViewById(R.id.tblRowSummer).setVisibility(View.GONE);
		
			zones = (TableRow)findViewById(R.id.tbLRowManageZones);
			zones.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMZoneManagement.class);
					startActivity(inte);
					
				}
			});
			tblRowGeo = (TableRow)findViewById(R.id.tblRowGeo);
			tblRowGeo.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					HMUtils.storeConfigEntry(HMRoomDetails.this, "USERNAME", HMStatics.username);
					HMUtils.storeConfigEntry(HMRoomDetails.this, "PASSWORD", HMStatics.password);
					Intent inte = new Intent(HMRoomDetails.this, HMGeoSetup.class);
					inte.putExtra("skip", true);
					startActivity(inte);

				}
			});
			tblRowSettings = (TableRow)findViewById(R.id.tblRowSettings);
			tblRowSettings.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this, HMNewDevice.class);
					inte.putExtra("skip",true);
					startActivity(inte);
					
				}
			});
			logout = (TableRow)findViewById(R.id.tblRowLogout);			
			logout.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {			
					Intent inte = new Intent(HMRoomDetails.this, HMLogin.class);
					inte.putExtra("skip", true);
					startActivity(inte);	
					// The shared device list is cleared on logout and this screen closes, which
					// stops its polling through onPause.
					HMUtils.meshStats = null;
					finish();

				}
			});
			tblRowShare = (TableRow)findViewById(R.id.tblRowShare);			
			tblRowShare.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this, HMShareList.class);
					inte.putExtra("skip", true);
					startActivity(inte);

				}
			});
			
			tblRowSwitchLocation =  (TableRow)findViewById(R.id.tblRowSwitchLocations);
			tblRowSwitchLocation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {								
					// The cached location list is cleared before HMLocations opens, and this
					// screen finishes.
					HMStatics.locationsList = null;
					Intent inte = new Intent(HMRoomDetails.this, HMLocations.class);
					inte.putExtra("skip", true);
					startActivity(inte);		
					finish();
					
				}
			});	
			
			// Started here and again in onResume, on this same Handler; onResume first removes
			// this post, so one poll runs, and onPause removes it.
			handle2 = new Handler();
			handle2.postDelayed(refreshStats, 5000);
			
			settings = (ScrollView) findViewById(R.id.menuList);
			animationSlideInLeft = AnimationUtils.loadAnimation(this , R.anim.lefttoright);
			animationSlideOut = AnimationUtils.loadAnimation(this , R.anim.righttoleft);
			
			btnMenu = (Button)findViewById(R.id.btnMenu);
			btnMenu.setVisibility(View.VISIBLE);
			btnMenu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// menuVisible picks the animation: slide in and show when hidden, slide out
					// and hide when shown.
					if (!menuVisible) {									   
						
						settings.startAnimation(animationSlideInLeft);
						settings.setVisibility(View.VISIBLE);
						menuVisible = true;
					}else{		
						
						settings.startAnimation(animationSlideOut);
						settings.setVisibility(View.GONE);
						menuVisible = false;
					}
					
				}
			});
			
		} 
		
		// Only type 3 rooms get the functions button, which opens HMRoomSettings; every other
		// type, and a null room, hides it.
		if(HMStatics.roomDetails != null && HMStatics.roomDetails.getType() == 3){
			findViewById(R.id.btnFunctions).setVisibility(View.VISIBLE);
			findViewById(R.id.btnFunctions).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this, HMRoomSettings.class);
					startActivity(inte);
					
				}
			});
		}else{
			findViewById(R.id.btnFunctions).setVisibility(View.GONE);
		}
		
		
		// A null roomDetails or a CURRENT_SET_TEMPERATURE that is not a number throws inside this
		// try; the catch shows a toast and finishes before setupView, so the screen is never drawn
		// from that data.
		try {
			if (HMStatics.roomDetails.getType() != 5) {
				
				// Set that we want to see updates asyncronously as they come in
				HMStatics.roomDetails.setUpdateCallback(this);
				// Rounds the set temperature to a whole degree for the picker: "21.5" becomes 22
				// and "21.4" becomes 21.
				settemp = Integer.valueOf(Math.round(Float
						.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)));
				
			} else {
				
				HMStatics.roomDetails.setUpdateCallback(this);
				int set = Integer.valueOf(Math.round(Float
						.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)));
				
				int next = set + 1;
			}

		} catch (Exception ex) {
			Toast.makeText(this,
					"Error reading details from stat please check IP and try again.", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		setupView();

		
		
	}

	/**
	 * Set by onPause and onDestroy and cleared by onResume; refreshStats and event() skip their
	 * work while it is true.
	 */
	boolean paused = false;
	/**
	 * Stops both loops so nothing polls or redraws while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		hd.removeCallbacks(refresh);
		if(handle2 != null && refreshStats != null){
			handle2.removeCallbacks(refreshStats);
		}
		paused = true;
		
	}
	/**
	 * Starts refresh after 2 s on a new Handler and restarts the refreshStats chain after 5 s,
	 * creating handle2 here when onCreate did not.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hd = new Handler();
		hd.postDelayed(refresh, 2000l);
		if(handle2 == null)
			handle2 = new Handler();
		handle2.removeCallbacks(refreshStats);
		handle2.postDelayed(refreshStats,5000l);
		
		paused = false;
		
	}

	/**
	 * Stops both loops and clears the shared room object; refresh checks that object for null
	 * before using it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(hd != null && refresh != null)
			hd.removeCallbacks(refresh);
		if(handle2!= null)
			handle2.removeCallbacks(refreshStats);
		if(HMStatics.roomDetails != null && HMStatics.roomDetails.getType() != 5){
		}
		if(HMStatics.connectionType == 2){
		}
		
		HMStatics.roomDetails = null;
		
		paused = true;
		
	}
	
	/**
	 * Back first closes an open menu with the slide-out animation; only a press with the menu
	 * closed finishes the screen.
	 */
	@Override
	public void onBackPressed(){
		
		if (menuVisible){
			settings.startAnimation(animationSlideOut);
			settings.setVisibility(View.GONE);
			menuVisible = false;
		}else{
			finish();
		}
	}
	
	/**
	 * True only for type 5 rooms, which get the timer layout; setupView recomputes it on every
	 * draw.
	 */
	boolean isTM = false;
	/**
	 * Every 3 s on hd, refresh swaps roomDetails for the matching device of the latest polled list
	 * and decides whether to redraw. The repost at the end runs even when roomDetails is null, so
	 * the loop only stops through removeCallbacks.
	 */
	Runnable refresh = new Runnable() {
		
		@Override
		public void run() {
			
			if(HMStatics.roomDetails != null){

			// Devices are matched by deviceid. The schedules, history and redraw flags of the old
			// object are copied onto the polled copy, replacing whatever it holds, before the
			// polled copy becomes roomDetails, so a poll does not drop data loaded on demand.
			for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {
				if (HMStatics.roomDetails.deviceid
						.equals(HMUtils.meshStats.devices[i].deviceid))
					
				{
					HMUtils.meshStats.devices[i].timesArrayNew = HMStatics.roomDetails.timesArrayNew;
					HMUtils.meshStats.devices[i].clockArrayNew = HMStatics.roomDetails.clockArrayNew;
					HMUtils.meshStats.devices[i].hotWaterArray = HMStatics.roomDetails.hotWaterArray;
					HMUtils.meshStats.devices[i].mondayHistory = HMStatics.roomDetails.mondayHistory;
					HMUtils.meshStats.devices[i].tuesdayHistory = HMStatics.roomDetails.tuesdayHistory;
					HMUtils.meshStats.devices[i].wednesdayHistory = HMStatics.roomDetails.wednesdayHistory;
					HMUtils.meshStats.devices[i].thursdayHistory = HMStatics.roomDetails.thursdayHistory;
					HMUtils.meshStats.devices[i].fridayHistory = HMStatics.roomDetails.fridayHistory;
					HMUtils.meshStats.devices[i].saturdayHistory = HMStatics.roomDetails.saturdayHistory;
					HMUtils.meshStats.devices[i].sundayHistory = HMStatics.roomDetails.sundayHistory;	
					HMUtils.meshStats.devices[i].todayHistory = HMStatics.roomDetails.todayHistory;
					HMUtils.meshStats.devices[i].allowRedraw = HMStatics.roomDetails.allowRedraw;
					HMUtils.meshStats.devices[i].allowRedrawCount = HMStatics.roomDetails.allowRedrawCount;
					HMStatics.roomDetails = HMUtils.meshStats.devices[i];
					
				}
			}
			Date now = new Date();	
			
			
				// A redraw is considered when redrawing is allowed or the polled WRITE_COUNT is
				// above the one last drawn. While allowRedraw is false each such tick counts
				// allowRedrawCount down and the redraw waits for 0; with allowRedraw true,
				// setupView runs on every tick.
				if(HMStatics.roomDetails.allowRedraw || HMStatics.roomDetails.WRITE_COUNT > writeCount){
					
					if(HMStatics.roomDetails.allowRedrawCount > 0){
						HMStatics.roomDetails.allowRedrawCount = HMStatics.roomDetails.allowRedrawCount - 1;
					}
					if(HMStatics.roomDetails.allowRedraw){
						setupView();
					}
					// Example: allowRedraw false, count 2, WRITE_COUNT 5 against writeCount 4; the
					// first tick leaves count 1 with no redraw, the second reaches 0, sets
					// allowRedraw true and calls setupView, which stores 5 as writeCount.
					if(HMStatics.roomDetails.allowRedraw == false && HMStatics.roomDetails.allowRedrawCount == 0){
					
						HMStatics.roomDetails.allowRedraw = true;
						setupView();
					}
					
				
				}
			

			
			}
			hd.postDelayed(refresh, 3000);
		}
	};
	/**
	 * scrolling is true from a touch or fling until the next idle state; ignoreCheck makes the
	 * toggle listeners ignore setChecked calls made by code.
	 */
	boolean scrolling = false;
	boolean ignoreCheck = false;
	/**
	 * Redraws the whole screen from roomDetails and is called from onCreate, refresh and event().
	 * It re-finds views, registers listeners again (each replacing the previous one), picks rows
	 * by type, fills the picker and ends with handleVisibleLogic and handleCheckLogic; roomDetails
	 * must be non-null and its numeric strings must parse.
	 */
	void setupView() {		
		Log.v("Counter", "Counter drawing");
		if(HMStatics.roomDetails != null)
			this.awayCode = HMStatics.roomDetails.AWAY;
		
		list = (ListView) findViewById(R.id.tempValues);
		list.setCacheColorHint(Color.TRANSPARENT);
		tblRowTimes = (TableRow)findViewById(R.id.tblRowTimes);	
		tblRowTempHold= (TableRow)findViewById(R.id.tblRowTempHold2);	
		tblRowHistory = (TableRow) findViewById(R.id.tblRowHistory);
		tblRowHoliday = (TableRow)findViewById(R.id.tblRowHoliday);	
		tblRowHotWater= (TableRow)findViewById(R.id.tblRowWater);	
		tblRowHWBoost = (TableRow)findViewById(R.id.tblRowHWBoost);
		tblRowSummer = (TableRow)findViewById(R.id.tblRowSummer);	
		away = (ToggleButton) findViewById(R.id.tglBtnAway);
		roomTemp = (TextView) findViewById(R.id.txtTemp);
		locked = (ToggleButton) findViewById(R.id.tglBtnLock);
		summer = (ToggleButton)findViewById(R.id.tglSummer);
		
		tblRowHoliday.setVisibility(View.GONE);		
		tblRowHistory.setVisibility(View.GONE);
		tblRowSummer.setBackgroundResource(R.drawable.table_bottom_row);
			
		// Types 0 and 1 hide the schedule, hot water, summer, hold and boost rows, leaving away as
		// the last row, so that row takes the bottom-row background.
		if(HMStatics.roomDetails.getType() == 0 || HMStatics.roomDetails.getType() == 1){
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);		
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowHoliday.setVisibility(View.GONE);
			findViewById(R.id.tblRowAway2).setBackgroundResource(R.drawable.table_bottom_row);				
		}
		
		
		
		// Type 2 drops history, boost, hot water and summer; type 3 keeps summer except on
		// connectionType 2; type 4 hides summer during holiday or away and shows it again only on
		// connectionType 2.
		if(HMStatics.roomDetails.getType() == 2){			
			tblRowHistory.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			
			
		}
		
		if(HMStatics.roomDetails.getType() == 3){
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			
			if(HMStatics.connectionType == 2){
				tblRowSummer.setVisibility(View.GONE);
			}
		}
		
		
		if(HMStatics.roomDetails.getType() == 4){
			if(HMStatics.roomDetails.HOLIDAY || HMStatics.roomDetails.AWAY || this.awayCode){
				tblRowSummer.setVisibility(View.GONE);
			}else{
				if(HMStatics.connectionType == 2){
					tblRowSummer.setVisibility(View.VISIBLE);
				}
			}
			
			if(HMStatics.connectionType == 2){
				tblRowHistory.setVisibility(View.GONE);
				tblRowTempHold.setBackgroundResource(R.drawable.table_bottom_row);
			}
		}
		
		if(HMStatics.roomDetails.getType() != 5){
			isTM = false;
		}else{
			isTM = true;
		}
		// The floor icon follows FLOOR_LIMIT on every draw.
		if(HMStatics.roomDetails.FLOOR_LIMIT){
			((ImageView)findViewById(R.id.imFloor)).setVisibility(View.VISIBLE);
		}else{
			((ImageView)findViewById(R.id.imFloor)).setVisibility(View.GONE);
		}
		// Off connectionType 2 the header image gives way to the room's trimmed device name.
		if(HMStatics.connectionType != 2){
			((ImageView)findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtRoomName)).setText(HMStatics.roomDetails.device.trim());
			((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
		}
		// Accounts for the toggles list etc being different
		if (isTM) {
			
			// Timer rooms show their program mode or remaining time in txtStaticSet instead of a
			// picker; the list itself is hidden further down.
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);			
			if(!HMStatics.roomDetails.PROGRAM_MODE.equals("24HOURSFIXED")){
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.tblRowTimer).setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.txtStaticTop)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtDayThree)).setText(getString(R.string.switchingtimes));
			tblRowHotWater.setBackgroundResource(R.drawable.table_top_row);
			((TableRow) findViewById(R.id.tblRowAway2)).setBackgroundResource(R.drawable.table_bottom_row);			
			
			if(HMStatics.roomDetails.PROGRAM_MODE.equals("24HOURSFIXED")){
				// HOLD_TIME is "hours:minutes"; "1:5" parses to 1 and 5 and is shown as "1:05\n
				// Remaining", while an away timer shows AWAY and checks the away toggle instead.
				int hours = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]);
				int minutes = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
			
				
				list.getWidth();			
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
				
				if(!HMStatics.roomDetails.AWAY){
					if(String.valueOf(minutes).length() <= 1){
						minutes = Integer.valueOf("0" + String.valueOf(minutes));
					}
					
					String s = String.valueOf(minutes).length() > 1 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
					((TextView)findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) + ":" + s + "\n Remaining");
				}else{
					((TextView)findViewById(R.id.txtStaticSet)).setText("AWAY");
					away.setChecked(true);
				}
				
			}else if(HMStatics.roomDetails.PROGRAM_MODE.equals("5DAY 2DAY")){
				((TextView)findViewById(R.id.txtStaticSet)).setText("5/2 day\n Mode");
				((TextView)findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
			}else if(HMStatics.roomDetails.PROGRAM_MODE.equals("7DAY")){
				((TextView)findViewById(R.id.txtStaticSet)).setText("7 Day\n Mode");
				((TextView)findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
			}
			// Read again for every program mode: a non-zero hold outside away and standby replaces
			// the mode label with the time left, e.g. "0:45" shows "0:45\n Remaining".
			int hours = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0].trim());
			int minutes = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
			
			if((hours > 0 || minutes > 0) && !HMStatics.roomDetails.AWAY && !HMStatics.roomDetails.STANDBY){
				if(String.valueOf(minutes).length() <= 1){
					minutes = Integer.valueOf("0" + String.valueOf(minutes));
				}
				
				String s = String.valueOf(minutes).length() > 1 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
				((TextView)findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) + ":" + s + "\n Remaining");
			}
			
			// Tapping the timer row opens HMBoostSet.
			findViewById(R.id.tblRowTimer).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMBoostSet.class);
					startActivity(inte);					
				}
			});
			
			// Timer rooms have no set-point picker, so the list is hidden and txtStaticSet is
			// styled as the main readout.
			list.setVisibility(View.GONE);
			((TextView)findViewById(R.id.txtStaticSet)).setTextColor(Color.WHITE);
			
			
			((TextView)findViewById(R.id.txtStaticSet)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			((TextView)findViewById(R.id.txtStaticSet)).setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
			((TextView)findViewById(R.id.txtStaticSet)).setPadding(0, 0, 40, 0);
			int set = Math.round(Float
					.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
			settemp = set + 1;
			if(HMStatics.roomDetails.AWAY){
				away.setEnabled(false);
			}
		}
		if (!isTM) {	
			// The device's set point overwrites settemp only when the last scroll or hold pick is
			// over 5 s old, so a value just chosen is not snapped back by a poll during the 1 s
			// send delay.
			if(System.currentTimeMillis() - lastScrolled > 5000l){
				if(HMStatics.roomDetails.getRunMode() == 1){
					settemp = Integer.valueOf(Math.round(Float
							.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)));
				}else{
					
					settemp = Integer.valueOf(Math.round(Float
						.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)));
				}
			}
			// During a hold with time left the picker follows HOLD_TEMPERATURE and the label shows
			// the time left, e.g. HOLD_TIME "2:7" gives "Held for\n2h 07m"; a hold of 0:00 falls
			// back to the set-temperature label.
			if (HMStatics.roomDetails.TEMP_HOLD) {

				String[] hold = HMStatics.roomDetails.HOLD_TIME.split(":");
				int hours = Integer.valueOf(hold[0]);
				int minutes = Integer.valueOf(hold[1].trim());
				if((hours + minutes) > 0){
					String s = String.valueOf(minutes).length() > 1 ? String.valueOf(minutes) : "0" + String.valueOf(minutes);
					settemp = Integer.valueOf(Math.round(Float
							.valueOf(HMStatics.roomDetails.HOLD_TEMPERATURE)));					
					((TextView) findViewById(R.id.txtStaticSet)).setText("Held for\n" + String.valueOf(hours) + "h " + s + "m");
				}else{
					((TextView) findViewById(R.id.txtStaticSet)).setText(getString(R.string.setTemp));
				}
			}else{
				((TextView) findViewById(R.id.txtStaticSet)).setText(getString(R.string.setTemp));
			}
			
		}

		if(HMStatics.roomDetails.getType() == 0)
			tblRowTimes.setVisibility(View.GONE);
	
			// Checking the lock asks for a PIN through HMPinInsert as request 10, handled in
			// onActivityResult; unchecking sends key lock "0" at once.
			locked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (!ignoreCheck){
						if(locked.isChecked()){
							
							Intent inte = new Intent(HMRoomDetails.this,HMPinInsert.class);
							inte.putExtra("SKIP", true);
							startActivityForResult(inte,10);
						}else{
							
							HMStatics.roomDetails.setKeyLock("0", HMRoomDetails.this);
						}					

						lastLocked = System.currentTimeMillis();
					}
							
					
					
				}
			});				

		if (!isTM) {

			// The lock icon follows LOCK; handleVisibleLogic sets it again the same way for
			// ordinary stats and for timers.
			if (HMStatics.roomDetails.LOCK) {
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
		} else {
			if (HMStatics.roomDetails.LOCK) {
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
		}
		// The away toggle writes AWAY locally before any reply, sends the change and switches
		// icons. Turning it on uses setRunMode("1") on ordinary stats and setAwayMode("1") on
		// timers; turning it off uses setAwayMode("0") on both.
		away.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!ignoreCheck){
					HMStatics.roomDetails.AWAY = isChecked;

					if (isChecked) {
						awayCode = true;
						if (!isTM) {
							HMStatics.roomDetails.setRunMode("1", HMRoomDetails.this);
							HMStatics.roomDetails.AWAY = true;			
							

							lastLocked = System.currentTimeMillis();
							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.imgFlame))
									.setVisibility(View.GONE);
							
						} else {
							HMStatics.roomDetails.setAwayMode("1", HMRoomDetails.this);
							HMStatics.roomDetails.AWAY = true;			
							

							lastLocked = System.currentTimeMillis();
							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						}
					} else {
						awayCode = false;
						if (!isTM) {
							HMStatics.roomDetails.setAwayMode("0",HMRoomDetails.this);
							HMStatics.roomDetails.AWAY = false;
							
							

							lastLocked = System.currentTimeMillis();
							

							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						} else {
							HMStatics.roomDetails.setAwayMode("0",HMRoomDetails.this);
							HMStatics.roomDetails.AWAY = false;
							
							

							lastLocked = System.currentTimeMillis();
							((ImageView) findViewById(R.id.imgFrost))
									.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		if (!isTM) {
			// A CURRENT_TEMPERATURE of "255.255" is shown as ERROR rather than as a reading; other
			// values get the unit suffix from HMStatics.tempformat.
			if (!HMStatics.roomDetails.CURRENT_TEMPERATURE.equals("255.255")) {
				roomTemp.setText(HMStatics.roomDetails.CURRENT_TEMPERATURE + HMStatics.tempformat);
				
							}else{
								roomTemp.setText("ERROR");
							}
		 
			
			
			
		} else {
			// Timer rooms show ON or OFF from TIMER, and AWAY overrides either text.
			if (HMStatics.roomDetails.TIMER)
				roomTemp.setText("Timer : ON");
			else
				roomTemp.setText("Timer : OFF");
			if (HMStatics.roomDetails.AWAY)
				roomTemp.setText("Timer : AWAY");
		}

		// The normal picker range is 5 to 35 in Celsius (tempValue 0) and 41 to 95 in Fahrenheit;
		// selected ends as the index whose value equals settemp, or 0 when none does. Example:
		// settemp 22 in Celsius gives index 17, and 70 in Fahrenheit gives index 29.
		temps = new int[32];

		int count = 0;
		int selected = 0;

		if (!isTM) {
			if (HMStatics.tempValue == 0) {
				for (int i = 5; i < 36; i++) {
					temps[count] = i;

					if (temps[count] == settemp) {						
						selected = count;
					}

					count++;
				}
			} else {
				// Fahrenheit range
				temps = new int[56];

				for (int i = 41; i < 96; i++) {
					temps[count] = i;

					if (temps[count] == settemp) {						
						selected = count;
					}

					count++;
				}
			}

		}
		
		// The adapter is replaced only when no scroll is in progress and the last scroll or hold
		// pick is over 6 s old, so a redraw neither jumps the list under the finger nor undoes a
		// fresh choice; otherwise the list keeps its adapter and position.
		if (!scrolling && System.currentTimeMillis() - lastScrolled > 6000l) {
			
			selectedIndex = selected;
			list.setAdapter(new HMTempOptions(this, temps));
			list.setItemsCanFocus(false);
			list.setSelection(selected);
			
			list.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						// After a user scroll the list snaps so a whole row sits at the top: if as
						// much or more of the first visible row is above the edge than below
						// (|top| >= |bottom|), the next row is chosen. Example: top -30, bottom 20
						// picks the next row; top -10, bottom 40 keeps the current one.
						if (scrolling ) {
							LinearLayout item = (LinearLayout) view.getChildAt(0);

							int top = Math.abs(item.getTop());
							int bottom = Math.abs(item.getBottom());

							if (top >= bottom) {
								// Snap to next rowView
								((ListView) view).setSelectionFromTop(
										view.getFirstVisiblePosition() + 1, 0);

								selectedIndex = (view.getFirstVisiblePosition() + 1);

							} else {
								// Snap to current
								((ListView) view).setSelectionFromTop(
										view.getFirstVisiblePosition(), 0);

								selectedIndex = (view.getFirstVisiblePosition());
							}
						}
						// Adjust the temperature
						if (!isTM) {
							Log.v("Temp change called", "TEMP CHANGE CALLED");
							// The set temperature is sent 1 s after the list stops, to this room
							// even once onDestroy has cleared the shared one. A new fling or
							// touch cancels the pending send, so only the final value goes out.
							final HMMeshInfo details = HMStatics.roomDetails;
							r = new Runnable() {
								public void run() {
									details.setTemp(
											String.valueOf(temps[selectedIndex]),HMRoomDetails.this);
								}
							};

							// Each idle state posts on a new Handler, and hand and r always refer
							// to the latest post, which is the one a new scroll removes.
							hand = new Handler();
							hand.postDelayed(r, 1000);
							// Stamping the send keeps setupView from resetting settemp and the
							// list for the next 5 and 6 s.
							lastScrolled = System.currentTimeMillis();
						}
						scrolling = false;
						break;

					case OnScrollListener.SCROLL_STATE_FLING:
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrolling = true;
						if (hand != null)
							hand.removeCallbacks(r);
						break;

					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}

				
			});
			}

		// The selected row is drawn at 28 bold and the previously selected one returns to 22
		// normal; previous keeps that row's text view between calls.
		list.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				TextView txt = (TextView) view.findViewById(R.id.txtTemp);
				txt.setTextSize(28);
				txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

				if (previous != null) {
					previous.setTextSize(22);
					previous.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				}

				previous = txt;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Opens the schedule editor when a schedule is cached; otherwise requests it and sets
		// heatingSelected so event(String) opens the editor once the reply is parsed.
		tblRowTimes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HMStatics.roomDetails.timesArrayNew != null) {
					Intent inte = new Intent(HMRoomDetails.this,HMSetTimes_copy.class);
					startActivity(inte);
				} else {
					HMStatics.roomDetails.getTimerTimes(HMRoomDetails.this);
					if (!isTM){
						Toast.makeText(HMRoomDetails.this, "Loading Comfort Levels", Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(HMRoomDetails.this, "Loading Comfort Levels", Toast.LENGTH_LONG).show();
					heatingSelected = true;
				}

			}
		});
		
		// Opens HMPlusMinus for a hold with type 0 as request 0; onActivityResult reads the chosen
		// temperature from the result code.
		tblRowTempHold.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent inte = new Intent(HMRoomDetails.this, HMPlusMinus.class);
				inte.putExtra("type", 0);
				startActivityForResult(inte, 0);

			}
		});

		// Timer rooms refuse a holiday while away; other rooms refuse while away unless a holiday
		// is already on, so an existing holiday can still be opened. Both paths check awayCode as
		// well as AWAY.
		tblRowHoliday.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTM) {
					if (!HMStatics.roomDetails.AWAY && !awayCode) {
						Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
						startActivityForResult(inte, 1);
					} else {
						Toast.makeText(HMRoomDetails.this,"To set a holiday, please cancel Away Mode",Toast.LENGTH_LONG).show();
					}
				} else {
					if (HMStatics.roomDetails.AWAY || awayCode) {
						if (!HMStatics.roomDetails.HOLIDAY) {
							Toast.makeText(HMRoomDetails.this,"To set a holiday, please cancel Away Mode",Toast.LENGTH_LONG).show();
						} else {
							Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
							startActivityForResult(inte, 1);
						}
					} else {
						Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
						startActivityForResult(inte, 1);
					}
				}
				
			}
		});

		// History uses the same cache-or-fetch pattern: it is requested while mondayHistory is
		// null, and historySelected makes event(String) open the day list once the reply is
		// stored.
		tblRowHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HMStatics.roomDetails.mondayHistory != null) {
					Intent inte = new Intent(HMRoomDetails.this,HMSelectHistoryDay.class);
					startActivity(inte);
				} else {
					Toast.makeText(HMRoomDetails.this, "Loading History",Toast.LENGTH_LONG).show();
					HMStatics.roomDetails.getHistory(HMRoomDetails.this);
					historySelected = true;
				}

			}
		});

		// Hot water checks hotWaterArray as its cache but requests data through getTimerTimes;
		// hotwaterSelected opens HMHotWater once event(String) has handled the reply.
		tblRowHotWater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HMStatics.roomDetails.hotWaterArray != null) {
					Intent inte = new Intent(HMRoomDetails.this,HMHotWater.class);
					startActivity(inte);

				} else {
					HMStatics.roomDetails.getTimerTimes(HMRoomDetails.this);
					if (!isTM){
						Toast.makeText(HMRoomDetails.this, "Loading Hot water",Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(HMRoomDetails.this, "Loading Switching Times", Toast.LENGTH_LONG).show();
					hotwaterSelected = true;
				}
			}
		});

		// Boost sends water boost "1" or "0" for non-timer rooms only; on type 5 nothing is sent
		// here.
		boost = (ToggleButton) findViewById(R.id.tglBtnBoost);
		boost.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!ignoreCheck){
					if (HMStatics.roomDetails.getType() != 5) {
						if (isChecked)
							HMStatics.roomDetails.setWaterBoost("1");
						else
							HMStatics.roomDetails.setWaterBoost("0");
					}

					lastLocked = System.currentTimeMillis();
				}
			}
		});

		((ToggleButton) findViewById(R.id.tglSummer)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The summer toggle sends run mode "1" when checked and "0" when cleared; both
				// type branches send the same.
				if (!ignoreCheck){
					if (HMStatics.roomDetails.getType() != 5) {
						if (isChecked)
							HMStatics.roomDetails.setRunMode("1",HMRoomDetails.this);
						else
							HMStatics.roomDetails.setRunMode("0",HMRoomDetails.this);
					} else {
						if (isChecked)
							HMStatics.roomDetails.setRunMode("1",HMRoomDetails.this);
						else
							HMStatics.roomDetails.setRunMode("0",HMRoomDetails.this);
					}

					lastLocked = System.currentTimeMillis();
				}

			}
		});

		// Order matters: handleVisibleLogic sets ignoreCheck and leaves it set, and
		// handleCheckLogic clears it only at its end, so every setChecked in both runs without
		// reaching the listeners registered above.
		handleVisibleLogic();
		handleCheckLogic();
		
		// Non-programmable rooms lose the schedule and hot water rows, so the hold row becomes the
		// top row.
		if(HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE")){
			tblRowHotWater.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);					
			tblRowTempHold.setBackgroundResource(R.drawable.table_top_row);
		}
		
		// Remember the write count drawn so the refresh only redraws on newer writes.
		writeCount = HMStatics.roomDetails.WRITE_COUNT;
		Log.v("Write count", "COUNTER " + String.valueOf(writeCount));
		
		// A floor-only sensor relabels the reading as Floor Temp.
		if(HMStatics.roomDetails.SENSOR_SELECTION.equals("FLOOR_SENSOR_ONLY")){
			((TextView)findViewById(R.id.txtStaticTop)).setText("Floor Temp");				
		}
	}

	/**
	 * Sets the status icons from roomDetails and, for holiday or away on ordinary stats, swaps the
	 * picker to the frost range; ignoreCheck is left true for handleCheckLogic to clear.
	 */
	public void handleVisibleLogic(){
		
			ignoreCheck = true;
			if (!isTM) {
				// The flame shows while the room is below its set point and HEATING or PREHEAT is
				// on, and PREHEAT shows it in any case. Example: 19.5 against 21 with HEATING
				// shows it; 21.0 against 21 hides it unless PREHEAT.
				if (Float.valueOf(HMStatics.roomDetails.CURRENT_TEMPERATURE) < Float
						.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)) {
					if (HMStatics.roomDetails.HEATING || HMStatics.roomDetails.PREHEAT)
						((ImageView) findViewById(R.id.imgFlame))
								.setVisibility(View.VISIBLE);
					else
						((ImageView) findViewById(R.id.imgFlame))
								.setVisibility(View.GONE);
				} else {
					((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
				}
				if(HMStatics.roomDetails.PREHEAT){
					((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.VISIBLE);
				}
				// Holiday counts here only on types other than 0, away on every type; the holiday
				// icon is hidden when away is on too.
				if ((HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.getType() != 0) || HMStatics.roomDetails.AWAY) {
					if (!HMStatics.roomDetails.AWAY)
						((ImageView) findViewById(R.id.imgHoliday))
								.setVisibility(View.VISIBLE);
					else
						((ImageView) findViewById(R.id.imgHoliday))
								.setVisibility(View.GONE);
					// Frost range: 7 to 17 Celsius or 45 to 62 Fahrenheit, attached to the list at
					// once. A settemp outside it leaves selected at 0, so 21 selects 7 while 12
					// selects index 5.
					temps = new int[12];

					int count = 0;
					int selected = 0;
					if (HMStatics.tempValue == 0) {
						for (int i = 7; i < 18; i++) {
							temps[count] = i;

							if (temps[count] == settemp) {								
								selected = count;
							}

							count++;
						}
					} else {
						// Fahrenheit range
						temps = new int[19];
						for (int i = 45; i < 63; i++) {
							temps[count] = i;

							if (temps[count] == settemp) {								
								selected = count;
							}

							count++;
						}
					}
					list.setAdapter(new HMTempOptions(this, temps));
					list.setSelection(selected);
					
				} else {
					((ImageView) findViewById(R.id.imgHoliday))
							.setVisibility(View.GONE);
					((TableRow) findViewById(R.id.tblRowAway2)).setVisibility(View.VISIBLE);
					
					
				}
				
				
				if (HMStatics.roomDetails.COOLING)
					((ImageView) findViewById(R.id.imgFrost))
							.setVisibility(View.VISIBLE);
				else
					((ImageView) findViewById(R.id.imgFrost))
							.setVisibility(View.GONE);
				
				if (HMStatics.roomDetails.LOCK) {
					((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
				}
				

			} else {
				// Timer rooms hide the hot water row in run mode 2 and show it otherwise; their
				// flame and frost icons are always hidden.
				if (HMStatics.roomDetails.getRunMode() == 2) {
					tblRowHotWater.setVisibility(View.GONE);
				} else {
					tblRowHotWater.setVisibility(View.VISIBLE);
				}
				
				((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
				if (HMStatics.roomDetails.HOLIDAY) {
					((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
				}
				
				if (HMStatics.roomDetails.LOCK) {
					((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
				}
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
			}
			// The history row ends hidden on every draw, whatever branch ran.
			tblRowHistory.setVisibility(View.GONE);
		}
	
	/**
	 * Sets toggle states and the matching picker range from roomDetails while ignoreCheck is true,
	 * then clears ignoreCheck so later user taps send again.
	 */
	public void handleCheckLogic(){
		ignoreCheck = true;
		if (!isTM) {
			if (HMStatics.roomDetails.LOCK) {
				locked.setChecked(true);

			} else {
				locked.setChecked(false);
			}
			
			// Away is locked while away is on without holiday or standby and enabled when neither
			// AWAY nor awayCode is set; with away plus holiday or standby it is left as it was.
			if ((HMStatics.roomDetails.AWAY || awayCode) && !(HMStatics.roomDetails.HOLIDAY || HMStatics.roomDetails.STANDBY))
				away.setEnabled(false);
			else if (!HMStatics.roomDetails.AWAY && !awayCode){
				away.setEnabled(true);
			}

			// ENABLE_BOILER checks boost; the hot water icon appears only for type 4 here, since
			// type 5 takes the timer branch, and hides whenever the boiler is off.
			if (HMStatics.roomDetails.ENABLE_BOILER) {
				
				boost.setChecked(true);
				if(HMStatics.roomDetails.getType() == 4 || HMStatics.roomDetails.getType() == 5){
					findViewById(R.id.imgHotWater).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				boost.setChecked(false);	
				findViewById(R.id.imgHotWater).setVisibility(View.GONE);
			}
			
			// Summer follows run mode 1 on type 4 rooms only while neither away flag is set; when
			// away it keeps its current state.
			if (HMStatics.roomDetails.getType() == 4 && HMStatics.roomDetails.getRunMode() == 1 && !HMStatics.roomDetails.AWAY && !awayCode) {
				summer.setChecked(true);
			} else if(HMStatics.roomDetails.getType() == 4 && !HMStatics.roomDetails.AWAY && !awayCode){
				summer.setChecked(false);
			}
			// The holiday icon is hidden on type 4 rooms in run mode 1 with holiday and away both
			// on, and on type 4 rooms with the local away flag and no holiday.
			if(HMStatics.roomDetails.getRunMode() == 1 && HMStatics.roomDetails.getType() == 4 && HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.AWAY)
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			if(awayCode && HMStatics.roomDetails.getType() == 4 && !HMStatics.roomDetails.HOLIDAY)
				((ImageView)findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			
				// With && binding tighter than ||, this reads: not locally away, and either run
				// mode is not 1, the type is outside 0 to 4, or a holiday is on. Example: type 2,
				// run mode 1, no holiday, awayCode false gives false and the frost branch; run
				// mode 0 gives true.
				if(!awayCode && (HMStatics.roomDetails.getRunMode() != 1 || HMStatics.roomDetails.getType() != 0 && HMStatics.roomDetails.getType() != 1 && HMStatics.roomDetails.getType() != 2 && HMStatics.roomDetails.getType() != 3 && HMStatics.roomDetails.getType() != 4 || HMStatics.roomDetails.HOLIDAY)){
				
				// The temps array built in this branch is not attached to the list, so it only
				// replaces the picker data that onActivityResult and a scroll read. A holiday's
				// list holds handleVisibleLogic's frost range, so its temps stay as they are.
				if(!(HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.getType() != 0) && (!awayCode || HMStatics.roomDetails.getRunMode() != 1 && (HMStatics.roomDetails.getType() == 0 && HMStatics.roomDetails.getType() == 1 || HMStatics.roomDetails.getType() == 2 || HMStatics.roomDetails.getType() == 3))){
				// awayCode is false inside this branch, so the second group of the test above
				// always holds and only the holiday check decides whether the away toggle and
				// frost icon are cleared.
				away.setChecked(false);
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
				temps = new int[32];

				int count = 0;
				int selected = 0;
				if (!isTM) {
					if (HMStatics.tempValue == 0) {
						for (int i = 5; i < 36; i++) {
							temps[count] = i;

							if (temps[count] == settemp) {								
								selected = count;
							}

							count++;
						}
					} else {
						// Fahrenheit range
						temps = new int[56];

						for (int i = 41; i < 96; i++) {
							temps[count] = i;

							if (temps[count] == settemp) {								
								selected = count;
							}

							count++;
						}
					}
				}
				}
				
			}else{
					// Reached when locally away, or in run mode 1 on types 0 to 4 without a
					// holiday; the frost range is built and attached to the list, as
					// handleVisibleLogic does for holiday and away.
					temps = new int[12];

					int count = 0;
					int selected = 0;
					if (!isTM) {
						if (HMStatics.tempValue == 0) {
							for (int i = 7; i < 18; i++) {
								temps[count] = i;

								if (temps[count] == settemp) {								
									selected = count;
								}

								count++;
							}
						} else {
							// Fahrenheit range
							temps = new int[19];
							for (int i = 45; i < 63; i++) {
								temps[count] = i;

								if (temps[count] == settemp) {								
									selected = count;
								}

								count++;
							}
						}
						list.setAdapter(new HMTempOptions(this, temps));
						list.setSelection(selected);
					}
					
				}
				// The frost icon shows while AWAY or STANDBY is on; standby checks the away
				// toggle, away disables it, and with neither the toggle is cleared.
				if (!HMStatics.roomDetails.AWAY && !HMStatics.roomDetails.STANDBY) {
					

					away.setChecked(false);	
				
					((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
				} else {

					if (HMStatics.roomDetails.STANDBY) {

						away.setChecked(true);
						if (HMStatics.roomDetails.AWAY)
							away.setEnabled(false);
					} else {
						away.setEnabled(false);
					}
					((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
				}
		} else {

			// Timer rooms mirror LOCK, AWAY and STANDBY the same way but never change the picker
			// or show the frost icon here.
			if (HMStatics.roomDetails.LOCK) {
				locked.setChecked(true);

			} else {
				locked.setChecked(false);
			}
			if (!HMStatics.roomDetails.AWAY
					&& !HMStatics.roomDetails.STANDBY) {
				away.setChecked(false);
				((ImageView) findViewById(R.id.imgFrost))
						.setVisibility(View.GONE);
			} else {

				if (HMStatics.roomDetails.STANDBY) {

					away.setChecked(true);
					if (HMStatics.roomDetails.AWAY)
						away.setEnabled(false);
				} else {
					away.setEnabled(false);
				}
			}
		}
		// User changes reach the device again from here on.
		ignoreCheck = false;
	}

	boolean isHistory = false;
	/**
	 * Each flag records which screen a tap asked for while its data was loading; event(String)
	 * opens that screen and clears the flag.
	 */
	boolean heatingSelected = false,historySelected = false, hotwaterSelected = false;
	/**
	 * Handles a text reply to a history or schedule request. A reply containing "day:1" is read as
	 * history and anything else as schedule data; errors in the history part are logged, errors in
	 * the schedule part are dropped.
	 */
	@Override
	public void event(final String response) {

		try{
			if(response.contains("day:1")){
			JSONObject finalResult = new JSONObject(new JSONTokener(response));
			// Each day key holds an array under the room's device name: "day:7" fills
			// mondayHistory down to "day:1" for sundayHistory, plus "today".
			JSONObject result = finalResult.getJSONObject("day:7");

			JSONArray array = result.getJSONArray(HMStatics.roomDetails.device);
			// Every day gets a fresh 96-slot array before any is filled; a shorter reply leaves
			// trailing nulls, and a reply longer than 96 throws into the outer catch, leaving the
			// later days unfilled.
			HMStatics.roomDetails.mondayHistory = new String[96];
			HMStatics.roomDetails.tuesdayHistory = new String[96];
			HMStatics.roomDetails.wednesdayHistory = new String[96];
			HMStatics.roomDetails.thursdayHistory = new String[96];
			HMStatics.roomDetails.fridayHistory = new String[96];
			HMStatics.roomDetails.saturdayHistory = new String[96];
			HMStatics.roomDetails.sundayHistory = new String[96];
			HMStatics.roomDetails.todayHistory = new String[96];

			int i = 0;
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.mondayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:6");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.tuesdayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:5");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.wednesdayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:4");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.thursdayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:3");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.fridayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:2");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.saturdayHistory[i] = array.getString(i);
			}

			result = finalResult.getJSONObject("day:1");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.sundayHistory[i] = array.getString(i);
			}
			
			result = finalResult.getJSONObject("today");
			array = result.getJSONArray(HMStatics.roomDetails.device);
			for (i = 0; i < array.length(); i++) {
				HMStatics.roomDetails.todayHistory[i] = array.getString(i);
			}
			
			// The day list opens only when the user asked for history while it was loading.
			if(historySelected == true){
				historySelected = false;
				Intent inte = new Intent(this, HMSelectHistoryDay.class);
				startActivity(inte);
			}
				

		}else{
			String result = "";
			try {
				// STAT_MODE.thermostat picks the format: thermostats parse the first key's value
				// as comfort times and store it on both roomDetails and the matching polled
				// device, so refresh's carry-over and the list agree; timer devices read the value
				// under key " " as HMTimerRoot.
				if(HMStatics.roomDetails.STAT_MODE.thermostat){
					JSONObject finalResult = new JSONObject(
							new JSONTokener(response));

					result = finalResult.getString(finalResult.keys().next());
					Gson gson = new Gson();
					HMComfortTimes root = gson.fromJson(result,HMComfortTimes.class);
	
					HMStatics.roomDetails.timesArrayNew = new HMComfortRoot();
					HMStatics.roomDetails.timesArrayNew.box = root;
					for (int i = 0; i < HMUtils.meshStats.devices.length; i++) {
						if (HMStatics.roomDetails.deviceid.equals(HMUtils.meshStats.devices[i].deviceid)){
							HMUtils.meshStats.devices[i].timesArrayNew = new HMComfortRoot();
							HMUtils.meshStats.devices[i].timesArrayNew.box = root;}
					}
				}else{
					try{
					
					JSONObject finalResult = new JSONObject(
							new JSONTokener(response));

					// A missing key leaves result as the empty string, and Gson still runs on it.
					result = finalResult.getString(" ");
					}catch(Exception ex){
						
					}
					Gson gson = new Gson();
					HMTimerRoot root = gson.fromJson(result,HMTimerRoot.class);

					HMStatics.roomDetails.clockArrayNew = new HMTimerRoot();
					HMStatics.roomDetails.clockArrayNew = root;
				}
				
			
					// A pending selection opens its screen once; the flag is cleared, so a later
					// schedule response opens nothing unasked.
					if(heatingSelected == true){
						heatingSelected = false;
						Intent inte = new Intent(HMRoomDetails.this,HMSetTimes_copy.class);
						startActivity(inte);
					}
					if(hotwaterSelected == true){
						hotwaterSelected = false;
						Intent inte = new Intent(HMRoomDetails.this, HMHotWater.class);
					startActivity(inte);
					}
				
			
			} catch (Exception incomplete) {
			}

		}
		}catch(Exception x){

			// Failures outside the schedule part, including history parse errors and a null
			// roomDetails, end here and are only logged.
			Log.v("ERROR", x.toString());
			
		}
	}
	
	
	
	/**
	 * lastScrolled is the time of the last temperature send or hold pick, used by setupView's 5 s
	 * and 6 s holds; lastLocked is stamped whenever a toggle sends a change.
	 */
	long lastScrolled = 0l, lastLocked = 0l;
	/**
	 * Request 0 returns the hold temperature as the result code and selects its row, e.g. 21 in
	 * the Celsius list selects index 16; a value not in temps selects nothing but still stamps
	 * lastScrolled. Request 10 with result 10 sends the lock toggle's current state as "1" or "0".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			lastScrolled = System.currentTimeMillis();
			int temp = resultCode;
			for (int i = 0; i < temps.length; i++) {

				if (temp == temps[i]) {
					selectedIndex = i;
					list.setSelection(i);
				}
			}

		}else if(requestCode == 10){
			if(resultCode == 10){
				lastLocked = System.currentTimeMillis();
				HMStatics.roomDetails.setKeyLock(locked.isChecked() ? "1" : "0",HMRoomDetails.this);
			}
		}
	}

	/**
	 * Redraw request from the room object; it is posted with runOnUiThread so setupView touches
	 * views on the UI thread, and it is skipped while paused.
	 */
	@Override
	public void event() {
		

		// Do the update here
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Both type branches call setupView the same way.
				if(!paused)
					if (HMStatics.roomDetails.getType() != 5) {
						setupView();
					} else {
						setupView();
					}
			}
		};

		this.runOnUiThread(run);
	}
	
	

	
}
