// Plain stand-in for the cloud service and hub the app talks to: the state both keep, in memory
// (accounts, sessions, locations = hubs with their zones, schedules and logs, shares, geo users,
// pending commands and announcements), and the JSON shapes the app reads from it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** All state; every request runs while holding its lock, and a test that changes it should too. */
public class State {
	public static final String[] PROGRAM_MODES = {"7DAY", "24HOURSFIXED", "5DAY/2DAY", "NONPROGRAMMABLE"};
	public static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
	public static final String[] PERIODS = {"wake", "leave", "return", "sleep"};
	public static final String[] SLOTS = {"time1", "time2", "time3", "time4"};
	public static final String[] STAT_MODES = {"THERMOSTAT", "TIMECLOCK", "FLOOR SENSOR", "REMOTE AIR SENSOR", "MODULATING"};
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public static class Account {
		public String username, name = "", password = "", email = "", resetCode;
	}

	public static class Share {
		public String owner, deviceid, username, share_name = "";
		public int type = 3;
		public long expiry;

		boolean active(long now) {
			return expiry == 0 || expiry * 1000 > now;
		}
	}

	public static class GeoUser {
		public boolean enabled, home;
	}

	public static class TimeZoneItem {
		public String TimeZoneId, GMT, DST;

		TimeZoneItem(String id, String gmt, String dst) {
			TimeZoneId = id;
			GMT = gmt;
			DST = dst;
		}
	}

	/** A hub. owner null = not claimed yet (pairingToken is then what its announcement carries). */
	public static class Location {
		public String id, name = "", owner, pairingToken;
		public int tempformat, programmode, timezone;
		public boolean dst = true, ntp = true, offline;
		public long clockOffset;
		public LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
		public Map<String, GeoUser> geo = new HashMap<>();
		public List<Zone> zones = new ArrayList<>();
		/** Name the next thermostat that joins by radio takes (PERMIT_JOIN / ZONE_TITLE), until joinUntil. */
		public String joinName;
		public long joinUntil;

		public Zone zone(String idOrName) {
			for (Zone z : zones)
				if (z.id.equals(idOrName))
					return z;
			for (Zone z : zones)
				if (z.name.equals(idOrName))
					return z;
			return null;
		}

		public long clock() {
			return System.currentTimeMillis() + clockOffset;
		}
	}

	/** A thermostat or timeclock. Temperatures are in the unit of its location. */
	public static class Zone {
		public String id, name = "";
		public List<String> statMode = new ArrayList<>(List.of("THERMOSTAT"));
		public int deviceType = 1;
		public double currentTemp = 20, setTemp = 21;
		/** The hub's text in place of currentTemp when set: "--.-" (no reading) or "255.255" (sensor error). */
		public String reading;
		public int holdTemp;
		public long holdUntil, holidayUntil;
		public boolean away, standby, lock, cooling, preheat, enableBoiler, floorLimit, offline, timerOn;
		public String lockPin = "", sensorSelection = "BUILT_IN_SENSOR";
		public int writeCount, preheatTime = 2, outputDelay, coolTemp = 24, switchingDiff = 1, frostTemp = 12,
				userLimit, floorLimitTemp = 28;
		/** {"monday":{"wake":["07:00",21],"leave":…,"return":…,"sleep":…},…} */
		public JsonObject comfort;
		/** {"monday":{"time1":["07:00","09:00"],…,"time4":…},…} */
		public JsonObject timeclock;
		/** "today" and "day:1" (sunday) … "day:7" (monday): quarter-hour temperatures. */
		public LinkedHashMap<String, double[]> templog;

		public boolean thermostat() {
			return statMode.contains("THERMOSTAT");
		}

		public boolean holdActive(long now) {
			return holdUntil > now;
		}

		public boolean holiday(long now) {
			return holidayUntil > now;
		}

		public boolean heating(long now) {
			double target = holdActive(now) ? holdTemp : setTemp;
			return thermostat() && !standby && !away && !holiday(now) && currentTemp < target;
		}
	}

	/** A hub or thermostat announcing itself by UDP until claimed or until. */
	public static class Announce {
		public String kind, id, token, location;
		public long until;
	}

	public static class Command {
		public String reply;
		public int polls;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, String> sessions = new HashMap<>();
	public final Map<String, Location> locations = new LinkedHashMap<>();
	public final List<Share> shares = new ArrayList<>();
	public final Map<Integer, Command> commands = new HashMap<>();
	public final Map<String, Announce> announces = new LinkedHashMap<>();
	public final List<TimeZoneItem> timeZones = new ArrayList<>(List.of(
			new TimeZoneItem("GMT", "0", "1"), new TimeZoneItem("GMT+1", "1", "1"), new TimeZoneItem("Other", "0", "0"),
			new TimeZoneItem("GMT+2", "2", "1"), new TimeZoneItem("GMT-5", "-5", "1")));
	public int nextCommand = 1;
	/** Replies given in place of an API call's own, by its name; null answers HTTP 404 (a failing server). */
	public final Map<String, String> replies = new HashMap<>();
	int nextId = 0x100;

