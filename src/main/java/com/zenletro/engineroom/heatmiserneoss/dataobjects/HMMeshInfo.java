/*
 * Holds the state of one heating device, filled by Gson from JSON keys named in the SerializedName
 * annotations, and turns user actions into single-quoted JSON command strings posted to a hub over
 * HTTP. Fire-and-forget commands go through sendcommand and SendCommandTask. Commands whose reply
 * matters go through sendWaitCommand and SendCommandAndWaitTask, which posts, polls for the reply
 * and passes it to the calling screen's event method. Both paths share commandCount and
 * stopRefresh: each send raises the count and sets the flag, and each finishing task lowers the
 * count. A broadcast receiver applies schedules held in HMStatics to this device when its id is in
 * the broadcast.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zenletro.engineroom.heatmiserneoss.HMHotWater;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.HMRoomDetails;
import com.zenletro.engineroom.heatmiserneoss.HMRoomSettings;
import com.zenletro.engineroom.heatmiserneoss.HMSetTimes_copy;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances are built by Gson through the public no-argument constructor, so any JSON key that is
 * absent keeps the initial value written beside its field.
 */
public class HMMeshInfo {
	/**
	 * getType and getTimerTimes dereference this without a null check, so it must be set before
	 * either is called.
	 */
	@SerializedName("STAT_MODE")
	public HMStatMode STAT_MODE;
	
	/**
	 * sendcommand clears allowRedraw and increments allowRedrawCount on every call;
	 * sendWaitCommand touches neither.
	 */
	public boolean allowRedraw = 		true;
	public int allowRedrawCount = 		0;
	public boolean OFFLINE = 			false;
	public boolean AWAY = 				false;
	/**
	 * Used only as the key of the device's object inside a response in getResponseTask; commands
	 * and requests identify the device by deviceid instead.
	 */
	public String device = 				"";
	public boolean COOLING = 			false;
	public boolean COOLING_ENABLED = 	false;
	
	@SerializedName("PROGRAM_MODE")
	public String PROGRAM_MODE = 					"";
	
	/**
	 * Pasted into nearly every command string, sent as device_id on every request, and matched
	 * against the broadcast's ids in setCopyReceiver.
	 */
	@SerializedName("deviceid")
	public String deviceid = 						"";
	@SerializedName("DEVICE_TYPE")
	public int DEVICE_TYPE = 						0;
	@SerializedName("SENSOR_SELECTION")
	public String SENSOR_SELECTION = 				"";
	@SerializedName("COOLING_TEMPERATURE_IN_WHOLE_DEGREES")
	public int COOLING_TEMPERATURE_IN_WHOLE_DEGREES = 0;
	@SerializedName("COUNT_DOWN_TIME")
	public String COUNT_DOWN_TIME = 				"";
	@SerializedName("CRADLE_PAIRED_TO_REMOTE_SENSOR")
	public boolean CRADLE_PAIRED_TO_REMOTE_SENSOR = false;
	@SerializedName("CRADLE_PAIRED_TO_STAT")
	public boolean CRADLE_PAIRED_TO_STAT = 			false;
	@SerializedName("CURRENT_FLOOR_TEMPERATURE")
	public int CURRENT_FLOOR_TEMPERATURE = 			0;
	@SerializedName("CURRENT_SET_TEMPERATURE")
	public String CURRENT_SET_TEMPERATURE = 		"";
	@SerializedName("CURRENT_TEMPERATURE")
	public String CURRENT_TEMPERATURE = 			"";
	@SerializedName("ENABLE_BOILER")
	public boolean ENABLE_BOILER = 					false;
	@SerializedName("ENABLE_COOLING")
	public boolean ENABLE_COOLING = 				false;
	@SerializedName("ENABLE_PUMP")
	public boolean ENABLE_PUMP = 					false;
	@SerializedName("ENABLE_VALVE")
	public boolean ENABLE_VALVE = 					false;
	@SerializedName("ENABLE_ZONE")
	public boolean ENABLE_ZONE = 					false;
	@SerializedName("FAIL_SAFE_ENABLED")
	public boolean FAIL_SAFE_ENABLED = 				false;
	@SerializedName("FLOOR_LIMIT")
	public boolean FLOOR_LIMIT = 					false;
	@SerializedName("FULL_PARTIAL_LOCK_AVAILABLE")
	public boolean FULL_PARTIAL_LOCK_AVAILABLE = 	false;
	@SerializedName("HEAT_COOL_MODE")
	public boolean HEAT_COOL_MODE = 				false;
	@SerializedName("HEATING")
	public boolean HEATING = 						false;
	@SerializedName("HOLD_TEMPERATURE")
	public int HOLD_TEMPERATURE = 					0;
	@SerializedName("HOLD_TIME")
	public String HOLD_TIME = 						"";
	@SerializedName("HOLIDAY")
	public boolean HOLIDAY = 						false;
	@SerializedName("HOLIDAY_DAYS")
	public int HOLIDAY_DAYS = 						0;
	@SerializedName("HUMIDITY")
	public int HUMIDITY = 							0;
	@SerializedName("LOCK")
	public boolean LOCK = 							false;
	@SerializedName("LOCK_PIN_NUMBER")
	public String LOCK_PIN_NUMBER = 				"";
	@SerializedName("LOW_BATTERY")
	public boolean LOW_BATTERY = 					false;
	@SerializedName("MAX_TEMPERATURE")
	public String MAX_TEMPERATURE = 				"";

