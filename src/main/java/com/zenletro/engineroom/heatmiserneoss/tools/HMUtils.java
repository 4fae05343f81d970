package com.zenletro.engineroom.heatmiserneoss.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Patterns;

import com.google.gson.Gson;
import com.zenletro.engineroom.heatmiserneoss.HMLocations;
import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMHolidayCollection;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMLoginResponse;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMMeshThermostats;
import com.zenletro.engineroom.heatmiserneoss.dataobjects.HMProfileCollection;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMCommandResponse;
import com.zenletro.engineroom.heatmiserneoss.interfaces.HMDataUpdateEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Helpers shared by the screens: settings, screen size, stored profiles and holidays, frame
 * checksums and the calls every screen makes to the cloud.
 */
public class HMUtils {

	/** The last status of the current location. */
	public static HMMeshThermostats meshStats;

	/** Program formats by the hub's program mode number. */
	public static String[] formats = {"7DAY", "24HOURSFIXED", "5DAY/2DAY", "NONPROGRAMMABLE"};

	/**
	 * Created on the first call to getDownloader and shared after that.
	 */
	private static HMDCBDownloader downloader;

	public static boolean isTabletDevice(Context con) {
		// Size values grow with the screen, so LARGE and XLARGE both count as tablets.
		return (con.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static SharedPreferences config(Context con) {
		return con.getSharedPreferences("HMConfig", Context.MODE_PRIVATE);
	}

	public static String getConfigEntry(Context con, String key, String defaultValue) {
		return config(con).getString(key, defaultValue);
	}

	public static void storeConfigEntry(Context con, String key, String value) {
		// commit() writes synchronously and returns only once the value is stored.
		config(con).edit().putString(key, value).commit();
	}

	public static boolean isValidEmail(CharSequence email) {
		// null gives false rather than throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void setupProfiles(Context con) {
		Object stored = load(con, "profiles");
		// A missing or unreadable file gives an empty collection instead of null.
		HMStatics.collection = (stored != null) ? (HMProfileCollection) stored : new HMProfileCollection();
	}

	public static void setupHolidays(Context con) {
		Object stored = load(con, "holidays");
		HMStatics.collectionHoliday = (stored != null) ? (HMHolidayCollection) stored : new HMHolidayCollection();
	}

	public static void saveprofiles(HMProfileCollection collection, Context con) {
		save(con, "profiles", collection);
	}

	public static void saveholidays(HMHolidayCollection collection, Context con) {
		save(con, "holidays", collection);
	}

	/**
	 * Any failure, including a missing file, gives null.
	 */
	private static Object load(Context con, String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(con.getFileStreamPath(file)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void save(Context con, String file, Object value) {
		try {
			// Replaces the whole file. Failures are ignored.
			ObjectOutputStream out = new ObjectOutputStream(con.openFileOutput(file, Context.MODE_PRIVATE));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
		}
	}

	/** Writes the CRC-16 of body, low byte first, into the two bytes of frame after it. */
	public static void getCRCString(byte[] body, byte[] frame) {
		// CRC-16 with polynomial 0x1021, starting at 0xFFFF, high bit first. For the bytes of
		// "123456789" it gives 0x29B1, written as 0xB1 then 0x29. frame must be at least
		// body.length + 2 long.
		int crc = 0xFFFF;
		for (byte b : body) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				// crc is not masked to 16 bits. Higher bits only move upward, so the low 16 stay
				// correct and are the only ones written.
				crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
			}
		}
		frame[body.length] = (byte) crc;
		frame[body.length + 1] = (byte) (crc >> 8);
	}

	public static Number getShortValue(byte[] two, boolean littleEndian) {
		// Reads the first two bytes as a signed short. For example, {0x01, 0x02} gives 513
		// little-endian and 258 big-endian, while {0xFF, 0xFF} gives -1.
		return ByteBuffer.wrap(two).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).getShort();
	}

	/** A name as it goes between single quotes in a hub command: its backslashes and quotes escaped. */
	public static String quoted(String name) {
		// Backslashes are escaped first, so the ones added before quotes are not doubled. For
		// example, it's becomes it\'s and a\b becomes a\\b.
		return name.replace("\\", "\\\\").replace("'", "\\'");
	}

	/** The chart of one day's quarter-hour temperatures. */
	public static String getGraphURL(String[] values) {
		// Values are joined as they are. For example, {"18", "19.5"} ends the URL with
		// chd=t:18,19.5.
		return HMPairingActivity.serverUrl("https://chart.googleapis.com/chart?cht=lc&chs=600x300&chd=t:"
				+ android.text.TextUtils.join(",", values));
	}

	public static HMDCBDownloader getDownloader(Context con) {
		if (downloader == null) {
			downloader = new HMDCBDownloader();
		}
		return downloader;
	}

	/** The form fields nearly every call sends. */
	public static HashMap<String, String> standardFields() {
		// A fresh map on every call, so callers can add fields without affecting each other.
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("token", HMStatics.token);
		fields.put("devkey", HMStatics.holder);
		fields.put("vendorid", HMStatics.vendorid);
		fields.put("devicetypeid", "2");
		return fields;
	}

	/** Posts in the background; the reply text, or "" on failure, goes to the main thread. */
	static abstract class PostTask extends AsyncTask<String, Void, String> {
		abstract String post() throws Exception;

		void reply(String result) {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Every exception, including an HTTP error status, becomes "", so reply() always
				// gets a string.
				return post();
			} catch (Exception ex) {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread.
			reply(result);
		}
	}

	/**
	 * Logs in and hands the reply to loc, an HMCommandResponse or HMDataUpdateEvent. A successful
	 * login also keeps the new session token.
	 */
	public static class LoginTask extends PostTask {
		public String username, password;
		public Object loc;

		@Override
		String post() throws Exception {
			HashMap<String, String> fields = standardFields();
			fields.put("USERNAME", username);
			fields.put("PASSWORD", password);
			String text = HMPairingActivity.performPostCall("https://hub.example/hm_user_login", fields);
			// Gson throws on a reply that is not JSON, and the task then ends as "" like a network
			// failure.
			HMLoginResponse response = new Gson().fromJson(text, HMLoginResponse.class);
			if (response != null && response.STATUS == 1) {
				HMStatics.token = response.TOKEN;
			}
			return text;
		}

		@Override
		void reply(String result) {
			// loc must be one of the two types, or the cast throws.
			if (loc instanceof HMCommandResponse) {
				((HMCommandResponse) loc).event(result);
			} else {
				((HMDataUpdateEvent) loc).event(result);
			}
		}
	}

	/** Sends a command to the current location. */
	public static class SendCommandTask extends PostTask {
		public String command;
		public Context con;

		@Override
		String post() throws Exception {
			HashMap<String, String> fields = standardFields();
			fields.put("device_id", HMStatics.device_id);
			fields.put("command", command);
			return HMPairingActivity.performPostCall("https://hub.example/hm_add_command", fields);
		}
	}

	/** Sends a command to some zones of the current location: one id, a comma list or "ALL". */
	public static class SendMultiCommandTask extends PostTask {
		public String command, deviceid;
		public Context con;

		@Override
		String post() throws Exception {
			HashMap<String, String> fields = standardFields();
			fields.put("location_id", HMStatics.device_id);
			fields.put("command", command);
			fields.put("devices", deviceid);
			return HMPairingActivity.performPostCall("https://hub.example/hm_ss_multicommand", fields);
		}
	}

	/**
	 * Enters the remembered location: the location list does that by itself when it finds the
	 * remembered one and has no "skip".
	 */
	public static class SendCommandDevice {
		public String deviceid;
		public Activity act;

		public void execute() {
			act.startActivity(new Intent(act, HMLocations.class));
			// Finished so the current screen leaves the back stack.
			act.finish();
		}
	}
}