	public Account account(String username) {
		return username == null ? null : accounts.get(username.trim().toLowerCase());
	}

	public Location location(String id) {
		return id == null ? null : locations.get(id);
	}

	public Zone zone(String id) {
		Location l = locationOf(id);
		return l == null ? null : l.zone(id);
	}

	/** The location with this id, or the one holding the zone with this id. */
	public Location locationOf(String id) {
		if (id == null)
			return null;
		if (locations.containsKey(id))
			return locations.get(id);
		for (Location l : locations.values())
			for (Zone z : l.zones)
				if (z.id.equals(id))
					return l;
		return null;
	}

	String newId(String prefix) {
		String id;
		do
			id = prefix + String.format("%010X", nextId++);
		while (locationOf(id) != null || announces.containsKey(id));
		return id;
	}

	/** A new zone of loc with default settings and schedules, in loc's unit. */
	public Zone addZone(Location loc, String id, String name) {
		Zone z = new Zone();
		z.id = id;
		z.name = name == null || clean(name).isEmpty() ? defaultName(loc) : clean(name);
		if (loc.tempformat == 1) {
			z.currentTemp = 68;
			z.setTemp = 70;
			z.coolTemp = 75;
			z.frostTemp = 54;
			z.floorLimitTemp = 82;
		}
		fill(loc, z);
		loc.zones.add(z);
		return z;
	}

	String defaultName(Location loc) {
		int n = loc.zones.size() + 1;
		while (loc.zone("Zone " + n) != null)
			n++;
		return "Zone " + n;
	}

	/** Gives a zone what a seed may leave out: hold temperature, schedules, a week of temperature log. */
	void fill(Location loc, Zone z) {
		if (z.holdTemp == 0)
			z.holdTemp = (int) Math.round(z.setTemp);
		if (z.comfort == null) {
			double high = loc.tempformat == 1 ? 70 : 21, low = loc.tempformat == 1 ? 61 : 16;
			z.comfort = new JsonObject();
			for (String d : DAYS) {
				JsonObject day = new JsonObject();
				day.add("wake", pair("07:00", num(high)));
				day.add("leave", pair("09:00", num(low)));
				day.add("return", pair("17:00", num(high)));
				day.add("sleep", pair("22:00", num(low)));
				z.comfort.add(d, day);
			}
		}
		if (z.timeclock == null) {
			z.timeclock = new JsonObject();
			for (String d : DAYS) {
				JsonObject day = new JsonObject();
				day.add("time1", pair("07:00", new JsonPrimitive("09:00")));
				day.add("time2", pair("17:00", new JsonPrimitive("22:00")));
				day.add("time3", pair("24:00", new JsonPrimitive("24:00")));
				day.add("time4", pair("24:00", new JsonPrimitive("24:00")));
				z.timeclock.add(d, day);
			}
		}
		if (z.templog == null) {
			z.templog = new LinkedHashMap<>();
			String[] keys = {"today", "day:1", "day:2", "day:3", "day:4", "day:5", "day:6", "day:7"};
			for (int k = 0; k < keys.length; k++) {
				double[] v = new double[96];
				for (int q = 0; q < 96; q++)
					v[q] = round1(z.currentTemp - 1 + 1.5 * Math.sin(2 * Math.PI * (q - 28) / 96) + 0.3 * Math.sin(k + q / 7.0));
				z.templog.put(keys[k], v);
			}
		}
	}

