package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenletro.engineroom.heatmiserneoss.networking.HMNetworkCall;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Parses a raw stat record and sends setting frames for it. The first one constructed registers a
 * broadcast receiver.
 */
public class HMIBoxStat implements Serializable{
	
	/** Stat Stateflags */
	public int away = -1;
	public int heat = 0;
	public int locked = 0;
	public int on_off = 0;
	public int hotwater = 0;
	public int is_holiday = 0;
	public int is_summer = 0;
	public int temp_format = 0;
	public int program_mode = 0;
	public int run_mode = 0; 
	
	public String statName; 
	
	/** Stat ID's */
	public int iStatID;
	public int iType;
	public int iTimerBoostMinutes;

	public HMMeshInfo module; 
	
	/** receivers for updating module data */
	BroadcastReceiver holidayReceiver;
	BroadcastReceiver copyReceiver;
	BroadcastReceiver summerReceiver;
	BroadcastReceiver lockReceiver;
	BroadcastReceiver holdReceiver;
	static BroadcastReceiver switchReceiver;
	
	/** Stat readings */
	public String temp = "--.-";
	public String holdetemp = "--.-";
	public int type = 0;
	
	HMFrameFactory factory;
	Context mCon;
	public HMIBoxStat(byte[] rawValues, Context con){
		// The stat ID is the first raw byte, signed, so values above 127 read as negative.
		iStatID = rawValues[0];
		values(rawValues);
		mCon = con;
		factory = new HMFrameFactory();

		// The receiver is shared by every instance: the first one registers it, once, on the
		// application context, so no instance or screen is kept by it.
		if(switchReceiver == null){
			switchReceiver = new setSwitchReceiver();
			IntentFilter filter = new IntentFilter(HMStatics.filterSwitch);
			mCon.getApplicationContext().registerReceiver(switchReceiver, filter);
		}
	}

	public void updateStatValues(byte [] rawValues){
		values(rawValues);
	}

	/**
	 * Is this bit set?
	 * @param value
	 * @param i
	 * @return the masked bit value, 0 if not set
	 */
	private static int isBitSet(byte value, int i) {
		// The result is the masked value rather than 0 or 1, so bit 4 set gives 16.
		int mask = 1 << i;
		return mask & value;
	}
	
	/**
	 * Assign values to this object
	 * @param rawValues raw stat data from server
	 */
	private void values(byte[] rawValues){
		StringBuffer temporaryString = new StringBuffer(); 

		// This sums two signed bytes and parses the decimal sum as hex. A negative sum is read as
		// a negative hex number.
		iTimerBoostMinutes =  Integer.parseInt(String.valueOf(rawValues[1] + rawValues[2]), 16);
		
		// The name is read from bytes 1 to 15, so it overlaps the bytes used for boost minutes
		// above.
		for(int i=0;i<15;i++){
			temporaryString.append((char)rawValues[i+1]);
		}

		statName = temporaryString.toString();
		type = rawValues[17];
		// The low nibble is the device type and the high nibble is the program mode. Shifting a
		// signed byte keeps the sign, so 0xF2 gives -1.
		iType = (rawValues[17]) & 0x0F;
		if(type != -1){
			program_mode =  ((rawValues[17]) >> 4);
			Log.v("PROGRAM MODE " + statName, String.valueOf(program_mode));
			// This local shadows the field and is never stored; the field is set from bit 2 of
			// byte 21 below.
			int run_mode = 0;
			for(int i=0;i<4;i++){
				if(i==0){
					if((isBitSet(rawValues[17],i)+run_mode) == 1)
						run_mode = 1;
					else
						run_mode = 0;	//  FIRST
				} else if(i==1){
					if((isBitSet(rawValues[17],i)+run_mode) == 1)
						run_mode = 2;
					else
						run_mode = 0;	//  SECOND
				} else if(i==2){
					if((isBitSet(rawValues[17],i)+run_mode) == 1)
						run_mode = 3;
					else
						run_mode = 0;	//THIRD
				}
			}
			// Byte 21 packs eight flags, bit 0 being locked through bit 7 being away.
			for(int i=0;i<8;i++){
				switch(i) {
				case 0:
					// locked, heat and temp_format keep the raw masked value, for example 16 for
					// temp_format, while the others are normalised to 0 or 1.
					locked = isBitSet(rawValues[21],i); //8
					Log.d("LOCKED IS ", String.valueOf(locked));
					break;
				case 1:
					heat = isBitSet(rawValues[21],i); //9
					break;
				case 2:
					this.run_mode =  (isBitSet(rawValues[21],i) > 0) ? 1 : 0; //10
					break;
				case 3:
					hotwater =  (isBitSet(rawValues[21],i) > 0) ? 1 : 0; //11
					break;
				case 4:
					temp_format = isBitSet(rawValues[21],i); //12
					break;
				case 5:
					is_summer =  (isBitSet(rawValues[21],i) > 0) ? 1 : 0; //13
					Log.d("SUMMER is ", String.valueOf(is_summer));
					break;
				case 6:
					is_holiday =  (isBitSet(rawValues[21],i) > 0) ? 1 : 0; //14
					Log.d("HOLIDAY is ", String.valueOf(is_holiday));
					break;
				case 7:
					away =  (isBitSet(rawValues[21],i) > 0) ? 1 : 0; //15
					Log.d("AWAY is ", String.valueOf(away));
					break;
				}
			}
			if(type!=-1){
				byte [] temperatureBytes = new byte[2];
				// Bytes 18 and 19 hold the temperature; the true flag is passed to
				// HMUtils.getShortValue.
				System.arraycopy(rawValues, 18, temperatureBytes, 0, 2);

				temp = String.valueOf(HMUtils.getShortValue(temperatureBytes, true));
				// The hold temperature is taken from the raw signed byte 20.
				holdetemp = String.valueOf(rawValues[20]);
			}
		}	
	}
	
