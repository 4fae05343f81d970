/*
 * Shows one thermostat or timer room on a tablet and lets the user change its set temperature,
 * hold time, away, lock, summer and boost states, and opens other screens for schedules, history,
 * holidays and account actions. Every control reads and writes the shared room record in
 * HMStatics.roomDetails, while HMUtils.meshStats holds the latest list of devices. Two Handler
 * loops keep the screen current: refreshStats polls the status service every 5 s on a worker
 * thread and replaces meshStats, and refresh runs every 3 s, moves cached schedule and history
 * data onto the fresh record, and redraws through setupView when allowed. Edits are debounced
 * through delayed runnables, and the ignoreCheck flag keeps toggles from sending commands while
 * the code sets them from the record.
 */
package com.zenletro.engineroom.heatmiserneoss.tablets;

import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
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
import com.zenletro.engineroom.heatmiserneoss.HMSetTimes_copy;
import com.zenletro.engineroom.heatmiserneoss.HMBoostSet;
import com.zenletro.engineroom.heatmiserneoss.HMGeoSetup;
import com.zenletro.engineroom.heatmiserneoss.HMHolidayName;
import com.zenletro.engineroom.heatmiserneoss.HMHotWater;
import com.zenletro.engineroom.heatmiserneoss.HMLocations;
import com.zenletro.engineroom.heatmiserneoss.HMLogin;
import com.zenletro.engineroom.heatmiserneoss.HMOffline;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.HMPlusMinus;
import com.zenletro.engineroom.heatmiserneoss.HMRoomSettings;
import com.zenletro.engineroom.heatmiserneoss.HMSetTime;
import com.zenletro.engineroom.heatmiserneoss.HMShareList;
import com.zenletro.engineroom.heatmiserneoss.HMZoneManagement;
import com.zenletro.engineroom.heatmiserneoss.HeatMiserActivity;
import com.zenletro.engineroom.heatmiserneoss.R;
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

public class HMRoomDetails extends Activity implements HMDataUpdateEvent, HMTextUpdate, HMCommandResponse{
	

	Handler hd;
	/**
	 * Pending hold-time write. Each plus or minus tap on the hour buttons cancels the previous one
	 * and posts a new runner, so only the last tap in a burst reaches the device.
	 */
	runner rHold;
	/**
	 * Tracks whether the slide-in menu is shown. btnMenu and onBackPressed both flip it along with
	 * the menu's visibility.
	 */
	boolean menuVisible = false;
	/**
	 * Hold duration in hours, kept in half-hour steps. The hour buttons move it by 0.5, stepping
	 * up only while it is below 99.5 and down only while it is above 0.
	 */
	float time;
	/**
	 * Local away flag, set by the away toggle and copied from the record's AWAY in onCreate and
	 * setupView. The holiday, summer and frost-list logic checks it together with the record's
	 * AWAY.
	 */
	boolean awayCode = false;
	ScrollView settings;
	Animation animationSlideInLeft,animationSlideOut;
	ListView list;
	Button btnMenu;
	TableRow tblRowSettings;
	Button btnTempHold,btnWater,btnHeating;
	TableRow holidays;
	TableRow logout;
	TableRow tblRowShare;
	TableRow groups;
	TableRow zones;
	TableRow tblRowSwitchLocation;
	/**
	 * Weekday at the moment the screen is created, 0 for Sunday through 6 for Saturday as
	 * Date.getDay returns it. setupSetTimes turns it into the day label, and it is not refreshed
	 * afterwards.
	 */
	int day = (new Date()).getDay();
	/**
	 * Temperatures shown in the list, in list order. A list position maps back to a temperature as
	 * temps[position], which the scroll listener and onActivityResult rely on.
	 */
	int[] temps;
	
	/**
	 * List position the user settled on; the scroll listener's delayed write sends
	 * temps[selectedIndex].
	 */
	int selectedIndex = 0;
	/**
	 * Set temperature shown under the list and sent by the plus, minus and hold writes. The 30
	 * holds only until onCreate reads the record.
	 */
	@SuppressWarnings("unused")
	int settemp = 30;
	
	TableRow tblRowTimes;
	TableRow tblRowTempHold;
	TableRow tblRowHoliday;
	TableRow tblRowHistory;
	TableRow tblRowHotWater;
	TableRow tblRowHWBoost;
	TableRow tblRowSummer;
	TableRow tblRowSetBack;
	ToggleButton away,boost, locked,summer;
	TableRow tblRowAway;

	/**
	 * The record's WRITE_COUNT as of the last setupView. refresh redraws when the polled record
	 * reports a higher count; -1 means nothing has been captured yet.
	 */
	int writeCount = -1;
	TextView previous,roomTemp;
	Button btnSetTemp;
	Runnable r;
	TableRow tempHold;
	TableRow profiles;
	TableRow lock;
	TableRow timeRow;
	/**
	 * True from the start of a touch scroll or fling until the list goes idle. setupView leaves
	 * the list alone while it is set.
	 */
	boolean scrolling = false;
	/**
	 * Set while handleVisibleLogic and handleCheckLogic change toggles from code, so the lock,
	 * away, boost and summer listeners skip sending commands for those changes.
	 */
	boolean ignoreCheck = false;
	TableRow tblRowGeo;
	ImageView btnTempPlus,btnTempMinus;
	/**
	 * True when the record's type is 5. It switches setupView and its helpers to the layout with
	 * timer and hours in place of the temperature list.
	 */
	boolean isTM = false;
	HMLoadingDialog dialog;
	ImageView imgNext,imgPrevious;
	/**
	 * Read by the refreshStats worker and by event() to skip work while the activity is not in the
	 * foreground.
	 */
	@SuppressWarnings("unused")
	boolean paused = false;
	/**
	 * Built in setupSetTimes when no timer schedule is loaded, and reused by the heating button.
	 */
	HMSetTimeController timeCont;
	/**
	 * Hot water schedule controller, built in setupSetTimes or, if still missing, on the first
	 * water button press.
	 */
	HMSetHotWaterController controller;
	ImageView btnTimePlus,btnTimeMinus;
	boolean isHistory = false;
	/**
	 * Set when the user asks for schedules, history or hot water before the data has loaded;
	 * event(String) opens the matching screen once the reply arrives, then clears the flag.
	 */
	boolean heatingSelected = false, historySelected = false, hotwaterSelected = false;
	