	/** Loads a seed file: {"accounts":[Account…],"locations":[Location… with "zones":[Zone…]],"shares":[Share…]}. */
	public void load(String path) throws IOException {
		JsonObject seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), JsonObject.class);
		if (seed.has("accounts"))
			for (Account a : GSON.fromJson(seed.get("accounts"), Account[].class)) {
				a.username = a.username.trim().toLowerCase();
				accounts.put(a.username, a);
			}
		if (seed.has("locations"))
			for (Location l : GSON.fromJson(seed.get("locations"), Location[].class)) {
				for (Zone z : l.zones)
					fill(l, z);
				locations.put(l.id, l);
			}
		if (seed.has("shares"))
			shares.addAll(List.of(GSON.fromJson(seed.get("shares"), Share[].class)));
	}

	// ---- the shapes the app reads ----

	/** A location as HMDevice reads it; type "0" owned, else the share's type. */
	Map<String, Object> locationJson(Location l, String type) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("deviceid", l.id);
		m.put("devicename", l.name);
		m.put("type", type);
		m.put("tempformat", String.valueOf(l.tempformat));
		m.put("programmode", String.valueOf(l.programmode));
		m.put("timezone", String.valueOf(l.timezone));
		m.put("devicetypeid", "2");
		return m;
	}

	/** {"devices":[…],"shares":[…]} of a user: owned locations, locations shared with them, shares they granted. */
	Map<String, Object> devicesOf(String username, long now) {
		List<Object> devices = new ArrayList<>(), granted = new ArrayList<>();
		for (Location l : locations.values())
			if (username.equals(l.owner))
				devices.add(locationJson(l, "0"));
		for (Share s : shares) {
			Location l = locations.get(s.deviceid);
			if (username.equals(s.username) && s.active(now) && l != null && l.owner != null)
				devices.add(locationJson(l, String.valueOf(s.type)));
			if (username.equals(s.owner))
				granted.add(s);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("devices", devices);
		m.put("shares", granted);
		return m;
	}

	/** A zone as HMMeshInfo reads it (keys as its @SerializedName). */
	Map<String, Object> zoneJson(Location l, Zone z, long now) {
		Map<String, Object> mode = new LinkedHashMap<>();
		for (String s : STAT_MODES)
			mode.put(s, z.statMode.contains(s));
		boolean hold = z.holdActive(now);
		long mins = hold ? (z.holdUntil - now + 59999) / 60000 : 0;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("device", z.name);
		m.put("deviceid", z.id);
		m.put("DEVICE_TYPE", z.deviceType);
		m.put("STAT_MODE", mode);
		m.put("PROGRAM_MODE", PROGRAM_MODES[l.programmode]);
		m.put("CURRENT_TEMPERATURE", z.reading != null ? z.reading : fmt(z.currentTemp));
		m.put("CURRENT_SET_TEMPERATURE", fmt(z.setTemp));
		m.put("HOLD_TEMPERATURE", z.holdTemp);
		m.put("HOLD_TIME", (mins / 60) + ":" + String.format(Locale.ROOT, "%02d", mins % 60));
		m.put("WRITE_COUNT", z.writeCount);
		m.put("HOLIDAY_DAYS", z.holiday(now) ? (int) ((z.holidayUntil - now + 86399999L) / 86400000L) : 0);
		m.put("PREHEAT_TIME", String.valueOf(z.preheatTime));
		m.put("OUTPUT_DELAY", z.outputDelay);
		m.put("COOLING_TEMPERATURE_IN_WHOLE_DEGREES", z.coolTemp);
		m.put("SENSOR_SELECTION", z.sensorSelection);
		m.put("LOCK_PIN_NUMBER", z.lockPin);
		m.put("OFFLINE", z.offline);
		m.put("AWAY", z.away);
		m.put("STANDBY", z.standby);
		m.put("LOCK", z.lock);
		m.put("HOLIDAY", z.holiday(now));
		m.put("HEATING", z.heating(now));
		m.put("PREHEAT", z.preheat);
		m.put("COOLING", z.cooling);
		m.put("TEMP_HOLD", hold && z.thermostat());
		m.put("TIMER", !z.thermostat() && (z.timerOn || hold));
		m.put("ENABLE_BOILER", z.enableBoiler);
		m.put("FLOOR_LIMIT", z.floorLimit);
		m.put("TEMPERATURE_FORMAT", l.tempformat == 1);
		return m;
	}

	List<Object> zonesJson(Location l, long now) {
		List<Object> list = new ArrayList<>();
		for (Zone z : l.zones)
			list.add(zoneJson(l, z, now));
		return list;
	}

	/** One zone's engineer data as HMEngineerData reads it. */
	Map<String, Object> engineerJson(Location l, Zone z) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(l.clock());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("SWITCHING DIFFERENTIAL", z.switchingDiff);
		m.put("FROST TEMPERATURE", z.frostTemp);
		m.put("OUTPUT DELAY", z.outputDelay);
		m.put("USER LIMIT  UPDOWN LIMIT ", z.userLimit);
		m.put("MAX PREHEAT", z.preheatTime);
		m.put("COOLING SET TEMPERATURE", z.coolTemp);
		m.put("FLOOR LIMIT TEMPERATURE", z.floorLimitTemp);
		m.put("CURRENT TIME HOURS", c.get(Calendar.HOUR_OF_DAY));
		m.put("CURRENT TIME MINUTES", c.get(Calendar.MINUTE));
		m.put("CURRENT DAY", (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		return m;
	}

	// ---- small helpers ----

	/** Names lose '/', '\', '"' and "'", which the app's rewriting of replies would break. */
	static String clean(String s) {
		return s == null ? "" : s.replaceAll("[/\\\\'\"]", " ").trim();
	}

	static String fmt(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/** A number as JSON: whole numbers without ".0". */
	static JsonPrimitive num(double v) {
		return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(round1(v));
	}

	static JsonArray pair(String a, JsonElement b) {
		JsonArray x = new JsonArray();
		x.add(a);
		x.add(b);
		return x;
	}
}
