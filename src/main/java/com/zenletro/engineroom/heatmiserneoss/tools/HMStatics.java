package com.zenletro.engineroom.heatmiserneoss.tools;

import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMComfortTimes;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDCB100;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMDevice;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMGeoState;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMHolidayCollection;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshInfo;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileCollection;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMTimerRoot;

import java.util.Date;

/**
 * State shared by the screens: the session, the current location and zone, and the values that
 * pass from one screen to the next.
 */
public class HMStatics {
	/**
	 * The session. LoginTask replaces token when a login succeeds, and HMLogin then sets all
	 * three.
	 */
	public static String username = "";
	public static String password = "";
	public static String token = "";
	/**
	 * The current location's id. It is sent as device_id by single commands and as location_id by
	 * multi commands.
	 */
	public static String device_id = "";
	public static String device_name = "";
	/** Sent as devkey with every call. */
	public static String holder = "android";
	public static String vendorid = "1";
	/** The hub or location the pairing steps act on. */
	public static String deviceSetupID = "";
	/** Pairing token taken from the hub's announcement. */
	public static String addtoken = "";

	/**
	 * The last successful login reply, set by HMLogin.
	 */
	public static HMLoginResponse locationsList;
	public static HMDevice device;
	public static HMDCB100 stateDCB;
	public static HMGeoState geoState;
	public static HMMeshInfo roomDetails;

	public static int repeaterCount = 0;
	public static int profileID = -1;
	/** 1 is the cloud hub; 2 and 3 are the other hub kinds the screens know. */
	public static int connectionType = 1;

	/** 0 gives the Celsius ranges, anything else the Fahrenheit ones. */
	public static int tempValue = 0;
	/** The unit text put after every temperature. */
	public static String tempformat = "\u00B0C";

	public static int[] PINCODE = new int[4];
	public static String pin = "0";

	public static HMComfortTimes copyArray;
	public static HMTimerRoot timerCopyArray;
	public static Date commandIDWrite;

	/**
	 * Replaced by HMUtils.setupProfiles and setupHolidays. Starting with empty collections means
	 * they are not null before those run.
	 */
	public static HMProfileCollection collection = new HMProfileCollection();
	public static HMHolidayCollection collectionHoliday = new HMHolidayCollection();

	/** The schedule a new profile starts from. */
	public static String profileSetup = "{\"box\":{"
			+ "\"monday\":{\"wake\":[\"07:00\",21],\"leave\":[\"09:00\",16],\"return\":[\"17:00\",21],\"sleep\":[\"22:00\",16]},"
			+ "\"tuesday\":{\"wake\":[\"07:00\",21],\"leave\":[\"09:00\",16],\"return\":[\"17:00\",21],\"sleep\":[\"22:00\",16]},"
			+ "\"wednesday\":{\"wake\":[\"07:00\",21],\"leave\":[\"09:00\",16],\"return\":[\"17:00\",21],\"sleep\":[\"22:00\",16]},"
			+ "\"thursday\":{\"wake\":[\"07:00\",21],\"leave\":[\"09:00\",16],\"return\":[\"17:00\",21],\"sleep\":[\"22:00\",16]},"
			+ "\"friday\":{\"wake\":[\"07:00\",21],\"leave\":[\"09:00\",16],\"return\":[\"17:00\",21],\"sleep\":[\"22:00\",16]},"
			+ "\"saturday\":{\"wake\":[\"08:00\",21],\"leave\":[\"10:00\",21],\"return\":[\"17:00\",21],\"sleep\":[\"23:00\",16]},"
			+ "\"sunday\":{\"wake\":[\"08:00\",21],\"leave\":[\"10:00\",21],\"return\":[\"17:00\",21],\"sleep\":[\"23:00\",16]}}}";

	/**
	 * Each value carries the package name as a prefix, so it cannot clash with another app's.
	 */
	public static String filterLock = "com.zenletro.engineroom.heatmiserneoss.LOCK";
	public static String filterSummer = "com.zenletro.engineroom.heatmiserneoss.SUMMER";
	public static String filterTempHold = "com.zenletro.engineroom.heatmiserneoss.TEMPHOLD";
	public static String filterHoliday = "com.zenletro.engineroom.heatmiserneoss.HOLIDAY";
	public static String filterCopyHold = "com.zenletro.engineroom.heatmiserneoss.COPYHOLD";
	public static String filterSwitch = "com.zenletro.engineroom.heatmiserneoss.SWITCH";

	public static boolean isTablet = false;

	/** 0 sets Celsius, 1 Fahrenheit. */
	public static void setTempFormat(int format) {
		// tempValue and tempformat must change together, so set them only through here.
		tempValue = format;
		tempformat = (format == 0) ? "\u00B0C" : "\u00B0F";
	}
}
