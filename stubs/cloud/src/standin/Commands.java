// Plain stand-in for the cloud service and hub the app talks to: the hub's side of the commands the
// app sends ({'SET_TEMP':[21,'id']} and the rest): each changes the state it names and gets a reply.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Commands {
	static final String OK = "{\"RESULT\":\"OK\"}";
	static final Set<String> WRITES = Set.of("SET_TEMP", "HOLD", "TIMER_HOLD_ON", "BOOST_ON", "CANCEL_HOLD_ALL", "TIMER_ON",
			"TIMER_OFF", "FROST_ON", "FROST_OFF", "AWAY_ON", "AWAY_OFF", "LOCK", "UNLOCK", "COOL", "HEAT", "HOLIDAY",
			"CANCEL_HOLIDAY", "SET_COMFORT_LEVELS", "SET_TIMECLOCK", "SET_PREHEAT", "SET_DIFF", "SET_FROST", "SET_DELAY",
			"USER_LIMIT", "SET_COOL_TEMP", "SET_FLOOR");

	/**
	 * Applies one command to loc. zones: the zones it was addressed to (a zone's device_id, or the
	 * device list of a multicommand), or null when it was addressed to the location itself: then the
	 * zones named inside the command count, or every zone when it names none. Returns the reply text.
	 */
	static String apply(State st, State.Location loc, List<State.Zone> zones, String command) {
		JsonObject cmd;
		try {
			JsonReader reader = new JsonReader(new StringReader(command.trim()));
			cmd = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (RuntimeException e) {
			return "{\"RESULT\":\"INVALID COMMAND\"}";
		}
		if (cmd.size() == 0)
			return "{\"RESULT\":\"INVALID COMMAND\"}";
		String name = cmd.keySet().iterator().next();
		JsonElement arg = cmd.get(name);
		long now = System.currentTimeMillis();
		boolean addressed = zones != null;
		if (zones == null)
			zones = named(loc, arg, name.equals("HOLIDAY") ? 2 : 0);
		switch (name) {
			// ---- the location (hub) ----
			case "SET_TEMP_FORMAT": {
				int f = arg.getAsString().trim().toUpperCase().startsWith("F") ? 1 : 0;
				if (f != loc.tempformat)
					for (State.Zone z : loc.zones)
						convert(z, f == 1);
				loc.tempformat = f;
				bump(loc.zones);
				return OK;
			}
			case "SET_FORMAT": {
				String f = arg.getAsString().trim().replace(' ', '/');
				for (int i = 0; i < State.PROGRAM_MODES.length; i++)
					if (State.PROGRAM_MODES[i].equalsIgnoreCase(f))
						loc.programmode = i;
				bump(loc.zones);
				return OK;
			}
			case "TIME_ZONE":
				for (int i = 0; i < st.timeZones.size(); i++)
					if (!st.timeZones.get(i).TimeZoneId.equals("Other")
							&& Double.parseDouble(st.timeZones.get(i).GMT) == arg.getAsDouble()) {
						loc.timezone = i;
						break;
					}
				return OK;
			case "DST_ON":
			case "DST_OFF":
				loc.dst = name.equals("DST_ON");
				return OK;
			case "NTP_ON":
				loc.ntp = true;
				loc.clockOffset = 0;
				return OK;
			case "NTP_OFF":
				// A clock set by hand: the time zone the app reports for it is "Other".
				loc.ntp = false;
				for (int i = 0; i < st.timeZones.size(); i++)
					if (st.timeZones.get(i).TimeZoneId.equals("Other"))
						loc.timezone = i;
				return OK;
			case "SET_TIME":
			case "SET_DATE": {
				JsonArray a = arg.getAsJsonArray();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(loc.clock());
				if (name.equals("SET_TIME")) {
					c.set(Calendar.HOUR_OF_DAY, a.get(0).getAsInt());
					c.set(Calendar.MINUTE, a.get(1).getAsInt());
				} else {
					int y = a.get(0).getAsInt();
					c.set(y < 100 ? y + 2000 : y, a.get(1).getAsInt() - 1, a.get(2).getAsInt());
				}
				loc.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
				return OK;
			}
			case "READ_DCB": {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(loc.clock());
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("CORF", loc.tempformat == 1 ? "F" : "C");
				m.put("PROGFORMAT", loc.programmode);
				m.put("TIMEZONE", loc.timezone);
				m.put("NTP", loc.ntp ? "Running" : "Stopped");
				m.put("DSTON", loc.dst);
				m.put("DSTAUTO", loc.dst);
				m.put("TIME", new SimpleDateFormat("HH:mm", Locale.ROOT).format(c.getTime()));
				m.put("DATE", new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(c.getTime()));
				return State.GSON.toJson(m);
			}
			case "GET_GROUPS":
				return State.GSON.toJson(loc.groups);
			case "CREATE_GROUP": {
				JsonArray a = arg.getAsJsonArray();
				List<String> ids = new ArrayList<>();
				for (State.Zone z : named(loc, a.get(0), 0))
					ids.add(z.id);
				loc.groups.put(State.clean(a.get(1).getAsString()), ids);
				return OK;
			}
			case "PERMIT_JOIN": {
				JsonArray a = arg.getAsJsonArray();
				if (a.get(0).isJsonPrimitive() && a.get(0).getAsJsonPrimitive().isNumber())
					open(st, loc, a.size() > 1 ? a.get(1).getAsString() : null, a.get(0).getAsInt());
				return OK;
			}
			case "ZONE_TITLE": {
				JsonArray a = arg.getAsJsonArray();
				String to = State.clean(a.get(1).getAsString());
				State.Zone z = addressed ? (zones.isEmpty() ? null : zones.get(0)) : loc.zone(State.clean(a.get(0).getAsString()));
				if (z == null) {
					// No such zone yet: the name waits for the thermostat that joins next.
					open(st, loc, to, 120);
					return OK;
				}
				z.name = to.isEmpty() ? z.name : to;
				bump(List.of(z));
				return OK;
			}

			// ---- reads ----
			case "READ_COMFORT_LEVELS":
			case "READ_TIMECLOCK": {
				if (zones.isEmpty())
					return "{}";
				State.Zone z = zones.get(0);
				JsonObject sched = name.equals("READ_TIMECLOCK") ? z.timeclock : z.comfort;
				JsonObject r = new JsonObject();
				r.add(" ", sched.deepCopy());
				r.add(z.name, sched.deepCopy());
				return State.GSON.toJson(r);
			}
			case "ENGINEERS_DATA": {
				// The asked zone first (one screen reads the first key), then the others of the
				// location (the tablet screen looks up every zone by name).
				Map<String, Object> m = new LinkedHashMap<>();
				for (State.Zone z : zones)
					m.put(z.name, st.engineerJson(loc, z));
				for (State.Zone z : loc.zones)
					if (!m.containsKey(z.name))
						m.put(z.name, st.engineerJson(loc, z));
				return State.GSON.toJson(m);
			}
			case "GET_TEMPLOG": {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(loc.clock());
				int today = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 15 + 1;
				Map<String, Object> r = new LinkedHashMap<>();
				for (String key : new String[] {"today", "day:1", "day:2", "day:3", "day:4", "day:5", "day:6", "day:7"}) {
					Map<String, Object> day = new LinkedHashMap<>();
					for (State.Zone z : zones) {
						List<Double> values = new ArrayList<>();
						double[] v = z.templog.get(key);
						for (int i = 0; v != null && i < v.length && (i < today || !key.equals("today")); i++)
							values.add(v[i]);
						day.put(z.name, values);
					}
					r.put(key, day);
				}
				return State.GSON.toJson(r);
			}
		}

		// ---- writes to zones ----
		if (!WRITES.contains(name))
			// Profiles and the like: screens the app does not offer. Answered, nothing changes.
			return "{\"RESULT\":\"UNKNOWN COMMAND\"}";
		for (State.Zone z : zones) {
			switch (name) {
				case "SET_TEMP":
					z.setTemp = arg.getAsJsonArray().get(0).getAsDouble();
					break;
				case "HOLD": {
					JsonObject h = arg.getAsJsonArray().get(0).getAsJsonObject();
					int minutes = h.get("hours").getAsInt() * 60 + h.get("minutes").getAsInt();
					z.holdTemp = (int) Math.round(h.get("temp").getAsDouble());
					z.holdUntil = minutes > 0 ? now + minutes * 60000L : 0;
					break;
				}
				case "TIMER_HOLD_ON":
					z.holdUntil = now + arg.getAsJsonArray().get(0).getAsInt() * 60000L;
					break;
				case "BOOST_ON": {
					JsonObject h = arg.getAsJsonArray().get(0).getAsJsonObject();
					z.holdUntil = now + (h.get("hours").getAsInt() * 60 + h.get("minutes").getAsInt()) * 60000L;
					break;
				}
				case "CANCEL_HOLD_ALL":
					z.holdUntil = 0;
					break;
				case "TIMER_ON":
				case "TIMER_OFF":
					z.timerOn = name.equals("TIMER_ON");
					break;
				case "FROST_ON":
				case "FROST_OFF":
					z.standby = name.equals("FROST_ON");
					break;
				case "AWAY_ON":
				case "AWAY_OFF":
					z.away = name.equals("AWAY_ON");
					break;
				case "LOCK": {
					StringBuilder pin = new StringBuilder();
					for (JsonElement d : arg.getAsJsonArray().get(0).getAsJsonArray())
						pin.append(d.getAsInt());
					z.lock = true;
					z.lockPin = pin.toString();
					break;
				}
				case "UNLOCK":
					z.lock = false;
					break;
				case "COOL":
				case "HEAT":
					z.cooling = name.equals("COOL");
					break;
				case "HOLIDAY": {
					long until = parseTime(arg.getAsJsonArray().get(1).getAsString());
					z.holidayUntil = until > now ? until : 0;
					break;
				}
				case "CANCEL_HOLIDAY":
					z.holidayUntil = 0;
					break;
				case "SET_COMFORT_LEVELS":
					store(z.comfort, arg.getAsJsonArray().get(0).getAsJsonObject(), State.PERIODS, loc.programmode);
					break;
				case "SET_TIMECLOCK":
					store(z.timeclock, arg.getAsJsonArray().get(0).getAsJsonObject(), State.SLOTS, loc.programmode);
					break;
				case "SET_PREHEAT":
					z.preheatTime = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "SET_DIFF":
					z.switchingDiff = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "SET_FROST":
					z.frostTemp = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "SET_DELAY":
					z.outputDelay = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "USER_LIMIT":
					z.userLimit = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "SET_COOL_TEMP":
					z.coolTemp = arg.getAsJsonArray().get(0).getAsInt();
					break;
				case "SET_FLOOR":
					z.floorLimitTemp = arg.getAsJsonArray().get(0).getAsInt();
					break;
			}
			z.writeCount++;
		}
		return OK;
	}

	/** The zones of loc that the strings in arg name (by id or name; arrays searched, objects not), from index skip on. */
	static List<State.Zone> named(State.Location loc, JsonElement arg, int skip) {
		List<String> names = new ArrayList<>();
		strings(arg, names, skip);
		names.removeIf(String::isEmpty);
		if (names.isEmpty())
			return new ArrayList<>(loc.zones);
		List<State.Zone> zones = new ArrayList<>();
		for (String n : names) {
			State.Zone z = loc.zone(n.trim());
			if (z != null && !zones.contains(z))
				zones.add(z);
		}
		return zones;
	}

	static void strings(JsonElement e, List<String> out, int skip) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString())
			out.add(e.getAsString());
		else if (e.isJsonArray())
			for (int i = skip; i < e.getAsJsonArray().size(); i++)
				strings(e.getAsJsonArray().get(i), out, 0);
	}

	static void bump(List<State.Zone> zones) {
		for (State.Zone z : zones)
			z.writeCount++;
	}

	/** Lets the next thermostat that joins loc by radio take this name, for secs seconds. */
	static void open(State st, State.Location loc, String name, int secs) {
		loc.joinName = name;
		loc.joinUntil = System.currentTimeMillis() + secs * 1000L;
		CloudStandIn.join(st, loc);
	}

	/** Stores a schedule the app sent: in 5DAY/2DAY monday stands for weekdays and sunday for the weekend, in 24HOURSFIXED sunday for every day. */
	static void store(JsonObject into, JsonObject sent, String[] keys, int mode) {
		for (int d = 0; d < 7; d++) {
			String from = State.DAYS[d];
			if (mode == 2)
				from = d < 5 ? "monday" : "sunday";
			else if (mode == 1)
				from = "sunday";
			if (!sent.has(from) || !sent.get(from).isJsonObject())
				continue;
			JsonObject day = into.getAsJsonObject(State.DAYS[d]);
			if (day == null)
				into.add(State.DAYS[d], day = new JsonObject());
			JsonObject src = sent.getAsJsonObject(from);
			for (String k : keys) {
				if (!src.has(k))
					continue;
				JsonArray in = src.getAsJsonArray(k), out = new JsonArray();
				for (JsonElement v : in) {
					if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber())
						out.add(State.num(v.getAsDouble()));
					else
						out.add(time(v.getAsString()));
				}
				day.add(k, out);
			}
		}
	}

	/** "7:5" / "07:05" -> "07:05". */
	static String time(String t) {
		String[] p = t.trim().split(":");
		try {
			return String.format(Locale.ROOT, "%02d:%02d", Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
		} catch (RuntimeException e) {
			return t.trim();
		}
	}

	/** "HHmmssddMMyyyy" -> epoch millis, 0 if unreadable. */
	static long parseTime(String s) {
		try {
			return new SimpleDateFormat("HHmmssddMMyyyy", Locale.ROOT).parse(s.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Moves a zone's temperatures to the other unit. */
	static void convert(State.Zone z, boolean toF) {
		z.currentTemp = State.round1(conv(z.currentTemp, toF));
		z.setTemp = Math.round(conv(z.setTemp, toF));
		z.holdTemp = (int) Math.round(conv(z.holdTemp, toF));
		z.frostTemp = (int) Math.round(conv(z.frostTemp, toF));
		z.coolTemp = (int) Math.round(conv(z.coolTemp, toF));
		z.floorLimitTemp = (int) Math.round(conv(z.floorLimitTemp, toF));
		for (String d : State.DAYS) {
			JsonObject day = z.comfort.getAsJsonObject(d);
			for (String p : State.PERIODS)
				if (day != null && day.has(p)) {
					JsonArray a = day.getAsJsonArray(p);
					a.set(1, State.num(Math.round(conv(a.get(1).getAsDouble(), toF))));
				}
		}
		for (double[] v : z.templog.values())
			for (int i = 0; i < v.length; i++)
				v[i] = State.round1(conv(v[i], toF));
	}

	static double conv(double v, boolean toF) {
		return toF ? v * 9 / 5 + 32 : (v - 32) * 5 / 9;
	}
}