	@SerializedName("MIN_TEMPERATURE")
	public String MIN_TEMPERATURE = 				"";
	@SerializedName("MODULATION_LEVEL")
	public int MODULATION_LEVEL = 					0;
	@SerializedName("NEXT_ON_TIME")
	public String NEXT_ON_TIME = 					"";

	@SerializedName("OUTPUT_DELAY")
	public int OUTPUT_DELAY = 						0;
	@SerializedName("PREHEAT")
	public boolean PREHEAT = 						false;
	@SerializedName("PREHEAT_TIME")
	public String PREHEAT_TIME = 					"";
	@SerializedName("RADIATORS_OR_UNDERFLOOR")
	public boolean RADIATORS_OR_UNDERFLOOR = 		false;
	@SerializedName("SET_COUNTDOWN_TIME")
	public int SET_COUNTDOWN_TIME = 				0;
	@SerializedName("STANDBY")
	public boolean STANDBY = 						false;
	@SerializedName("TEMP_HOLD")
	public boolean TEMP_HOLD = 						false;
	@SerializedName("TEMPERATURE_FORMAT")
	public boolean TEMPERATURE_FORMAT = 			false;
	@SerializedName("TIME_CLOCK_OVERIDE_BIT")
	public boolean TIME_CLOCK_OVERIDE_BIT = 		true;
	@SerializedName("TIMECLOCK_MODE")
	public boolean TIMECLOCK_MODE = 				false;
	@SerializedName("TIMER")
	public boolean TIMER = 							false;
	@SerializedName("VERSION_NUMBER")
	public int VERSION_NUMBER = 					0;
	@SerializedName("WRITE_COUNT")
	public int WRITE_COUNT = 						0;
	@SerializedName("ZONE_1_OR_2")
	public boolean ZONE_1_OR_2 = 					false;
	@SerializedName("ZONE_1PAIRED_TO_MULTILINK")
	public boolean ZONE_1_PAIRED_TO_MULTILINK = 	false;
	@SerializedName("ZONE_2_PAIRED_TO_MULTILINK")
	public boolean ZONE_2_PAIRED_TO_MULTILINK = 	false;
	/**
	 * setTimes serializes only its box member; setCopyReceiver creates it when null before filling
	 * box.
	 */
	public HMComfortRoot timesArrayNew;
	public HMEngineerData engineerData;
	/**
	 * setHotWaterTimes serializes this whole object; setCopyReceiver replaces it with
	 * HMStatics.timerCopyArray.
	 */
	public HMTimerRoot clockArrayNew;
	public String[] todayHistory;
	/**
	 * parseHistory copies into these day arrays without allocating them, so each must already
	 * exist with room for 96 entries.
	 */
	public String[] mondayHistory;
	public String[] tuesdayHistory;
	public String[] wednesdayHistory;
	public String[] thursdayHistory;
	public String[] fridayHistory;
	public String[] saturdayHistory;
	public String[] sundayHistory;
	public int[] hotWaterArray; 
	/**
	 * Holds only the most recently registered receiver, which is the one removeReceiver
	 * unregisters.
	 */
	public setCopyReceiver receiver;
	public long			lastUpdated             = 0;
	/**
	 * Set true on every send and set false again only when commandCount returns to zero in a
	 * task's onPostExecute.
	 */
	public boolean 		stopRefresh 			= false;
	public int[] programArry;
	/**
	 * Filled by getResponseTask from the dcb arrays of a response.
	 */
	public int[] programArray;
	/**
	 * Counts commands whose tasks have not yet run onPostExecute; cancelled retry tasks never
	 * lower it, only the task that finishes does.
	 */
	int commandCount = 0;
			    