	/**
	 * Set stat holiday date
	 * @param year year for holiday
	 * @param month month for holiday
	 * @param day day for holiday
	 */
	public void setHoliday(String year, String month, String day){

		// The year is sent as an offset from 2000, so 2024 becomes 24. Hour and minute are zero.
		byte timeFrame[]= {Integer.valueOf(Integer.valueOf(year) - 2000).byteValue(), 
						   Integer.valueOf(month).byteValue(), 
						   Integer.valueOf(day).byteValue(),
						   Integer.valueOf(0).byteValue(),
						   Integer.valueOf(0).byteValue()};
		
		this.sendFrame(getNetworkCall(timeFrame, 24));
		
	}
	
	/**
	 * Set holiday date and time
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minutes
	 */
	public void setHoliday(String year, String month, String day, String hour, String minutes){

		// Connection type 3 sends only the hour as two little-endian bytes instead of the
		// five-byte date.
		if(HMStatics.connectionType != 3){

			byte timeFrame[] = {Integer.valueOf(Integer.valueOf(year) - 2000).byteValue(),
					Integer.valueOf(month).byteValue(),
					Integer.valueOf(day).byteValue(),
					Integer.valueOf(hour).byteValue(),
					Integer.valueOf(minutes).byteValue()};

			this.sendFrame(getNetworkCall(timeFrame, 24));

		}else{
			byte[] dayBuffer = {Integer.valueOf(hour).byteValue(), Integer.valueOf(Integer.valueOf(hour) / 256).byteValue()};
			this.sendFrame(getNetworkCall(dayBuffer, 24));

		}
	}

	public class setHolidayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The "ids" extra must be a HashMap, or the cast fails. A missing extra makes the
			// Hashtable copy throw.
			HashMap<Integer, String> valueSet = (HashMap<Integer, String>) intent.getExtras().get("ids");
			Hashtable<Integer,String> finalTable = new Hashtable<Integer,String>(valueSet);
			