	/**
	 * Builds the screen from HMStatics.roomDetails and finishes at once if there is no record. The
	 * menu, account rows and status polling are wired only when the intent carries a "singlestat"
	 * extra. The first schedule request is made here, then setupView draws everything and the
	 * set-temperature and heating tabs start selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.roomdetails_tablet);
        HeatMiserActivity.launchingRoom = false;
        dialog = new HMLoadingDialog(this);
        // Seeds the away flag before setupView reads it again.
        if(HMStatics.roomDetails != null){
        	awayCode = HMStatics.roomDetails.AWAY;
        }
        // Any exception here, including a null record, is swallowed; the null case is handled
        // below by finishing the activity.
        try{
        	if(HMStatics.roomDetails.getType() != 5){
        		settemp = HMStatics.roomDetails.HOLD_TEMPERATURE;
        	}else{
        		int set = HMStatics.roomDetails.HOLD_TEMPERATURE;
        		set = set + 1;
        	}
        }catch(Exception e){
        	
        }
		// Only the single-thermostat launch gets the menu, its account and location rows, and the
		// 5 s status poll. Other launches skip all of it.
		if(getIntent().getExtras().containsKey("singlestat")){
			
			timeRow = (TableRow) findViewById(R.id.tblRowTime);
			timeRow.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Opens the clock screen with the hub's date split into fields.
					Intent inte = new Intent(HMRoomDetails.this,HMSetTime.class);
					Time now = new Time();
					now.setToNow();
					// The record's DATE text and the current year are joined and parsed with "MMM
					// dd yyyy", so DATE must hold a short month name and a day number. A date-only
					// parse leaves hour and minute at 0.
					String dateString = HMStatics.stateDCB.DATE + " " + String.valueOf(now.year);
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
					Date convertedDate = new Date();
					try {
						// If parsing fails, convertedDate keeps the current time, so the extras
						// below then carry today's date and time.
						convertedDate = dateFormat.parse(dateString);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(convertedDate);
					// The year goes out as two digits, year minus 2000. The month gets 1 added
					// because Calendar counts months from 0: Calendar.MARCH is 2 and goes out as
					// 3.
					inte.putExtra("year",calendar.get(Calendar.YEAR) - 2000);
					inte.putExtra("month", calendar.get(Calendar.MONTH) + 1);
					inte.putExtra("day",calendar.get(Calendar.DAY_OF_MONTH));
					inte.putExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
					inte.putExtra("min", calendar.get(Calendar.MINUTE));
					startActivity(inte);
					
				}
				
			});
			if(HMStatics.stateDCB != null){
				// When the hub's NTP state reads "Running", the manual clock row and its divider
				// line are hidden.
				if(HMStatics.stateDCB.NTP.equalsIgnoreCase("Running")){
					timeRow.setVisibility(View.GONE);
					findViewById(R.id.tblLineTime).setVisibility(View.GONE);
				}
			}
			tblRowGeo = (TableRow) findViewById(R.id.tblRowGeo);
			tblRowGeo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Stores the username and password through HMUtils.storeConfigEntry before
					// opening the location setup screen.
					HMUtils.storeConfigEntry(HMRoomDetails.this, "USERNAME", HMStatics.username);
					HMUtils.storeConfigEntry(HMRoomDetails.this, "PASSWORD", HMStatics.password);
					Intent inte = new Intent(HMRoomDetails.this,HMGeoSetup.class);
					inte.putExtra("skip", true);
					startActivity(inte);
				}
				
			});
			
			// Temp hold, profiles, away, lock and summer rows in the menu are hidden for this
			// launch.
			tempHold = (TableRow) findViewById(R.id.tblRowTempHold);
			tempHold.setVisibility(View.GONE);
			profiles = (TableRow) findViewById(R.id.tblRowProfiles);
			profiles.setVisibility(View.GONE);
			tblRowAway = (TableRow) findViewById(R.id.tblRowAway);
			tblRowAway.setVisibility(View.GONE);
			findViewById(R.id.tblRowLock).setVisibility(View.GONE);
			findViewById(R.id.tblRowSummer).setVisibility(View.GONE);
			
			zones = (TableRow) findViewById(R.id.tbLRowManageZones);
			zones.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMZoneManagement.class);
					startActivity(inte);
				}
				
			});
			
			tblRowGeo = (TableRow) findViewById(R.id.tblRowGeo);
			tblRowGeo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					HMUtils.storeConfigEntry(HMRoomDetails.this, "USERNAME", HMStatics.username);
					HMUtils.storeConfigEntry(HMRoomDetails.this, "PASSWORD", HMStatics.password);
					Intent inte = new Intent(HMRoomDetails.this,HMGeoSetup.class);
					inte.putExtra("skip", true);
					startActivity(inte);
				}
				
			});
			tblRowSettings = (TableRow) findViewById(R.id.tblRowSettings);
			tblRowSettings.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMNewDevice.class);
					inte.putExtra("skip", true);
					startActivity(inte);
				}
				
			});
			logout = (TableRow) findViewById(R.id.tblRowLogout);
			logout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Logging out clears the device list and finishes this screen, so it does not
					// stay under the login screen.
					Intent inte = new Intent(HMRoomDetails.this,HMLogin.class);
					inte.putExtra("skip", true);
					startActivity(inte);
					HMUtils.meshStats = null;
					finish();
					
				}
				
			});
			tblRowShare = (TableRow) findViewById(R.id.tblRowShare);
			tblRowShare.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMShareList.class);
					inte.putExtra("skip", true);
					startActivity(inte);
					
				}
				
			});
			holidays = (TableRow) findViewById(R.id.tblRowHolidays);
			holidays.setVisibility(View.VISIBLE);
			holidays.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
					startActivity(inte);
					
				}
				
			});
			tblRowSwitchLocation = (TableRow) findViewById(R.id.tblRowSwitchLocations);
			tblRowSwitchLocation.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Clears the cached location list before opening the location picker, then
					// finishes this screen.
					HMStatics.locationsList = null;
					Intent inte = new Intent(HMRoomDetails.this,HMLocations.class);
					inte.putExtra("skip", true);
					startActivity(inte);
					finish();
					
				}
				
			});
			
			// Slide-in menu; it starts hidden and btnMenu or the back button animate it in and
			// out.
			settings = (ScrollView) findViewById(R.id.menuList);
			
			
			animationSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.lefttoright);
		    animationSlideOut = AnimationUtils.loadAnimation(this, R.anim.righttoleft);
		    btnMenu = (Button) findViewById(R.id.btnMenu);
		    btnMenu.setVisibility(View.VISIBLE);
		    handle2 = new Handler();
		    // The first status poll runs 5 s after creation. onResume removes this post and posts
		    // the poll again on this same Handler, so one poll runs.
		    handle2.postDelayed(refreshStats, 5000);
		    
			// Toggles the menu with the left-to-right animation on open and right-to-left on
			// close, keeping menuVisible in step.
			btnMenu.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!menuVisible){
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
        
        
        // Only a type 3 record shows the functions button, which opens the room settings screen;
        // any other type, or no record, hides it.
        if(HMStatics.roomDetails != null){
	        if(HMStatics.roomDetails.getType() == 3){
	        	findViewById(R.id.btnFunctions).setVisibility(View.VISIBLE);
	        	findViewById(R.id.btnFunctions).setOnClickListener(new OnClickListener(){
	
					@Override
					public void onClick(View v) {
						Intent inte = new Intent(HMRoomDetails.this,HMRoomSettings.class);
						startActivity(inte);
						
					}
	        		
	        	});
	        }else{
	        	findViewById(R.id.btnFunctions).setVisibility(View.GONE);
	        }
        }else{
        	findViewById(R.id.btnFunctions).setVisibility(View.GONE);
        }
        
        // Registers this activity for update callbacks on the record and reads the current set
        // temperature, rounded. For example, "21.4" becomes 21. Exceptions are swallowed as above.
        try{
        	if(HMStatics.roomDetails.getType() != 5){
        		HMStatics.roomDetails.setUpdateCallback(this);
        		settemp = Math.round(Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
        	}else{
        		HMStatics.roomDetails.setUpdateCallback(this);
        		int set = Math.round(Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
        		set = set + 1;
        	}
        }catch(Exception e){
        	
        }
        // Without a record there is nothing to show, so the activity closes.
        if(HMStatics.roomDetails == null){
        	
        	finish();
        }else{
        	// Schedules are requested up front unless the location is non-programmable (PROGFORMAT
        	// 3, as HMUtils.formats numbers them). The reply arrives through event(String).
        	if(HMStatics.stateDCB.PROGFORMAT != 3){
        		HMStatics.roomDetails.getTimerTimes(HMRoomDetails.this);
        	}
        	
        	// setupView assigns btnSetTemp and btnHeating, so it must run before they are
        	// selected.
        	setupView();
        	btnSetTemp.setSelected(true);
        	btnHeating.setSelected(true);
        }
		
	}
	

	
	/**
	 * Stops both refresh loops and sets paused, so a status worker already running skips its work
	 * and event() stops redrawing.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		hd.removeCallbacks(refresh);
		if(handle2 != null && refreshStats != null){
			handle2.removeCallbacks(refreshStats);
		}
		paused = true;
	}
	
	/**
	 * Removes any pending poll before posting a new one, so one refreshStats chain runs even after
	 * repeated resumes. The first redraw check follows 2 s later.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if(handle2 == null){
			handle2 = new Handler();
		}
		handle2.removeCallbacks(refreshStats);
	    handle2.postDelayed(refreshStats, 5000);
		if(hd == null){
			hd = new Handler();
		}
		hd.postDelayed(refresh, 2000);
		paused = false;
	}
	/**
	 * Stops the redraw loop and clears the shared record. Pending writes still reach their room
	 * because each one holds its own reference to the record.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(hd != null){
			if(refresh != null){
				hd.removeCallbacks(refresh);
			}
		}
		HMStatics.roomDetails = null;
		paused = true;
	}
	
	
	/**
	 * Reads the shared record and redraws the whole screen: rows by type, labels, the temperature
	 * list and every listener. It runs from onCreate, from refresh and from event(), and each call
	 * replaces the listeners set by the previous one. It ends by calling handleVisibleLogic then
	 * handleCheckLogic, and by capturing WRITE_COUNT into writeCount.
	 */
	void setupView(){
		if(HMStatics.roomDetails != null){
			awayCode = HMStatics.roomDetails.AWAY;
		}
		list = (ListView)findViewById(R.id.tempValues);
		list.setCacheColorHint(Color.TRANSPARENT);
		tblRowTimes = (TableRow)findViewById(R.id.tblRowTimes);
		tblRowTempHold = (TableRow)findViewById(R.id.tblRowTempHoldRoom);
		tblRowHistory = (TableRow)findViewById(R.id.tblRowHistory);
		tblRowHoliday = (TableRow)findViewById(R.id.tblRowHoliday);
		tblRowHotWater = (TableRow)findViewById(R.id.tblRowWater);
		tblRowHWBoost = (TableRow)findViewById(R.id.tblRowHWBoost);
		tblRowSummer = (TableRow)findViewById(R.id.tblRowSummerRoom);
		away = (ToggleButton)findViewById(R.id.tglBtnAway);
		roomTemp = (TextView)findViewById(R.id.txtTemp);
		locked = (ToggleButton)findViewById(R.id.tglBtnLock);
		summer = (ToggleButton)findViewById(R.id.tglSummer);
		
		// History row starts hidden for every type.
		tblRowHistory.setVisibility(View.GONE);
		
		btnSetTemp = (Button) findViewById(R.id.btnSetTemp);
		btnTempHold = (Button) findViewById(R.id.btnTempHold);
		btnWater = (Button) findViewById(R.id.btnWater);
		btnHeating = (Button) findViewById(R.id.btnHeating);
		btnTempPlus = (ImageView) findViewById(R.id.imgPlusTemp);
		btnTempMinus = (ImageView) findViewById(R.id.imgMinusTemp);
		btnTimePlus = (ImageView) findViewById(R.id.imgPlusTime);
		btnTimeMinus = (ImageView) findViewById(R.id.imgMinusTime);
		// Set-temperature mode hides the hold-time controls and flips the tab selection.
		btnSetTemp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				findViewById(R.id.imgPlusTime).setVisibility(View.GONE);
				findViewById(R.id.imgMinusTime).setVisibility(View.GONE);
				findViewById(R.id.txtHours).setVisibility(View.GONE);
				findViewById(R.id.txtFor).setVisibility(View.GONE);
				

				btnTempHold.setSelected(false);
				btnSetTemp.setSelected(true);
				
			}
			
		});
		
		
		// Raises the set temperature by one if it stays within range. The new value is shown at
		// once, and the write is debounced. For example, with tempValue 0, no frost icon and no
		// holiday, 21 shows as 22 and setTemp("22") is sent 1 s after the last tap. The runnable
		// reads settemp when it runs, so it sends the final value.
		btnTempPlus.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isTM){
						if(HMStatics.tempValue == 0){
							// Upper limits when tempValue is 0: below 35 without the frost icon,
							// below 17 with it. During a holiday the value must also be below 17.
							// The frost icon's visibility comes from handleVisibleLogic and the
							// away listener.
							if(((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp < 35) || (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp < 17))
									&& (!HMStatics.roomDetails.HOLIDAY || (HMStatics.roomDetails.HOLIDAY && settemp < 17))){
								settemp = settemp + 1;
								((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
								// Marks a recent edit, so setupView keeps settemp and the list for
								// the next 5 to 6 s instead of overwriting them from the poll.
								lastScrolled = System.currentTimeMillis();
								if(hand != null){
									if(r != null){
										hand.removeCallbacks(r);
									}
								}
								// Each tap replaces the pending write, so a burst of taps sends
								// one setTemp 1 s after the last tap, to the room it was tapped
								// in, even once onDestroy has cleared the shared one.
								final HMMeshInfo details = HMStatics.roomDetails;
								r =new Runnable(){

									@Override
									public void run() {
										details.setTemp(String.valueOf(settemp), HMRoomDetails.this);
										
									}
									
								};
								hand.postDelayed(r,1000);
							}
						}else{
							// For any other tempValue the upper limits are below 95 without the
							// frost icon and below 80 with it or during a holiday.
							if(((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp < 95) || (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp < 80))
									&& (!HMStatics.roomDetails.HOLIDAY || (HMStatics.roomDetails.HOLIDAY && settemp < 80))){
								settemp = settemp + 1;
								((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
								lastScrolled = System.currentTimeMillis();
								if(hand != null){
									if(r != null){
										hand.removeCallbacks(r);
									}
								}
								final HMMeshInfo details = HMStatics.roomDetails;
								r =new Runnable(){

									@Override
									public void run() {
										details.setTemp(String.valueOf(settemp), HMRoomDetails.this);
										
									}
									
								};
								hand.postDelayed(r,1000);
							}
						}
				}
			}
			
		});
		
		
		// Lowers the set temperature by one within range, with the same display update and 1 s
		// debounced setTemp as the plus button.
		btnTempMinus.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isTM){
						if(HMStatics.tempValue == 0){
							// Lower limits when tempValue is 0: above 5 without the frost icon,
							// above 7 with it. During a holiday the value must also be above 7.
							if(((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp > 5) || (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp > 7))
									&& (!HMStatics.roomDetails.HOLIDAY || (HMStatics.roomDetails.HOLIDAY && settemp > 7))){
								settemp = settemp - 1;
								((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
								lastScrolled = System.currentTimeMillis();
								if(hand != null){
									if(r != null){
										hand.removeCallbacks(r);
									}
								}
								final HMMeshInfo details = HMStatics.roomDetails;
								r =new Runnable(){

									@Override
									public void run() {
										details.setTemp(String.valueOf(settemp), HMRoomDetails.this);
										
									}
									
								};
								hand.postDelayed(r,1000);
							}
						}else{
							// For any other tempValue the lower limits are above 41 without the
							// frost icon and above 46 with it. During a holiday the value must
							// also be above 40.
							if(((findViewById(R.id.imgFrost).getVisibility() == View.GONE && settemp > 41) || (findViewById(R.id.imgFrost).getVisibility() == View.VISIBLE && settemp > 46))
									&& (!HMStatics.roomDetails.HOLIDAY || (HMStatics.roomDetails.HOLIDAY && settemp > 40))){
								settemp = settemp - 1;
								((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
								lastScrolled = System.currentTimeMillis();
								if(hand != null){
									if(r != null){
										hand.removeCallbacks(r);
									}
								}
								final HMMeshInfo details = HMStatics.roomDetails;
								r =new Runnable(){

									@Override
									public void run() {
										details.setTemp(String.valueOf(settemp), HMRoomDetails.this);
										
									}
									
								};
								hand.postDelayed(r,1000);
							}
						}
				}
				
			}
			
		});
		
		
		
		// Hold mode shows the hour controls, reads the record's HOLD_TIME, and binds the hour
		// buttons afresh on each press.
		btnTempHold.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				btnSetTemp.setSelected(false);
				btnTempHold.setSelected(true);
				findViewById(R.id.imgPlusTime).setVisibility(View.VISIBLE);
				findViewById(R.id.imgMinusTime).setVisibility(View.VISIBLE);
				findViewById(R.id.txtHours).setVisibility(View.VISIBLE);
				findViewById(R.id.txtFor).setVisibility(View.VISIBLE);
				
				// hold time arrives as "hh:mm", shown in half-hour steps
				time = (Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0].trim()) * 60) + Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
				time = time / 60f;
				// Rounding to the nearest half hour: "1:45" gives 105 minutes, then 1.75 h, then
				// 3.5 doubled, which rounds to 4, so 2.0 hr is shown.
				time = ((float)Math.round(time * 2f) / 2);
				((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
				
				btnTimePlus.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Adds half an hour while below 99.5 and debounces the hold write by 3 s.
						if(time < 99.5f){
							time = time + 0.5f;
							((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
							if(hand != null){
								if(rHold != null){
									hand.removeCallbacks(rHold);
								}
							}
							
							// Redraws are paused so a refresh does not reset the hour readout
							// while the hold write is pending. refresh turns them back on once
							// allowRedrawCount reaches 0 after a newer write count arrives.
							HMStatics.roomDetails.allowRedraw = false;
							
							
							rHold = new runner();
							// The runner takes minutes as text: 2.5 h is sent as "150". It also
							// copies the set temperature, the context and the current record at
							// tap time.
							rHold.time = String.valueOf(Math.round(time * 60));
							rHold.setTempLocal = String.valueOf(settemp);
							rHold.con = getApplicationContext();
							rHold.details = HMStatics.roomDetails;
							HMStatics.roomDetails.allowRedraw = false;
							hand.postDelayed(rHold, 3000);
						}
						
					}
					
				});
				btnTimeMinus.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
							// Takes half an hour off while above 0, with the same 3 s debounce and
							// paused redraws.
							if(time > 0){
								time = time - 0.5f;
								((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
								if(hand != null){
									if(rHold != null){
										hand.removeCallbacks(rHold);
									}
								}
								
								HMStatics.roomDetails.allowRedraw = false;
								
								
								
								rHold = new runner();
								rHold.con = getApplicationContext();
								rHold.setTempLocal = String.valueOf(settemp);
								rHold.time = String.valueOf(Math.round(time * 60));
								rHold.details = HMStatics.roomDetails;
								HMStatics.roomDetails.allowRedraw = false;
								hand.postDelayed(rHold, 3000);
							}
						
						
					}
					
				});
				
			}
			
		});
		
		
		
		// Heating tab shows the heating schedule table through timeCont, the controller
		// setupSetTimes built, and hides the hot water table.
		btnHeating.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				findViewById(R.id.tblTimes).setVisibility(View.VISIBLE);
				findViewById(R.id.tblHotWater).setVisibility(View.GONE);
				timeCont.setupButtons();
				btnHeating.setSelected(true);
				btnWater.setSelected(false);
				
				
			}
			
		});
		
		
		// Water tab swaps the tables and builds the hot water controller if setupSetTimes has not
		// already made one.
		btnWater.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				findViewById(R.id.tblTimes).setVisibility(View.GONE);
				findViewById(R.id.tblHotWater).setVisibility(View.VISIBLE);
				if(controller == null){
					controller = new HMSetHotWaterController(HMRoomDetails.this,HMRoomDetails.this);
				}
				controller.setupButtons();
				btnHeating.setSelected(false);
				btnWater.setSelected(true);
				
				
			}
			
		});
		
		
		// Types 0 and 1 hide every schedule, hold, holiday, summer and hot water row.
		if(HMStatics.roomDetails.getType() == 0 || HMStatics.roomDetails.getType() == 1){
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHistory.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
			tblRowTempHold.setVisibility(View.GONE);
			tblRowHoliday.setVisibility(View.GONE);
		}
		// Type 2 keeps times, hold and holiday, and hides history, hot water and summer.
		if(HMStatics.roomDetails.getType() == 2){
			tblRowHistory.setVisibility(View.GONE);
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			tblRowSummer.setVisibility(View.GONE);
		}
		if(HMStatics.roomDetails.getType() == 3){
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			// Types 3 and 4 hide summer or history rows when connectionType is 2.
			if(HMStatics.connectionType == 2){
				tblRowSummer.setVisibility(View.GONE);	
			}
			
		}
		if(HMStatics.roomDetails.getType() == 4){
			// For type 4, summer is hidden during holiday or away; otherwise it is shown on
			// connectionType 2.
			if(HMStatics.roomDetails.HOLIDAY || HMStatics.roomDetails.AWAY || awayCode){
				tblRowSummer.setVisibility(View.GONE);
			}else{
				if(HMStatics.connectionType == 2){
					tblRowSummer.setVisibility(View.VISIBLE);
				}
			}
			if(HMStatics.connectionType == 2){
				tblRowHistory.setVisibility(View.GONE);	
			}
		}
		
		if(HMStatics.roomDetails.getType() != 5){
			isTM = false;
		}else{
			isTM = true;
			((TextView) findViewById(R.id.txtSetTime)).setText("Switching Times");
		}
		if(HMStatics.roomDetails.FLOOR_LIMIT){
			((ImageView) findViewById(R.id.imFloor)).setVisibility(View.VISIBLE);
		}else{
			((ImageView) findViewById(R.id.imFloor)).setVisibility(View.GONE);
		}
		// On any connection other than 2, the header image gives way to the trimmed device name.
		if(HMStatics.connectionType != 2){
			((ImageView) findViewById(R.id.txtHeaderTitle)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtRoomName)).setText(HMStatics.roomDetails.device.trim());
			((TextView) findViewById(R.id.txtRoomName)).setVisibility(View.VISIBLE);
		}
		// Timer layout: hides temperature and schedule rows and uses the boost timer row, which
		// stays visible except in "24HOURSFIXED" mode.
		if(isTM){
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
			((TextView) findViewById(R.id.txtDayThree)).setText("Switching Times");
			tblRowHotWater.setBackgroundResource(R.drawable.table_top_row);
			if(HMStatics.roomDetails.PROGRAM_MODE.equals("24HOURSFIXED")){
				// In "24HOURSFIXED" mode the label shows the remaining hold time, "24 hour\n Mode"
				// when HOLD_TIME is "0:00", or "AWAY" when the record is away. For example, "2:05"
				// is shown as "2:05\n Remaining".
				int hours =  Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]);
				int minutes = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1]);
				int width = list.getWidth();
				findViewById(R.id.tblRowTimer).setVisibility(View.VISIBLE);
				if(!HMStatics.roomDetails.AWAY){
					if(minutes == 0 && hours == 0){
						((TextView) findViewById(R.id.txtStaticSet)).setText("24 hour\n Mode");
					}else{
						if(String.valueOf(minutes).length() <= 1){
							minutes = Integer.valueOf("0" + String.valueOf(minutes));
						}
						String minutesString;
						// Pads single-digit minutes, so 5 becomes "05".
						if(String.valueOf(minutes).length() > 1){
							minutesString = String.valueOf(minutes);
						}else{
							minutesString = "0" + String.valueOf(minutes);
						}
						((TextView) findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) +":" + minutesString +"\n Remaining");
					}
				}else{
					((TextView) findViewById(R.id.txtStaticSet)).setText("AWAY");
					away.setChecked(true);
				}
				
			}else{
				// Other program modes label the timer with their mode name; a mode other than
				// these two leaves the label unchanged.
				if(HMStatics.roomDetails.PROGRAM_MODE.equals("5DAY 2DAY")){
					((TextView) findViewById(R.id.txtStaticSet)).setText("5/2 day\n Mode");
					((TextView) findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
				}else if(HMStatics.roomDetails.PROGRAM_MODE.equals("7DAY")){
					((TextView) findViewById(R.id.txtStaticSet)).setText("7 Day\n Mode");
					((TextView) findViewById(R.id.txtStaticSet)).setVisibility(View.VISIBLE);
				}
				
			}
			// Any non-zero hold time overrides the mode label with the time remaining, unless the
			// record is away or in standby.
			int hours =  Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]);
			int minutes = Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
			if((hours > 0 || minutes > 0) && !HMStatics.roomDetails.AWAY && !HMStatics.roomDetails.STANDBY){
				
				if(String.valueOf(minutes).length() <= 1){
					minutes = Integer.valueOf("0" + String.valueOf(minutes));
				}
				String minutesString;
				if(String.valueOf(minutes).length() > 1){
					minutesString = String.valueOf(minutes);
				}else{
					minutesString = "0" + String.valueOf(minutes);
				}
				((TextView) findViewById(R.id.txtStaticSet)).setText(String.valueOf(hours) +":" + minutesString +"\n Remaining");
				
			}
			
			
			
			
			// The timer row opens the boost screen.
			findViewById(R.id.tblRowTimer).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMBoostSet.class);
					startActivity(inte);
					
				}
				
			});
			// Timer devices have no temperature list. Their label is restyled as bold white text
			// on the right.
			list.setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtStaticSet)).setTextColor(Color.WHITE);
			((TextView) findViewById(R.id.txtStaticSet)).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			((TextView) findViewById(R.id.txtStaticSet)).setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			((TextView) findViewById(R.id.txtStaticSet)).setPadding(0, 0, 40, 0);
			// Timer devices take the rounded set temperature plus one: "20.0" becomes 21.
			settemp = Math.round(Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
			settemp = settemp +1;
			if(HMStatics.roomDetails.AWAY){
				away.setEnabled(false);
			}
		}else{
			// The poll updates settemp only when no edit happened in the last 5 s, so a debounced
			// write still pending keeps the user's value.
			if(System.currentTimeMillis() - lastScrolled > 5000){
				if(HMStatics.roomDetails.getRunMode() == 1){
					settemp = Math.round(Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
				}else{
					settemp = Math.round(Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE));
				}
			}
			
			// An active temp hold shows the hold temperature and the time left. For example,
			// "1:30" is shown as "Held for\n1h 30m". A hold of 0:00 clears the label.
			if(HMStatics.roomDetails.TEMP_HOLD){
				
				String[] hold = HMStatics.roomDetails.HOLD_TIME.split(":");
				int hours = Integer.valueOf(hold[0].trim());
				int minutes = Integer.valueOf(hold[1].trim());
				if((hours + minutes) > 0){
					String minutesString;
					if(String.valueOf(minutes).length() > 1){
						minutesString = String.valueOf(minutes);
					}else{
						minutesString = "0" + String.valueOf(minutes);
					}
					settemp = Math.round(Float.valueOf(HMStatics.roomDetails.HOLD_TEMPERATURE));
					((TextView) findViewById(R.id.txtStaticSet)).setText("Held for\n" + String.valueOf(hours) + "h " + minutesString + "m");
				}else{
					((TextView) findViewById(R.id.txtStaticSet)).setText("");
				}
				
			}else{
				((TextView) findViewById(R.id.txtStaticSet)).setText("");
			}

		}
		
		// Type 0 hides the schedule row again after the per-type rules above.
		if(HMStatics.roomDetails.getType() == 0 ){
			tblRowTimes.setVisibility(View.GONE);
		}
		// Checking the lock opens PIN entry with request code 10; the lock command is sent from
		// onActivityResult. Unchecking sends setKeyLock("0") at once.
		locked.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!ignoreCheck){
					if(locked.isChecked()){
						Intent inte = new Intent(HMRoomDetails.this,HMPinInsert.class);
						inte.putExtra("SKIP", true);
						startActivityForResult(inte,10);
					}else{
						HMStatics.roomDetails.setKeyLock("0",HMRoomDetails.this);
					}
					lastLocked = System.currentTimeMillis();
				}
				
			}
			
		});
		// Lock icon follows the record's LOCK in both layouts.
		if(!isTM){
			if(HMStatics.roomDetails.LOCK){
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
		}else{
			if(HMStatics.roomDetails.LOCK){
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
		}
		
		// Away toggle. The record's AWAY is written before any command, so the next redraw agrees
		// with the toggle. Checking on a thermostat sends setRunMode("1") and shows the frost
		// icon, which also switches the plus/minus limits. On a timer, checking sends
		// setAwayMode("1"). Unchecking sends setAwayMode("0") in both layouts.
		away.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(!ignoreCheck){
					HMStatics.roomDetails.AWAY = isChecked;
					
						if(isChecked){
							awayCode = true;
							
							if(!isTM){
								HMStatics.roomDetails.setRunMode("1", HMRoomDetails.this);
								
								HMStatics.roomDetails.AWAY = true;
								lastLocked = System.currentTimeMillis();
								((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
								((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
							}else{
								HMStatics.roomDetails.setAwayMode("1", HMRoomDetails.this);
								HMStatics.roomDetails.AWAY = true;
								lastLocked = System.currentTimeMillis();
								((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
							}
							
						}else{
							awayCode = false;
							if(!isTM){
								HMStatics.roomDetails.setAwayMode("0", HMRoomDetails.this);
								HMStatics.roomDetails.AWAY = false;
								lastLocked = System.currentTimeMillis();
								((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
							}else{
								HMStatics.roomDetails.setAwayMode("0", HMRoomDetails.this);
								HMStatics.roomDetails.AWAY = false;
								lastLocked = System.currentTimeMillis();
								((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
								
							}
							
						}
				}
			}
			
		});
		// A current temperature of "255.255" is shown as ERROR, and the set temperature label is
		// then left unchanged.
		if(!isTM){
			if(!HMStatics.roomDetails.CURRENT_TEMPERATURE.equalsIgnoreCase("255.255")){
				roomTemp.setText(HMStatics.roomDetails.CURRENT_TEMPERATURE + HMStatics.tempformat);
				((TextView) findViewById(R.id.txtSetTemp)).setText(String.valueOf(settemp) + HMStatics.tempformat);
			}else{
				roomTemp.setText("ERROR");
			}
		}else{
			// Timer devices show the timer state instead of a temperature; away overrides on and
			// off.
			findViewById(R.id.timeBoostText).setVisibility(View.VISIBLE);
			
			
			if(HMStatics.roomDetails.TIMER){
				roomTemp.setText("Timer : ON");
			}else{
				roomTemp.setText("Timer : OFF");
			}
			if(HMStatics.roomDetails.AWAY){
				roomTemp.setText("Timer : AWAY");
			}
		}
		
		// Builds the full list: 5 to 35 when tempValue is 0, otherwise 41 to 95. The row matching
		// settemp is selected: 21 sits at position 16. A settemp outside the range leaves position
		// 0.
		temps = new int[32];
		int count  = 0;
		int selected = 0;
		if(!isTM){
			if(HMStatics.tempValue == 0){
				for(int i = 5; i<36; i++){
					temps[count] = i;
					if(temps[count] == settemp){
						selected = count;
					}
					count++;
				}
			}else{
				temps = new int[56];
				for(int i = 41; i<96; i++){
					temps[count] = i;
					if(temps[count] == settemp){
						selected = count;
					}
					count++;
				}
			}
		}
		// leave the list alone while the user is scrolling or has just scrolled
		if(!scrolling && System.currentTimeMillis() - lastScrolled > 6000){
			// The adapter, selection and scroll listener are rebuilt only when no scroll is in
			// progress and no edit happened in the last 6 s.
			selectedIndex = selected;
			list.setAdapter(new HMTempOptions(this,temps));
			list.setItemsCanFocus(false);
			list.setSelection(selected);
			list.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch(scrollState){
					// When the list stops, it snaps to a whole row and posts setTemp for that
					// row's temperature 3 s later. Thermostats only.
					case SCROLL_STATE_IDLE:
						if(scrolling){
							// snap to the row that is mostly visible
							LinearLayout item = (LinearLayout) view.getChildAt(0);
							// The first child's top is zero or negative once it is partly scrolled
							// off. For example, with a 60 px row at top -40 and bottom 20, 40 >=
							// 20, so the next row is selected.
							int top = Math.abs(item.getTop());
							int bottom = Math.abs(item.getBottom());
							if(top >= bottom){
								((ListView) view).setSelectionFromTop(view.getFirstVisiblePosition() + 1, 0);
								selectedIndex = view.getFirstVisiblePosition() + 1;
							}else{
								((ListView) view).setSelectionFromTop(view.getFirstVisiblePosition(), 0);
								selectedIndex = view.getFirstVisiblePosition();
							}
						}
						if(!isTM){
							Log.v("Temp change called", "TEMP CHANGE CALLED");
							final HMMeshInfo details = HMStatics.roomDetails;
							r = new Runnable(){

								@Override
								public void run() {
									details.setTemp(String.valueOf(temps[selectedIndex]), HMRoomDetails.this);
								}
								
							};
							hand.postDelayed(r, 3000);
							lastScrolled = System.currentTimeMillis();
						}
						scrolling = false;
						break;
					// A new touch or fling cancels the write still waiting from the last stop.
					case SCROLL_STATE_TOUCH_SCROLL:
					case SCROLL_STATE_FLING:
						scrolling = true;
						if(hand != null){
							hand.removeCallbacks(r);
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
				
			});
		}
		// Enlarges and bolds the selected row at 24 and returns the previously selected one to 22
		// normal.
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView txt = (TextView) view.findViewById(R.id.txtTemp);
				txt.setTextSize(24);
				txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				if(previous != null){
					previous.setTextSize(22);
					previous.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				}
				previous = txt;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		// Opens the schedule editor if comfort times are loaded. Otherwise it requests them and
		// sets heatingSelected, so event(String) opens the editor when the reply comes.
		tblRowTimes.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(HMStatics.roomDetails.timesArrayNew != null){
					Intent inte = new Intent(HMRoomDetails.this,HMSetTimes_copy.class);
					startActivity(inte);
				}else{
					HMStatics.roomDetails.getTimerTimes(HMRoomDetails.this);
					if(!isTM){
						Toast.makeText(HMRoomDetails.this, "Loading Comfort Levels", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(HMRoomDetails.this, "Loading Comfort Levels", Toast.LENGTH_LONG).show();
					}
					heatingSelected = true;
				}
				
				
			}
			
		});
		
		// The plus/minus screen returns the chosen temperature as its result code, handled under
		// request code 0 in onActivityResult.
		tblRowTempHold.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent inte = new Intent(HMRoomDetails.this,HMPlusMinus.class);
					inte.putExtra("type", 0);
					startActivityForResult(inte,0);
			}
			
		});
		
		// Timer devices may start a holiday only when neither away flag is set. Thermostats may
		// also open it while a holiday is already running, because the test reads as (not AWAY and
		// not awayCode) or HOLIDAY.
		tblRowHoliday.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isTM){
					if(!HMStatics.roomDetails.AWAY && !awayCode){
						Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
						startActivityForResult(inte,1);
					}else{
						Toast.makeText(HMRoomDetails.this, "To set a holiday, please cancel Away Mode", Toast.LENGTH_LONG).show();
					}
				}else{
					if(!HMStatics.roomDetails.AWAY && !awayCode || HMStatics.roomDetails.HOLIDAY){
						Intent inte = new Intent(HMRoomDetails.this,HMHolidayName.class);
						startActivityForResult(inte,1);
					}else{
						Toast.makeText(HMRoomDetails.this, "To set a holiday, please cancel Away Mode", Toast.LENGTH_LONG).show();
					}
				}
			}
			
		});
		
		// Opens the history screen if history is cached. Otherwise it requests history and sets
		// historySelected for event(String).
		tblRowHistory.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(HMStatics.roomDetails.mondayHistory != null){
					Intent inte = new Intent(HMRoomDetails.this,HMSelectHistoryDay.class);
					startActivity(inte);
				}else{
					Toast.makeText(HMRoomDetails.this, "Loading History", Toast.LENGTH_LONG).show();
					HMStatics.roomDetails.getHistory(HMRoomDetails.this);
					historySelected = true;
				}
				
			}
			
		});
		
		// Opens hot water times if loaded; otherwise it requests the schedules and opens hot water
		// on the reply.
		tblRowHotWater.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					if(HMStatics.roomDetails.hotWaterArray != null){
						Intent inte = new Intent(HMRoomDetails.this,HMHotWater.class);
						startActivity(inte);
					}else{
						HMStatics.roomDetails.getTimerTimes(HMRoomDetails.this);
						if(!isTM){
							Toast.makeText(HMRoomDetails.this, "Loading Hot water", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(HMRoomDetails.this, "Loading Switching Times", Toast.LENGTH_LONG).show();
						}
						hotwaterSelected = true;
					}
			}
			
		});
		
		// Boost sends setWaterBoost "1" or "0" for every type except 5, which sends nothing.
		boost = (ToggleButton) findViewById(R.id.tglBtnBoost);
		boost.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!ignoreCheck) {
					if(HMStatics.roomDetails.getType() != 5){
						if (isChecked) {
							HMStatics.roomDetails.setWaterBoost("1");
						} else {
							HMStatics.roomDetails.setWaterBoost("0");
						}
					}
					lastLocked = System.currentTimeMillis();
				}
				
			}
			
		});
		
		summer = (ToggleButton) findViewById(R.id.tglSummer);
		
		
		// Summer sends setRunMode("1") when checked and "0" when unchecked, whatever the type.
		summer.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!ignoreCheck) {
					
					if(HMStatics.roomDetails.getType() != 5){
						if (isChecked) {
							HMStatics.roomDetails.setRunMode("1", HMRoomDetails.this);
						} else {
							
							
							HMStatics.roomDetails.setRunMode("0", HMRoomDetails.this);
						}
						
					}else{
						if (isChecked) {
							HMStatics.roomDetails.setRunMode("1", HMRoomDetails.this);
							
						} else {
							HMStatics.roomDetails.setRunMode("0", HMRoomDetails.this);
						}
					}
					lastLocked = System.currentTimeMillis();
				}
			}
				
		});
		
		
		// This order matters: handleVisibleLogic sets ignoreCheck and leaves it set, and only the
		// end of handleCheckLogic clears it.
		handleVisibleLogic();
		handleCheckLogic();
		

		// Non-programmable records drop all schedule rows and labels.
		if(HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE")){
			tblRowHotWater.setVisibility(View.GONE);
			tblRowTimes.setVisibility(View.GONE);
			tblRowTempHold.setBackgroundResource(R.drawable.table_top_row);
			findViewById(R.id.txtLoading).setVisibility(View.GONE);
			findViewById(R.id.txtSetTime).setVisibility(View.GONE);
			findViewById(R.id.linWakeLeave).setVisibility(View.GONE);
		}
		// Captures the write count refresh compares against. Until the polled count rises above
		// it, refresh redraws only through allowRedraw.
		writeCount = HMStatics.roomDetails.WRITE_COUNT;
		Log.v("Write count", String.valueOf(writeCount));
		// With floor-only sensing the top label reads "Floor Temp".
		if(HMStatics.roomDetails.SENSOR_SELECTION.equals("FLOOR_SENSOR_ONLY")){
			((TextView) findViewById(R.id.txtStaticTop)).setText("Floor Temp");
		}
	}
	
	/**
	 * Sets the flame, holiday, frost and lock icons from the record and narrows the list during
	 * holiday or away. In timer layout it shows the hour controls and binds them. It leaves
	 * ignoreCheck set, so handleCheckLogic must follow it.
	 */
	public void handleVisibleLogic(){
		ignoreCheck = true;
		
		if(!isTM){
			// The flame shows only when the current temperature is below the set one and the
			// record is heating or preheating. For example, "19.5" against "21" with HEATING shows
			// it. PREHEAT alone forces it on below.
			if (Float.valueOf(HMStatics.roomDetails.CURRENT_TEMPERATURE) < Float.valueOf(HMStatics.roomDetails.CURRENT_SET_TEMPERATURE)) {
				if (HMStatics.roomDetails.HEATING || HMStatics.roomDetails.PREHEAT) {
					((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
				}
			}else{
				((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
			}
			if (HMStatics.roomDetails.PREHEAT) {
				((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.VISIBLE);
			}
			

			// Evaluated as (HOLIDAY and type not 0) or AWAY. In either case the holiday icon shows
			// unless away, and the list narrows.
			if(HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.getType() != 0 || HMStatics.roomDetails.AWAY){
				if(!HMStatics.roomDetails.AWAY){
					((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.VISIBLE);
				}else{
					((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
				}
				// holiday and away only allow the frost range
				temps = new int[12];
				// Frost range: 7 to 17 when tempValue is 0, otherwise 45 to 62, with settemp's row
				// selected or position 0 if absent.
				int count  = 0;
				int selected = 0;
				if(HMStatics.tempValue == 0){
					for(int i = 7; i<18; i++){
						temps[count] = i;
						if(temps[count] == settemp){
							selected = count;
						}
						count++;
					}
				}else{
					temps = new int[19];
					for(int i = 45; i<63; i++){
						temps[count] = i;
						if(temps[count] == settemp){
							selected = count;
						}
						count++;
					}
				}
				list.setAdapter(new HMTempOptions(this,temps));
				list.setSelection(selected);
			}else{
				((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
				((TableRow) findViewById(R.id.tblRowAwayRoom)).setVisibility(View.VISIBLE);
			}
			// COOLING shows the frost icon, which also switches the plus/minus buttons to their
			// lower caps.
			if(HMStatics.roomDetails.COOLING){
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
			}
			
			if(HMStatics.roomDetails.LOCK){
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
		}else{
			// Timer layout hides the temperature controls and shows hours from HOLD_TIME, rounded
			// to half hours as in hold mode. The hour buttons post a runner 3 s after the last tap
			// with redraws paused.
			tblRowHWBoost.setVisibility(View.GONE);
			tblRowHotWater.setVisibility(View.GONE);
			findViewById(R.id.tblRowTimer).setVisibility(View.GONE);
			
			
			findViewById(R.id.layoutSetHold).setVisibility(View.GONE);
			findViewById(R.id.txtSetTemp).setVisibility(View.GONE);
			findViewById(R.id.imgMinusTemp).setVisibility(View.GONE);
			findViewById(R.id.imgPlusTemp).setVisibility(View.GONE);
			findViewById(R.id.txtHours).setVisibility(View.VISIBLE);
			findViewById(R.id.imgPlusTime).setVisibility(View.VISIBLE);
			findViewById(R.id.imgMinusTime).setVisibility(View.VISIBLE);
			time = (Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[0]) * 60) + Integer.valueOf(HMStatics.roomDetails.HOLD_TIME.split(":")[1].trim());
			time = time / 60f;
			time = ((float)Math.round(time * 2f) / 2);
			((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
			
			btnTimePlus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(time < 99.5f){
						time = time + 0.5f;
						((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
						if(hand != null){
							if(rHold != null){
								hand.removeCallbacks(rHold);
							}
						}
						
						
						rHold = new runner();
						rHold.con = getApplicationContext();
						rHold.setTempLocal = String.valueOf(settemp);
						rHold.time = String.valueOf(Math.round(time * 60));
						rHold.details = HMStatics.roomDetails;
						HMStatics.roomDetails.allowRedraw = false;
						hand.postDelayed(rHold, 3000);
					}
					
				}
				
			});
			btnTimeMinus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(time > 0){
						time = time - 0.5f;
						((TextView) findViewById(R.id.txtHours)).setText(String.format("%.1f", time) + " hr");
						if(hand != null){
							if(rHold != null){
								hand.removeCallbacks(rHold);
							}
						}
						
						
						rHold = new runner();
						rHold.con = getApplicationContext();
						rHold.setTempLocal = String.valueOf(settemp);
						rHold.time = String.valueOf(Math.round(time * 60));
						rHold.details = HMStatics.roomDetails;
						HMStatics.roomDetails.allowRedraw = false;
						hand.postDelayed(rHold, 3000);
					}
					
				}
				
			});
			
			
			
			((ImageView) findViewById(R.id.imgFlame)).setVisibility(View.GONE);
			// Holiday and lock icons follow the record; flame and frost stay hidden for timers.
			if(HMStatics.roomDetails.HOLIDAY){
				((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			}
			if(HMStatics.roomDetails.LOCK){
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) findViewById(R.id.imgLock)).setVisibility(View.GONE);
			}
			((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the lock, away, boost and summer toggles from the record while ignoreCheck blocks their
	 * listeners. It picks the frost or full temperature range and sets the away toggle and frost
	 * icon from AWAY and STANDBY. It clears ignoreCheck as its last step.
	 */
	public void handleCheckLogic(){
		ignoreCheck = true;
		if(!isTM){
			if(HMStatics.roomDetails.LOCK){
				
				locked.setChecked(true);
			}else{
				locked.setChecked(false);
			}
			// An away record disables the away toggle, unless it is also in holiday or standby. It
			// is re-enabled only when both away flags are off.
			if(HMStatics.roomDetails.AWAY|| awayCode){
				if(!HMStatics.roomDetails.HOLIDAY && !HMStatics.roomDetails.STANDBY){
					away.setEnabled(false);
				}
			}else{
				if(!HMStatics.roomDetails.AWAY && !awayCode){
					away.setEnabled(true);	
				}
				
			}

			// ENABLE_BOILER checks boost; the hot water icon shows only for types 4 and 5.
			if(HMStatics.roomDetails.ENABLE_BOILER){
				
				boost.setChecked(true);
				if(HMStatics.roomDetails.getType() == 4 || HMStatics.roomDetails.getType() == 5){
					findViewById(R.id.imgHotWater).setVisibility(View.VISIBLE);
				}
			}else{
				boost.setChecked(false);
				findViewById(R.id.imgHotWater).setVisibility(View.GONE);
			}
			
			// For type 4 outside away, summer mirrors run mode 1.
			if(HMStatics.roomDetails.getType() == 4 && HMStatics.roomDetails.getRunMode() == 1 && !HMStatics.roomDetails.AWAY && !awayCode){
				summer.setChecked(true);
			}else if(HMStatics.roomDetails.getType() == 4 && !HMStatics.roomDetails.AWAY && !awayCode){
				summer.setChecked(false);
			}
			
			if(HMStatics.roomDetails.getRunMode() == 1 && HMStatics.roomDetails.getType() == 4 && HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.AWAY){
				((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			}
			if(awayCode && HMStatics.roomDetails.getType() == 4 && !HMStatics.roomDetails.HOLIDAY){
				((ImageView) findViewById(R.id.imgHoliday)).setVisibility(View.GONE);
			}
			
			// The frost range is used when awayCode is set, or when run mode is 1 on types 0 to 4
			// without a holiday. For example, type 2 in run mode 1 gets 7 to 17.
			if (awayCode || ((HMStatics.roomDetails.getRunMode() == 1 && (HMStatics.roomDetails.getType() == 0 || HMStatics.roomDetails.getType() == 1 || HMStatics.roomDetails.getType() == 2 || HMStatics.roomDetails.getType() == 3 || HMStatics.roomDetails.getType() == 4)) && !HMStatics.roomDetails.HOLIDAY)) {
				temps = new int[12];
				int count  = 0;
				int selected = 0;
				if(!isTM){
					if(HMStatics.tempValue == 0){
						for(int i = 7; i<18; i++){
							temps[count] = i;
							if(temps[count] == settemp){
								selected = count;
							}
							count++;
						}
					}else{
						temps = new int[19];
						for(int i = 45; i<63; i++){
							temps[count] = i;
							if(temps[count] == settemp){
								selected = count;
							}
							count++;
						}
					}
					list.setAdapter(new HMTempOptions(this,temps));
					list.setSelection(selected);
				}
				
			} else {
				// A holiday's list holds handleVisibleLogic's frost range, so its temps stay as
				// they are.
				if(!awayCode && !(HMStatics.roomDetails.HOLIDAY && HMStatics.roomDetails.getType() != 0)){
					
					// Outside away and holiday, the away toggle and frost icon are cleared and
					// temps is rebuilt to the full range as in setupView.
					away.setChecked(false);
					((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
					temps = new int[32];
					int count  = 0;
					int selected = 0;
					if(!isTM){
						if(HMStatics.tempValue == 0){
							for(int i = 5; i<36; i++){
								temps[count] = i;
								if(temps[count] == settemp){
									selected = count;
								}
								count++;
							}
						}else{
							temps = new int[56];
							for(int i = 41; i<96; i++){
								temps[count] = i;
								if(temps[count] == settemp){
									selected = count;
								}
								count++;
							}
						}
					}
				}
				
			}
			// Standby checks the away toggle and disables it only if also away. Away alone
			// disables it. Either shows the frost icon, and neither leaves it unchecked with frost
			// hidden.
			if((HMStatics.roomDetails.AWAY || HMStatics.roomDetails.STANDBY)){
				if(HMStatics.roomDetails.STANDBY){
					away.setChecked(true);
					if(HMStatics.roomDetails.AWAY){
						away.setEnabled(false);
					}
				}else{
					away.setEnabled(false);
				}
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.VISIBLE);
			}else{
				
				away.setChecked(false);
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
			}
		}else{
			if(HMStatics.roomDetails.LOCK){
				
				locked.setChecked(true);
			}else{
				locked.setChecked(false);
			}
			if((HMStatics.roomDetails.AWAY || HMStatics.roomDetails.STANDBY)){
				if(HMStatics.roomDetails.STANDBY){
					away.setChecked(true);
					if(HMStatics.roomDetails.AWAY){
						away.setEnabled(false);
					}
				}else{
					away.setEnabled(false);
				}
				
			}else{
				
				away.setChecked(false);
				((ImageView) findViewById(R.id.imgFrost)).setVisibility(View.GONE);
			}
			
		}
		// Re-enables the toggle listeners for user taps.
		ignoreCheck = false;
		
	}
	/**
	 * Time of the last user edit. setupView keeps settemp for 5 s and the list for 6 s after it.
	 */
	long lastScrolled = 0;
	/**
	 * Time of the last toggle command sent.
	 */
	long lastLocked = 0;
	/**
	 * Created with the activity, so its delayed writes run on the main thread.
	 */
	Handler hand = new Handler();
	
	/**
	 * Handles replies to the record's requests. A reply containing "day:1" is a week of history;
	 * anything else is a schedule. It stores the data on the shared record, opens a screen the
	 * user asked for while it loaded, and redraws the schedule tables. Failures are logged or
	 * swallowed.
	 */
	@Override
	public void event(final String response) {
		try{
			if(response.contains("day:1")){
				JSONObject finalResult = new JSONObject(new JSONTokener(response));
				// Keys "day:7" down to "day:1" fill Monday through Sunday in that order, and
				// "today" fills todayHistory. Each day holds up to 96 entries. More would throw,
				// and the outer catch only logs it.
				JSONObject result = finalResult.getJSONObject("day:7");
				JSONArray array = result.getJSONArray(HMStatics.roomDetails.device);
				HMStatics.roomDetails.mondayHistory = new String[96];
				HMStatics.roomDetails.tuesdayHistory = new String[96];
				HMStatics.roomDetails.wednesdayHistory = new String[96];
				HMStatics.roomDetails.thursdayHistory = new String[96];
				HMStatics.roomDetails.fridayHistory = new String[96];
				HMStatics.roomDetails.saturdayHistory = new String[96];
				HMStatics.roomDetails.sundayHistory = new String[96];
				HMStatics.roomDetails.todayHistory = new String[96];
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.mondayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:6");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.tuesdayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:5");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.wednesdayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:4");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.thursdayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:3");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.fridayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:2");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.saturdayHistory[i] = array.getString(i);
				}
				result = finalResult.getJSONObject("day:1");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.sundayHistory[i] = array.getString(i);
				}
				
				result = finalResult.getJSONObject("today");
				array = result.getJSONArray(HMStatics.roomDetails.device);
				for(int i = 0; i<array.length(); i++){
					HMStatics.roomDetails.todayHistory[i] = array.getString(i);
				}
				
				// Opens history once if the user asked for it before it arrived.
				if(historySelected){
					historySelected = false;
					Intent inte = new Intent(HMRoomDetails.this,HMSelectHistoryDay.class);
					startActivity(inte);
				}
				
				
			}else{
				String result = "";
				try{
					// Non-thermostat records take a timer schedule. If the inner lookup fails,
					// result stays "" and Gson returns null for it, so clockArrayNew becomes null
					// and setupSetTimes treats the device as a heating schedule.
					if(!HMStatics.roomDetails.STAT_MODE.thermostat){
						try{
							result = new JSONObject(new JSONTokener(response)).getString(" ");
						}catch(Exception e){
							
						}
						Gson gson = new Gson();
						HMTimerRoot root = gson.fromJson(result, HMTimerRoot.class);
						HMStatics.roomDetails.clockArrayNew = new HMTimerRoot();
						HMStatics.roomDetails.clockArrayNew = root;
					}else{
						// Thermostats take comfort times, also copied onto the matching device in
						// meshStats so they survive refresh replacing the shared record.
						JSONObject finalResult = new JSONObject(new JSONTokener(response));
						Gson gson = new Gson();
						HMComfortTimes root = gson.fromJson(finalResult.getJSONObject(" ").toString(), HMComfortTimes.class);
						HMStatics.roomDetails.timesArrayNew = new HMComfortRoot();
						HMStatics.roomDetails.timesArrayNew.box = root;
						
						for(int i = 0; i<HMUtils.meshStats.devices.length; i++){
							
							if(HMStatics.roomDetails.device.equals(HMUtils.meshStats.devices[i].device)){
								HMUtils.meshStats.devices[i].timesArrayNew = new HMComfortRoot();
								HMUtils.meshStats.devices[i].timesArrayNew.box = root;
							}
						}
					}
					
						// The screen opens only if the user asked for it before the data arrived,
						// and once: the flag is cleared.
						if(heatingSelected){
							heatingSelected = false;
							Intent inte = new Intent(HMRoomDetails.this,HMSetTimes_copy.class);
							startActivity(inte);
						}
						if(hotwaterSelected){
							hotwaterSelected = false;
							Intent inte = new Intent(HMRoomDetails.this,HMHotWater.class);
							startActivity(inte);
						}
					
					// Redraws the schedule tables from whatever was stored above.
					setupSetTimes();
					
				}catch(Exception e){
					
				}
			}
		}catch(Exception e){
			Log.v("ERROR", e.toString());
		}
		
	}

	
	/**
	 * Back closes the menu first and finishes only when it is already closed.
	 */
	@Override
	public void onBackPressed() {
		if(menuVisible){
			settings.startAnimation(animationSlideOut);
			settings.setVisibility(View.GONE);
			menuVisible = false;
		}else{
			finish();
		}
		
	}
	
	/**
	 * Request 0 selects the list row whose temperature equals the returned result code. For
	 * example, 21 in the 5-to-35 list selects row 16, and a value not in temps changes nothing.
	 * Request 10 sends the lock state only when PIN entry returns 10.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == 0){
			lastScrolled = System.currentTimeMillis();
			int temp = resultCode;
			for(int i = 0; i<temps.length; i++){
				
				if(temp == temps[i]){
					selectedIndex = i;
					list.setSelection(i);
				}
			}
			
		}else if(requestCode == 10){
			if(resultCode == 10){
				lastLocked = System.currentTimeMillis();
				HMStatics.roomDetails.setKeyLock(locked.isChecked() ? "1" : "0", this);
			}
		}
	}
	/**
	 * Carries the status poll; created in onCreate or onResume.
	 */
	Handler handle2;
	/**
	 * Each run starts a worker thread for the status call, then reposts itself 5 s later on the
	 * main thread without waiting for the worker. A slow call can therefore overlap the next one.
	 */
	Runnable refreshStats = new Runnable(){
		
		public void run(){
			try{
				Thread th = new Thread(){

					public void run(){
						// A paused activity skips the call but keeps the 5 s chain alive.
						if(paused == false){
							// Detaches this activity from every device in the current list before
							// a new list replaces it.
							for(HMMeshInfo info : HMUtils.meshStats.devices){
								info.removeReceiver(HMRoomDetails.this);
							}
							try{
								// The status request carries the stored device id, token, key and
								// vendor id, with device type "2".
								HashMap<String,String> nameValuePairs = new HashMap<String,String>();
								nameValuePairs.put("device_id", HMStatics.device_id);
								nameValuePairs.put("token",HMStatics.token);
								nameValuePairs.put("devkey", HMStatics.holder);
								nameValuePairs.put("vendorid",HMStatics.vendorid);
								nameValuePairs.put("devicetypeid", "2");
								Log.v("DEVICEID",HMStatics.device_id);
								String line = HMPairingActivity.performPostCall("https://neohub.example/hm_device_status", nameValuePairs);
								// Normalises the reply before Gson parses it: single quotes become
								// double quotes, and every slash or backslash becomes a space. For
								// example, {'STATUS':-1} becomes {"STATUS":-1}.
								line = line.replace("/", " ");
								line = line.replace("'", "\"");
								line = line.replace("\\"," ");
								Gson gson = new Gson();
								HMStatus statusstat;
								try{
									Log.v("STATE",line);
									// A reply that does not parse falls back to a new HMStatus.
									statusstat = gson.fromJson(line, HMStatus.class);
								}catch(Exception e){
									statusstat = new HMStatus();
								}
								// STATUS -1 means a full device list, which replaces meshStats. A
								// single-thermostat screen switches to the room list once more
								// than one device is reported.
								if(statusstat.STATUS == -1){
									HMMeshThermostats stat = gson.fromJson(line, HMMeshThermostats.class);
									HMUtils.meshStats = stat;
									if(HMUtils.meshStats.devices.length > 1 && getIntent().getExtras().containsKey("singlestat") && paused == false){
										Intent inte = new Intent(HMRoomDetails.this,HeatMiserActivity.class);
										startActivity(inte);
										finish();
									}
								}else if(statusstat.STATUS == 401){
									// session expired, log in again
									HMUtils.LoginTask send = new HMUtils.LoginTask();
									send.loc = HMRoomDetails.this;
									send.password = HMStatics.password;
									send.username = HMStatics.username;
									send.execute(new String[0]);
								}else{
									// Any other status opens the offline screen and closes this
									// one.
									Intent inte = new Intent(HMRoomDetails.this,HMOffline.class);
									startActivity(inte);
									finish();
								}
								// This reads on the worker thread, whichever branch above was
								// taken, and devices[0] only; the views change on the UI thread.
								final boolean isAway = HMUtils.meshStats.devices[0].AWAY;
								// Disables the summer row and standby text while the first device
								// is away, and enables them otherwise.
								runOnUiThread(new Runnable(){
									public void run(){
										if(isAway){
											((TableRow) findViewById(R.id.tblRowSummerRoom)).setEnabled(false);
											((TextView) findViewById(R.id.txtStandby)).setEnabled(false);
										}else{
											((TableRow) findViewById(R.id.tblRowSummerRoom)).setEnabled(true);
											((TextView) findViewById(R.id.txtStandby)).setEnabled(true); 
										}
									}
								});
							}catch(Exception e){
								Log.v("ERROR", e.toString());
							}
						}
					}
				};
				th.start();
			}catch(Exception e){
				Log.v("ERROR", String.valueOf(e));
			}
			// Reschedules even when starting the worker threw.
			handle2.postDelayed(this, 5000);
		}
	};
	/**
	 * Every 3 s it carries the schedule, history and redraw state onto the matching device in the
	 * latest list and makes that device the shared record, then decides whether to redraw. For
	 * example, with allowRedraw false, allowRedrawCount 2, writeCount 4 and a polled count of 5,
	 * one tick lowers the count to 1 and the next to 0. That second tick turns allowRedraw on and
	 * calls setupView, which stores 5 in writeCount.
	 */
	Runnable refresh = new Runnable(){

		@Override
		public void run() {
			if(HMStatics.roomDetails != null){
				for(int i = 0; i<HMUtils.meshStats.devices.length; i++){
					
					if(HMStatics.roomDetails.device.equals(HMUtils.meshStats.devices[i].device)){
						HMUtils.meshStats.devices[i].timesArrayNew = HMStatics.roomDetails.timesArrayNew;
						HMUtils.meshStats.devices[i].mondayHistory= HMStatics.roomDetails.mondayHistory;
						HMUtils.meshStats.devices[i].tuesdayHistory= HMStatics.roomDetails.tuesdayHistory;
						HMUtils.meshStats.devices[i].wednesdayHistory= HMStatics.roomDetails.wednesdayHistory;
						HMUtils.meshStats.devices[i].thursdayHistory= HMStatics.roomDetails.thursdayHistory;
						HMUtils.meshStats.devices[i].fridayHistory= HMStatics.roomDetails.fridayHistory;
						HMUtils.meshStats.devices[i].saturdayHistory= HMStatics.roomDetails.saturdayHistory;
						HMUtils.meshStats.devices[i].sundayHistory= HMStatics.roomDetails.sundayHistory;
						HMUtils.meshStats.devices[i].todayHistory= HMStatics.roomDetails.todayHistory;
						HMUtils.meshStats.devices[i].clockArrayNew = HMStatics.roomDetails.clockArrayNew;
						HMUtils.meshStats.devices[i].hotWaterArray = HMStatics.roomDetails.hotWaterArray;
						HMUtils.meshStats.devices[i].allowRedraw = HMStatics.roomDetails.allowRedraw;
						HMUtils.meshStats.devices[i].allowRedrawCount = HMStatics.roomDetails.allowRedrawCount;
						// After this swap the shared record is the polled one, still holding the
						// locally cached data copied above.
						HMStatics.roomDetails = HMUtils.meshStats.devices[i];
					}
				}
				
				// Nothing happens unless redraws are allowed or the device reports a newer write
				// than the last setupView saw.
				if(HMStatics.roomDetails.allowRedraw || HMStatics.roomDetails.WRITE_COUNT > writeCount){
					
					if(HMStatics.roomDetails.allowRedrawCount > 0){
						HMStatics.roomDetails.allowRedrawCount = HMStatics.roomDetails.allowRedrawCount - 1;
					}
					if(HMStatics.roomDetails.allowRedraw){
						setupView();
					}
					
					if(!HMStatics.roomDetails.allowRedraw && HMStatics.roomDetails.allowRedrawCount == 0){
						HMStatics.roomDetails.allowRedraw = true;
						setupView();
					}
				}
			}
			
			// Reposts itself, so the loop runs until onPause or onDestroy removes it.
			hd.postDelayed(refresh, 3000);
		}
		
	};
	/**
	 * Callback with no argument: redraws the whole screen on the UI thread unless the activity is
	 * paused.
	 */
	@Override
	public void event() {
		Runnable run = new Runnable(){

			@Override
			public void run() {
				if(!paused){
					if(HMStatics.roomDetails.getType() != 5){
						setupView();
					}else{
						setupView();
					}
				}
			}
			
		};
		runOnUiThread(run);
		
	}
	
	/**
	 * Hides the loading text and shows one schedule table for programmable devices: the heating
	 * table when no timer schedule is loaded, or the hot water table otherwise. It also labels the
	 * history day from day.
	 */
	private void setupSetTimes(){
		Log.v("SETUP SET TIMES", "SET UP SET TIMES");
		findViewById(R.id.txtLoading).setVisibility(View.GONE);
		if(!HMStatics.roomDetails.PROGRAM_MODE.equals("NONPROGRAMMABLE")){
			// A fresh controller is built on each call, replacing the one the tabs use.
			if(HMStatics.roomDetails.clockArrayNew == null){
				timeCont = new HMSetTimeController(this,this);
				timeCont.setupButtons();
				findViewById(R.id.tblTimes).setVisibility(View.VISIBLE);
				btnHeating.setVisibility(View.VISIBLE);
			}else{
				controller = new HMSetHotWaterController(this,this);
				if(controller != null){
					controller.setupButtons();	
				}
				findViewById(R.id.tblHotWater).setVisibility(View.VISIBLE);
				btnWater.setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.txtSetTime).setVisibility(View.GONE);
			findViewById(R.id.linWakeLeave).setVisibility(View.GONE);
		}
		// Only a visible history section gets the weekday name; day runs 0 for Sunday to 6 for
		// Saturday.
		if(findViewById(R.id.linHistory).getVisibility() != View.GONE){
			
			switch(day){
			case 0:
				((TextView) findViewById(R.id.txtDay)).setText("Sunday");
				break;
			case 1:
				((TextView) findViewById(R.id.txtDay)).setText("Monday");
				break;
			case 2:
				((TextView) findViewById(R.id.txtDay)).setText("Tuesday");
				break;
			case 3:
				((TextView) findViewById(R.id.txtDay)).setText("Wednesday");
				break;
			case 4:
				((TextView) findViewById(R.id.txtDay)).setText("Thursday");
				break;
			case 5:
				((TextView) findViewById(R.id.txtDay)).setText("Friday");
				break;
			case 6:
				((TextView) findViewById(R.id.txtDay)).setText("Saturday");
				break;
			}

			
		}
	}
	
	/**
	 * Delayed hold write. The record, temperature, minutes and context are copied into it at tap
	 * time, so a later change to the shared record does not redirect a pending write.
	 */
	class runner implements Runnable{

		public HMMeshInfo details;
		public Context con;
		public String setTempLocal = "";
		public String time = "";
		@Override
		public void run() {
			details.setTempHold(setTempLocal,time,con);
			
		}
		
	}

}