	public HMMeshInfo(){
		
	}
	
	/**
	 * A new receiver replaces the field on each call, so call removeReceiver with the same Context
	 * before registering again to keep registrations and the field in step.
	 */
	public void receiver(Context con){
		receiver = new setCopyReceiver();
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// this app reach it. Older versions have no such flag: there the sender must hold the
		// app's own signature permission (see the manifest), which only this app does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			con.registerReceiver(receiver, new IntentFilter(HMStatics.filterCopyHold), Context.RECEIVER_NOT_EXPORTED);
		} else {
			con.registerReceiver(receiver, new IntentFilter(HMStatics.filterCopyHold), con.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		Log.v("REGISTERED", "REGISTERED RECEIVER");

	}
	
	/**
	 * Any exception from unregistering is swallowed, for example when the receiver was never
	 * registered or is already removed, so repeated calls have no further effect.
	 */
	public void removeReceiver(Context con){
		try{
			con.unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Both times use the pattern HHmmssddMMyyyy in the default time zone: two digits each for
	 * hour, minute, second, day and month, then four for the year, 14 characters in all. The start
	 * is the moment of the call and the end is endDate.
	 */
	public void setHoliday(Date endDate, Context con){
		Date dt = new Date();
			SimpleDateFormat sdfDate = new SimpleDateFormat("HHmmssddMMyyyy");
			String strDate = sdfDate.format(dt);
	
			String strEndDate = sdfDate.format(endDate);
			String command = "{'HOLIDAY':['" + strDate + "','" + strEndDate + "','" + deviceid + "']}";
			sendcommand(command, con);
	}
	
	/**
	 * Unlike the holiday start, this command carries no device id, only the value 0.
	 */
	public void cancelHoliday(Context con){
		String command = "{'CANCEL_HOLIDAY':0}";
		sendcommand(command, con);
	}
	
	/**
	 * time is a minute count split into whole hours and remainder minutes: "90" gives hours 1 and
	 * minutes 30, "0" gives 0 and 0. Non-numeric time throws NumberFormatException before anything
	 * is sent. temp is inserted unquoted, so it must be number text.
	 */
	public void setTempHold(String temp, String time, Context con){
		String command ;
		if(time.equals("0")){
			 command = "{'HOLD': [{'temp' : " + temp + ",'id':'" + deviceid + "','hours':" + (String.valueOf(Integer.valueOf(time) / 60) + ",'minutes':" + String.valueOf(Integer.valueOf(time) % 60)) + "},'" + deviceid + "']}";
		}else{
			 command = "{'HOLD': [{'temp' : " + temp + ",'id':'" + deviceid + "','hours':" + (String.valueOf(Integer.valueOf(time) / 60) + ",'minutes':" + String.valueOf(Integer.valueOf(time) % 60)) + "},'" + deviceid + "']}";
		}
		sendcommand(command, con);
	}
	
	public void setHotWaterBoost(String time){
		
	}
	
	/**
	 * flag is unboxed, so a null Boolean throws NullPointerException before any command is built.
	 */
	public void setTimer(Boolean flag, Context con){
		String command;
		if(flag){
			 command = "{'TIMER_ON':['" + deviceid + "']}";
		}else{
			 command = "{'TIMER_OFF':['" + deviceid + "']}";
		}
		sendcommand(command, con);
	}
	
	/**
	 * Goes through the waiting path so the reply reaches the calling screen's event method;
	 * nothing here writes it into engineerData.
	 */
	public void getEngineeringData(Context con){
		String command = "{'ENGINEERS_DATA':0}";
		sendWaitCommand(command, con);
	}
	
	/**
	 * Both values are inserted unquoted into the JSON object, so they must be number text such as
	 * "1" and "30".
	 */
	public void setBoost(String boostTimeHours, String boostTimeMins, Context con){
		String command = "{'BOOST_ON':[{'hours':" + boostTimeHours + ",'minutes':" + boostTimeMins + "},'" + deviceid + "']}";
       sendcommand(command, con);
	}
	
	/**
	 * timeTime is pasted raw as the first array element, so the caller must pass text that is
	 * already a valid value in the command.
	 */
	public void setTimerTime(String timeTime, Context con){
		String command = "{'TIMER_HOLD_ON':[" + timeTime + ",'" + deviceid + "']}";
       sendcommand(command, con);
	}
	
	/**
	 * Gson writes double quotes; replacing every one with a single quote matches the single-quoted
	 * style of the other commands, and also changes any double quote inside string values.
	 * timesArrayNew must be non-null.
	 */
	public void setTimes(Context con){
		
		
		Gson gs = new  Gson();
		String command = "{'SET_COMFORT_LEVELS':[" + gs.toJson(timesArrayNew.box).replace('"', '\'') + ",'" + deviceid + "']}";
		sendcommand(command, con);
		
	}
	
	public void setFloor(int floor, Context con){
		String command = "{'SET_FLOOR':[" + String.valueOf(floor) + ",'" + deviceid + "']}";
		sendcommand(command, con);
	}
	
	public void setFrost(int frost, Context con){
		String command = "{'SET_FROST':[" + String.valueOf(frost) + ",'" + deviceid + "']}";
	    // The local engineer data is updated before the command is sent and is not rolled back if
	    // sending fails. engineerData must be non-null here, as in the other setters that write
	    // to it.
	    engineerData.FROST_TEMPERATURE = frost;
		sendcommand(command, con);
	}
	
	/**
	 * setRunMode and setAwayMode send these same two commands for "1" and for any other string.
	 */
	public void setFrostONOFF(boolean frost, Context con){
		String  command;
		if(frost){
			 command = "{'FROST_ON':['" + deviceid + "']}";
		}else{
			 command = "{'FROST_OFF':['" + deviceid + "']}";
		}
		sendcommand(command, con);
	}
	
	/**
	 * PREHEAT_TIME is changed locally to the new value before the command is sent.
	 */
	public void setPreHeat(int preHeat, Context con){
		String command = "{'SET_PREHEAT':[" + String.valueOf(preHeat) + ",'" + deviceid + "']}";
		PREHEAT_TIME = String.valueOf(preHeat);
		sendcommand(command, con);
	}
	
	/**
	 * "1" locks with the four digits in HMStatics.PINCODE, which must hold at least four entries;
	 * any other value unlocks. The lock command nests deviceid in an inner array, the unlock
	 * command does not.
	 */
	public void setKeyLock(String lock, Context con){
		String command ;
		if (lock.equals("1")){
				 command  = "{'LOCK':[[" + HMStatics.PINCODE[0] + "," + HMStatics.PINCODE[1] + "," + HMStatics.PINCODE[2] + "," + HMStatics.PINCODE[3] + "],['" + deviceid + "']]}";
			}else{
				 command  = "{'UNLOCK':['" + deviceid + "']}";
			}
				sendcommand(command, con);
	}

	/**
	 * "1" sends FROST_ON; any other string, including an empty one, sends FROST_OFF.
	 */
	public void setRunMode (String runMode, Context con){
		String command;
		if (runMode.equals("1"))
		{
			command  = "{'FROST_ON':['" + deviceid + "']}";

		}
		else
		{
			command  = "{'FROST_OFF':['" + deviceid + "']}";
		}
sendcommand(command, con);
}
	
	public void setTemp (String temp, Context con){
		String command = "{'SET_TEMP':[" + temp + ",'" + deviceid + "']}";
       sendcommand(command, con);
}
	
	/**
	 * The device id goes in as a plain string rather than an array. The reply goes to the screen's
	 * event method; parseHistory is a separate call.
	 */
	public void getHistory(Context con){
		String command = "{'GET_TEMPLOG':'" + deviceid + "'}";
		sendWaitCommand(command, con);
	}
    
    public void setOutputDelay(Integer temp, Context con){
			String command = "{'SET_DELAY':[" + temp + ",'" + deviceid + "']}";
			engineerData.OUTPUT_DELAY = temp;
			sendcommand(command, con);
}
    
    /**
     * The local cooling set point is changed before sending and is kept even if the post fails.
     */
    public void setCoolTemp(Integer temp, Context con){
		String command = "{'SET_COOL_TEMP':[" + temp + ",'" + deviceid + "']}";
		engineerData.COOLING_SET_TEMPERATURE = temp;
		sendcommand(command, con);

}
    
    /**
     * true switches the device to cooling and false to heating; no local field changes here.
     */
    public void enableCool(boolean temp, Context con){
		if (temp){
			String command = "{'COOL':'" + deviceid + "'}";
			sendcommand(command, con);
		}else{
			String command = "{'HEAT':'" + deviceid + "'}";
			sendcommand(command, con);
		}
    	
   }
    
    public void setUserLimit(Integer temp, Context con){
			String command = "{'USER_LIMIT':[" + temp + ",'" + deviceid + "']}";
			engineerData.USER_LIMIT = temp;
			sendcommand(command, con);

}
    
    public void setDiff(int temp, Context con){
			String command = "{'SET_DIFF':[" + temp + ",'" + deviceid + "']}";
			engineerData.SWITCHING_DIFFERENTIAL = temp;
			sendcommand(command, con);

}
    
    /**
     * Same mapping as setRunMode: "1" gives FROST_ON, anything else FROST_OFF.
     */
    public void setAwayMode(String mode, Context con){
		String command;
		if (mode.equals("1")){
			command  = "{'FROST_ON':['" + deviceid + "']}";

		}else{
			command  = "{'FROST_OFF':['" + deviceid + "']}";
		}
sendcommand(command, con);
}
	
	public void setWaterBoost(String boost){
		
	}
	
	public void refresh(String st){
		
	}
	
	public void refresh(){
			
	}
	
	/**
	 * Standby, away and holiday take precedence over cooling: with COOLING and HOLIDAY both true
	 * the result is 1, and with only COOLING it is 2.
	 */
	public int getRunMode(){
		if ((STANDBY) || (AWAY) || (HOLIDAY)){
			return 1;
		}else if (COOLING){
			return 2;
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * The checks run in order and the first match wins. A non-programmable thermostat returns 1
	 * whatever its sensors, even with a floor sensor. Any other thermostat with a remote air or
	 * floor sensor returns 4, a plain thermostat 3, a timeclock 5, anything else 0.
	 * setCopyReceiver relies on 5 to choose the timer schedule.
	 */
	public int getType(){
		if (((STAT_MODE.thermostat) && (PROGRAM_MODE.equalsIgnoreCase("non programmable")))){
			return 1;
		}else if ((STAT_MODE.thermostat) && (PROGRAM_MODE.equalsIgnoreCase("non programmable")) && ((STAT_MODE.remote_air_sensor) || ((STAT_MODE.floor_sensor)))){
			return 2;
		}else if (((STAT_MODE.thermostat) && ((STAT_MODE.remote_air_sensor) || ((STAT_MODE.floor_sensor))))){
			return 4;
		}else if (STAT_MODE.thermostat){
			return 3;
		}else if (STAT_MODE.timeclock){
			return 5;
		}
		return 0;
	}
	
	public void setUpdateCallback(HMDataUpdateEvent event){
		
	}
	
	/**
	 * Unlike setTimes, this serializes the whole clockArrayNew rather than one member of it, with
	 * the same double-to-single quote swap.
	 */
	public void setHotWaterTimes(Context con){
		   
				Gson gs = new  Gson();
				String command = "{'SET_TIMECLOCK':[" + gs.toJson(clockArrayNew).replace('"', '\'') + ",'" + deviceid + "']}";
				sendcommand(command, con);
				
			}
			
			/**
			 * Thermostats read comfort levels; every other mode reads the timeclock. The reply
			 * goes to the calling screen through the waiting path.
			 */
			public void getTimerTimes(Context con){
				
				if (STAT_MODE.thermostat)
				{
					String command = "{'READ_COMFORT_LEVELS':['" + deviceid + "']}";
					sendWaitCommand(command, con);
				}
				else
				{
					getTimeclock(con);
				}
			}
			
			public void getTimeclock(Context con){
				String command = "{'READ_TIMECLOCK':['" + deviceid + "']}";
				sendWaitCommand(command, con);
			}

			 /**
			  * Makes one response request with no polling or retry; its onPostExecute parses the
			  * reply into programArray.
			  */
			 public void getCommandResponse( String commandID, Context con){
				 getResponseTask task = new getResponseTask();
				 task.command = commandID;
				 task.con = con;
				 task.execute();
				
			}public void sendcommand(String command, Context con){
				allowRedraw = false;
				allowRedrawCount ++;
				HMStatics.commandIDWrite = new Date();	
	
				Log.v("COMMAND BEING SENT", command.toString());
				
				stopRefresh = true; 
				commandCount ++;
				 SendCommandTask task = new SendCommandTask();
		    		task.command = command;
		    		task.con = con;
		    		task.execute();
		        	
			     }
			     
			     /**
			      * Unlike sendcommand, this leaves allowRedraw, allowRedrawCount and
			      * HMStatics.commandIDWrite untouched.
			      */
			     public void sendWaitCommand(String command, Context con){
			    	 
			    	 
			    	    Log.v("COMMAND BEING SET", command.toString());

				    	// As in sendcommand, commandCount is raised here and lowered when the task
				    	// completes.
				    	stopRefresh = true;
				    	commandCount ++;
				    	SendCommandAndWaitTask task = new SendCommandAndWaitTask();
				    	task.command = command;
				    	task.con = con;
				    	task.execute();
						
					}
			     
			     /**
			      * Posts one command to the add-command endpoint. The reply is stored in
			      * responseText but not passed on, and doInBackground always returns "".
			      */
			     private class SendCommandTask extends AsyncTask<String, Void, String> {
			    	 public String command = "";
			    	 public Context con;
			         protected String doInBackground(String... urls) {

			        	 Log.v("SENT SINGLE", "SINGLE COMMAND");
			        	 // Exceptions are swallowed, so onPostExecute still runs and lowers
			        	 // commandCount even when the post fails.
			        	 try{
			        		 HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				        		nameValuePairs.put("device_id", deviceid);
				        		nameValuePairs.put("command", command);
				        		nameValuePairs.put("token", HMStatics.token);
				        		nameValuePairs.put("devkey", HMStatics.holder);
			                     nameValuePairs.put("vendorid",HMStatics.vendorid);
				        		nameValuePairs.put("devicetypeid", "2");
				        		responseText = HMPairingActivity.performPostCall("https://hub.example/hm_add_command", nameValuePairs);

			        	 }catch(Exception e){}
			        	
			            return "";
			        }
		        
		            protected void onPostExecute(String result) {
		            	// Lowers the count sendcommand raised; refresh is allowed again at zero.
		            	if (--commandCount == 0) stopRefresh = false;
		            }
		            String responseText        = "";

		    
			     
			     }
			     
			     /**
			      * Sends command_id instead of command; the field named command carries the id
			      * passed to getCommandResponse.
			      */
			     private class getResponseTask extends AsyncTask<String, Void, String> {
			    	 public String command = "";
			    	 String responseText = "";
			    	 public Context con;
			         protected String doInBackground(String... urls) {
		        	 
				    		try{
				    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				        		nameValuePairs.put("device_id", deviceid);
				        		nameValuePairs.put("command_id", command);
				        		nameValuePairs.put("token", HMStatics.token);
				        		nameValuePairs.put("devkey", HMStatics.holder);
			                     nameValuePairs.put("vendorid",HMStatics.vendorid);
				        		nameValuePairs.put("devicetypeid", "2");
				        		responseText = HMPairingActivity.performPostCall("https://hub.example/hm_get_response", nameValuePairs);
					    		}
				    		 catch (Exception e) {
								
							}
			        	
			            return "";
			        }
		        
			        /**
			         * In 7day mode the dcb2, dcb3, dcb4 and dcb5 arrays are joined in that order:
			         * four arrays of 10 give 40 entries, with dcb3 at indices 10 to 19. Other
			         * modes use dcb2 alone. A missing key leaves programArray unchanged, but a bad
			         * entry part-way through leaves the new array partly filled. The response is
			         * logged only when parsing succeeds.
			         */
			        protected void onPostExecute(String result) {
			        	
			        	try {
			        		
			        		if ((PROGRAM_MODE.equalsIgnoreCase("7day"))){

	                           JSONObject finalResult = new JSONObject(new JSONTokener(responseText));
	                           JSONArray array = finalResult.getJSONObject(device).getJSONArray("dcb2");
	                           
	                           JSONArray array2 = finalResult.getJSONObject(device).getJSONArray("dcb3");
	    	                   
	                           JSONArray array3 = finalResult.getJSONObject(device).getJSONArray("dcb4");
	   	                   
	                           JSONArray array4 = finalResult.getJSONObject(device).getJSONArray("dcb5");
	   	                
	                           programArray = new int[array.length() + array2.length() + array3.length() + array4.length()];

	   	                      	for (int i = 0; i < array.length(); i++) {  
	   	                      	programArray[i] =  array.getInt(i);
	   	                      	} 
	   	                      	
	   	                    for (int i = 0; i < array2.length(); i++) {  
	   	                      	programArray[array.length() + i] =  array2.getInt(i);
	   	                      	}
	   	                      	
	   	                      	for (int i = 0; i < array3.length(); i++) {  
	   	                      	programArray[array.length() + array2.length() + i] =  array3.getInt(i);
	   	                      	}
	   	                      	
	   	                      	for (int i = 0; i < array4.length(); i++) {  
	   	                      	programArray[array.length() + array2.length() + array3.length() + i] =  array4.getInt(i);
	   	                      	}

	                       }else{
	                    	   JSONObject finalResult = new JSONObject(new JSONTokener(responseText));
			                           JSONArray array = finalResult.getJSONObject(device).getJSONArray("dcb2");
			                           
			                           programArray = new int[array.length()];
			                           
			   	                      	for (int i = 0; i < array.length(); i++) {  
			   	                      	programArray[i] =  array.getInt(i);
			   	                      	}
	                   }
			        		
			        		Log.v("COMMAND RESPONSE", responseText.toString());
			    		} catch (Exception e) {}
		             
		            }

		    
			     
			     }
			     
			     /**
			      * trys counts how many times this command has already been resent; the first task
			      * starts at 0.
			      */
			     private class SendCommandAndWaitTask extends AsyncTask<String, Void, String> {
			    	 String responseText = "";
			    	 String command = "";
			    	 Context con;
			    	 int trys = 0;
			         /**
			          * result starts as "NULL" and stays so if the first post throws, so the
			          * screen then receives "NULL".
			          */
			         protected String doInBackground(String... params) {
			        	
			        	 String result = "NULL";
				    		try{
				    			Log.v("Command sent", "SENDING COMMAND");
				    			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				        		nameValuePairs.put("device_id", deviceid);
				        		nameValuePairs.put("command", command);
				        		nameValuePairs.put("token", HMStatics.token);
				        		nameValuePairs.put("devkey", HMStatics.holder);
			                     nameValuePairs.put("vendorid",HMStatics.vendorid);
				        		nameValuePairs.put("devicetypeid", "2");
				    			responseText = HMPairingActivity.performPostCall("https://hub.example/hm_add_command", nameValuePairs);
				    			
				    			try{
				    			
				    			Gson gson= new Gson();
				                // The add-command reply must parse to an object with a COMMANDID;
				                // an empty reply gives null from Gson, and the dereference below
				                // then throws into the retry path.
				                HMCommandStatus respo = gson.fromJson(responseText, HMCommandStatus.class);
	    						long startDate =  new Date().getTime();
                                // Setting "None" makes the loop run at least once. It ends when a
                                // reply other than "None" arrives or after five requests, and it
                                // sleeps two seconds after each, so a device that never answers
                                // costs about ten seconds plus network time.
                                responseText = "None";
	    						int count = 0;
                                
	    						// Poll for the command's response, up to five times
	    						while (responseText.equals("None") && (count < 5) )
	    						{
	    							count++;
	    							// The poll request carries only the device, command id, token
	    							// and devkey.
	    							HashMap<String, String> nameValuePairsResponse = new HashMap<String, String>();
	    			    			nameValuePairsResponse.put("device_id", deviceid);
	    			    			nameValuePairsResponse.put("command_id",String.valueOf(respo.COMMANDID));
	    			    			nameValuePairsResponse.put("token", HMStatics.token);
			                        nameValuePairsResponse.put("devkey", HMStatics.holder);
	    			    			responseText = HMPairingActivity.performPostCall("https://hub.example/hm_get_response", nameValuePairsResponse);
	    			    			try {
	    			    			    Thread.sleep(2000);                 //1000 milliseconds is one second.
	    			    			} catch(InterruptedException ex) {
	    			    			    Log.v("Error", ex.toString());
	    			    			}
	    						}
			        	   }catch(Exception e){
			        		   
			        		   // If the reply does not parse or polling throws, the whole command is
			        		   // retried in a fresh task and this one is cancelled, up to five
			        		   // times. A cancelled AsyncTask does not run onPostExecute, so the
			        		   // counter decrement and screen callback happen only in the task that
			        		   // finishes; the last try hands its reply on as it is.
			        		   if (trys < 5) {
			        		   SendCommandAndWaitTask task = new SendCommandAndWaitTask();
					    	    task.command = command;
					    	    task.con = con;
					    	    task.trys = trys + 1;
					    	    task.execute();
								
			                       cancel(true);
			        		   }
			        	   }
				    			// On the retry path this value is still returned, but the
				    			// cancelled task never runs onPostExecute, so it is not delivered.
				    			result = responseText;

				    		} catch (Exception e) {}
			        	
			            return result;
			        }
		        
			        protected void onPostExecute(String result) {
			        	 // commandCount is raised in sendWaitCommand and lowered here (a
			        	 // fire-and-forget command lowers it in SendCommandTask). stopRefresh
			        	 // becomes false again only when the count returns to exactly zero.
			        	 commandCount--;
				            if (commandCount == 0){
				            	stopRefresh = false;
				            }
				            
				            // con is cast to Activity first, so a Context that is not an Activity
				            // throws ClassCastException. Only the six listed screens, in phone and
				            // tablet forms, receive the result; any other Activity gets nothing.
				            if ((Activity)con instanceof HMHotWater){
		        				((HMHotWater) con).event(result);
		        				}else if ((Activity)con instanceof HMSetTimes_copy ){
		        					((HMSetTimes_copy) con).event(result);
		        				}else if ((Activity)con instanceof HMRoomDetails){
		        					((HMRoomDetails) con).event(result);
		        				}else if ((Activity)con instanceof HMRoomSettings){
		        					((HMRoomSettings) con).event(result);
		        				}else if ((Activity)con instanceof com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails){
		        					((com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomDetails) con).event(result);
		        				}else if ((Activity)con instanceof com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomSettings){
		        					((com.zenletro.engineroom.heatmiserneoss.tablets.HMRoomSettings) con).event(result);
		        		}
		            } 

			     }
	
	/**
	 * hist is read as five leading entries, then seven blocks of 96 starting at 5, 101, 197, 293,
	 * 389, 485 and 581, Monday first. It must hold at least 677 entries (581 + 96), and each day
	 * array must already exist with room for 96, or arraycopy throws.
	 */
	public void parseHistory(String[] hist){
        System.arraycopy(hist, 5, mondayHistory, 0, 96);
        System.arraycopy(hist, 101, tuesdayHistory, 0, 96);
        System.arraycopy(hist, 197, wednesdayHistory, 0, 96);
        System.arraycopy(hist, 293, thursdayHistory, 0, 96);
        System.arraycopy(hist, 389, fridayHistory, 0, 96);
        System.arraycopy(hist, 485, saturdayHistory, 0, 96);
        System.arraycopy(hist, 581, sundayHistory, 0, 96);
}
	   /**
	    * Expects a HashMap extra named ids whose keys are device ids; a broadcast with no extras
	    * or no ids map throws before any check.
	    */
	   public class setCopyReceiver extends BroadcastReceiver{

				@Override
				public void onReceive(Context context, Intent intent) {
					Hashtable devices = new Hashtable((HashMap)intent.getExtras().get("ids"));

					
				
					if (devices.containsKey(deviceid)){
				    	  
				    // Timeclocks (getType 5) take the copied timer schedule; every other type
				    // takes the copied comfort levels.
				    if (getType() == 5){
				   	  if (clockArrayNew == null) clockArrayNew = new HMTimerRoot();
				   	// This is a plain assignment, so clockArrayNew and HMStatics.timerCopyArray
				   	// then refer to the same object.
				   	clockArrayNew = HMStatics.timerCopyArray;

		               setHotWaterTimes(context);
		               
			      }else{
			    	  if (timesArrayNew == null) timesArrayNew = new HMComfortRoot();
			    	  // box now refers to the same object as HMStatics.copyArray; setTimes then
			    	  // sends it through sendcommand with the broadcast's context.
			    	  timesArrayNew.box = HMStatics.copyArray;
					 setTimes(context);
			      }
		       
				}
				
		       } 
	   }

}