			if(finalTable.containsKey(iStatID)){
				String year, month, day, hour, min;
				year = intent.getExtras().getString("YEAR");
				month = intent.getExtras().getString("MONTH");
				day = intent.getExtras().getString("DAY");

				// Type 5 stats take a date only; every other type also reads HOUR and MIN.
				if(iType != 5){
					hour = intent.getExtras().getString("HOUR");
					min = intent.getExtras().getString("MIN");
					setHoliday(year,month,day,hour, min);
				}else
					setHoliday(year,month,day);
			}			
		}
	}

	/**
	 * Class to receive an update to the temperature
	 *
	 */
	public class setTempReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			HashMap<Integer, String> valueSet = (HashMap<Integer, String>) intent.getExtras().get("ids");

			Hashtable<Integer,String> finalTable = new Hashtable<Integer,String>(valueSet);
			if(finalTable.containsKey(iStatID)){
				String temp = intent.getExtras().getString("TEMP");
				String time = intent.getExtras().getString("TIME");
				setTempHold(temp,time);
			}

		}
	}

	/** Switch receiver; does nothing when a broadcast arrives */
	public static class setSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) { }
	}
	
	/**
	 * send frame to server
	 * @param call
	 */
	public void sendFrame(HMNetworkCall call){
		// The frame is sent with an empty path; the work is done by the HMNetworkCall.
		HMUtils.getDownloader(mCon).download("",call);
	}
	
	/**
	 * Create a network call object; the buffer and address are not attached to it
	 * @param temporaryBuffer	Byte array for the frame
	 * @param messageType Address of the frame
	 * @return HMNetworkCall object
	 */
	public HMNetworkCall getNetworkCall(byte[] temporaryBuffer, int messageType){

		HMNetworkCall call = new HMNetworkCall();
  
		// The buffer and messageType arguments are not used.
		call.callType = 2;
		 
		return call;
	}
	
	/**
	 * Creates a binary message
	 * @param bufferSize
	 * @param message
	 * @return Byte array
	 */
	public byte[] createWriteFrame(int bufferSize, byte[] message){

		return null;
	}

	/**
	 * Set switch times
	 * @param timeTemp
	 * @param type
	 */
	public void setSwitchTimes(byte[] timeTemp, int type){
		this.sendFrame(getNetworkCall(timeTemp, type));
	}

	public void setTimes(byte[] timeTemp, int type){
		// Program mode 1 offsets the address by 72 and every other mode by 40. The MCU and
		// connection-type branches send the same thing.
		if(program_mode==1){

			if(this.type == 4 ){ //MCU

				this.sendFrame(getNetworkCall(timeTemp, type + 72));

		   }else{
			   	this.sendFrame(getNetworkCall(timeTemp, type + 72));
			}
		}else{
			if(HMStatics.connectionType == 1){
				if(this.type == 4 ){ //MCU
					this.sendFrame(getNetworkCall(timeTemp, type + 40));

				}else{
					this.sendFrame(getNetworkCall(timeTemp, type + 40));
				}
			}else{
				if(this.type == 4 ){ //MCU
					this.sendFrame(getNetworkCall(timeTemp, type + 40));

			   }else{
				   this.sendFrame(getNetworkCall(timeTemp, type + 40));
				}
			}
		}
	}
	 

	/**
	 * Set run mode
	 * @param run_switch
	 */
	public void setRunMode(String run_switch){

		// The run switch must parse as a decimal integer; only its low byte is sent.
		byte tempForTime[] = {Integer.valueOf(run_switch).byteValue()};
		this.sendFrame(getNetworkCall(tempForTime, 23));				
	}
	
	/**
	 * Set temperature
	 * @param temp
	 */
	public void setTemp(String temp){

		byte tempForTime[] = {Integer.valueOf(temp).byteValue()};
		this.sendFrame(getNetworkCall(tempForTime, 18));	

	}
	
	/**
	 * set temperature hold
	 * @param temp	Temperature
	 * @param time	Time
	 */
	public void setTempHold(String temp, String time){
		// Hold sends two frames: the temperature to address 18, then the time to address 32.
		byte tempForTempSeting[] = {Integer.valueOf(temp).byteValue()};
		this.sendFrame(getNetworkCall(tempForTempSeting, 18));	
		byte tempForTimeSeting[] = new byte[2];
		// The time is parsed as a short, so values outside -32768 to 32767 throw. It is sent
		// little-endian, so 90 becomes 90 then 0.
		byte upper = (byte) (Short.valueOf(time) >> 8);
		byte lower = (byte) (Short.valueOf(time) & 0xff);
		tempForTimeSeting[0] = lower;
		tempForTimeSeting[1] = upper;
		this.sendFrame(getNetworkCall(tempForTimeSeting, 32));
	}

}
