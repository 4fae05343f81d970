// Plain stand-in for the cloud service and hub the app talks to: the HTTP form-POST API (only the
// last path segment counts), the chart image of the history screen, the hubs' and thermostats' UDP
// announcements, and a few controls under /standin/ for runs and tests. Listens on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class CloudStandIn {
	/** The port the app listens on for announcements while its pairing countdown is open. */
	public static final int ANNOUNCE_PORT = 1979;
	static final SecureRandom RANDOM = new SecureRandom();

	/** Everything the stand-in knows. Hold its lock (synchronized (state)) while changing it from a test. */
	public final State state = new State();
	HttpServer server;
	ExecutorService pool;
	ScheduledExecutorService timer;
	DatagramSocket udp;

	/** Starts on 127.0.0.1:port (0 = a free port), with the seed file's state if one is given. */
	public static CloudStandIn start(int port, String seedFileOrNull) throws IOException {
		CloudStandIn s = new CloudStandIn();
		if (seedFileOrNull != null)
			s.state.load(seedFileOrNull);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.udp = new DatagramSocket();
		s.timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "cloud-stand-in-announce");
			t.setDaemon(true);
			return t;
		});
		s.timer.scheduleAtFixedRate(s::announceAll, 0, 1, TimeUnit.SECONDS);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		timer.shutdownNow();
		udp.close();
	}

	/** A new unclaimed hub; it announces {"MAC":id,"token":token} until claimed through hm_add_device or 60 s pass. */
	public State.Announce announceHub() {
		synchronized (state) {
			State.Location l = new State.Location();
			l.id = state.newId("0A");
			l.pairingToken = token(4);
			state.locations.put(l.id, l);
			return announce("hub", l.id, l.pairingToken, null);
		}
	}

	/** A new thermostat for that location; it joins at once if the hub awaits one (PERMIT_JOIN, ZONE_TITLE), else
	 * announces until claimed through hm_ss_add_stat or 60 s pass. null if there is no such location. */
	public State.Announce announceStat(String locationId) {
		synchronized (state) {
			State.Location l = state.location(locationId);
			if (l == null)
				return null;
			State.Announce a = announce("stat", state.newId("0B"), token(4), l.id);
			join(state, l);
			return a;
		}
	}

	/** Marks a location's hub offline (status replies then carry a STATUS, which the app reads as offline) or back. */
	public void setOffline(String locationId, boolean on) {
		synchronized (state) {
			State.Location l = state.location(locationId);
			if (l != null)
				l.offline = on;
		}
	}

	State.Announce announce(String kind, String id, String token, String location) {
		State.Announce a = new State.Announce();
		a.kind = kind;
		a.id = id;
		a.token = token;
		a.location = location;
		a.until = System.currentTimeMillis() + 60000;
		state.announces.put(id, a);
		return a;
	}

	/** If loc awaits a thermostat and one of its own is announcing, that one joins under the awaited name. */
	static void join(State st, State.Location loc) {
		if (loc.joinUntil < System.currentTimeMillis())
			return;
		for (State.Announce a : st.announces.values())
			if (a.kind.equals("stat") && loc.id.equals(a.location)) {
				st.addZone(loc, a.id, loc.joinName);
				st.announces.remove(a.id);
				loc.joinName = null;
				loc.joinUntil = 0;
				return;
			}
	}

	void announceAll() {
		List<String> texts = new ArrayList<>();
		synchronized (state) {
			long now = System.currentTimeMillis();
			state.announces.values().removeIf(a -> a.until < now);
			for (State.Announce a : state.announces.values())
				texts.add("{\"MAC\":\"" + a.id + "\",\"token\":\"" + a.token + "\"}");
		}
		for (String t : texts)
			try {
				byte[] b = t.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), ANNOUNCE_PORT));
			} catch (IOException e) {
				// Nobody listening, or closing: the next second tries again.
			}
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals("chart")) {
				reply(ex, 200, "image/png", chart(p.getOrDefault("chd", "")));
				return;
			}
			String text;
			synchronized (state) {
				text = path.startsWith("/standin/") ? control(name, p)
						: state.replies.containsKey(name) ? state.replies.get(name) : api(name, p);
			}
			if (text == null)
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				reply(ex, 200, text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
						text.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	String control(String name, Map<String, String> p) {
		switch (name) {
			case "announce": {
				State.Announce a = "hub".equals(p.get("kind")) ? announceHub()
						: "stat".equals(p.get("kind")) ? announceStat(p.get("location")) : null;
				return a == null ? status(500) : json(obj("MAC", a.id, "token", a.token));
			}
			case "offline": {
				if (state.location(p.get("location")) == null)
					return status(500);
				setOffline(p.get("location"), "1".equals(p.get("on")));
				return status(1);
			}
		}
		return null;
	}

	String api(String name, Map<String, String> p) {
		long now = System.currentTimeMillis();
		switch (name) {
			// ---- accounts ----
			case "hm_user_login": {
				State.Account a = state.account(p.get("USERNAME"));
				if (a == null || !a.password.equals(p.get("PASSWORD")))
					return status(500);
				String t = token(16);
				state.sessions.put(t, a.username);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("STATUS", 1);
				m.put("TOKEN", t);
				m.putAll(state.devicesOf(a.username, now));
				return json(m);
			}
			case "hm_create_user": {
				String u = lower(p.get("USERNAME"));
				if (u.isEmpty() || p.getOrDefault("PASSWORD", "").isEmpty() || state.accounts.containsKey(u))
					return status(500);
				State.Account a = new State.Account();
				a.username = u;
				a.name = p.getOrDefault("NAME", "");
				a.password = p.get("PASSWORD");
				a.email = p.getOrDefault("EMAIL", "");
				state.accounts.put(u, a);
				return status(1);
			}
			case "hm_reset_request": {
				State.Account a = state.account(p.get("USERNAME"));
				if (a == null)
					return status(500);
				a.resetCode = String.format("%06d", RANDOM.nextInt(1000000));
				System.out.println("Password reset code for " + a.username + ": " + a.resetCode);
				return status(1);
			}
			case "hm_user_reset_password": {
				State.Account a = state.account(p.get("USERNAME"));
				String code = p.getOrDefault("RESETCODE", "").trim();
				if (a == null || a.resetCode == null || !a.resetCode.equals(code) || p.getOrDefault("PASSWORD", "").isEmpty())
					return status(500);
				a.password = p.get("PASSWORD");
				a.resetCode = null;
				return status(1);
			}

			// ---- locations ----
			case "hm_get_devices": {
				String u = user(p, "USERNAME", "token");
				if (u.isEmpty())
					return status(500);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("STATUS", 1);
				m.put("TOKEN", p.getOrDefault("token", ""));
				m.putAll(state.devicesOf(u, now));
				return json(m);
			}
			case "hm_remove_device": {
				String u = user(p, "USERNAME", "TOKEN");
				State.Location l = state.location(p.get("DEVICEID"));
				if (l == null)
					return status(500);
				if (u.equals(l.owner)) {
					l.owner = null;
					state.shares.removeIf(s -> s.deviceid.equals(l.id));
				} else
					state.shares.removeIf(s -> s.deviceid.equals(l.id) && u.equals(s.username));
				return status(1);
			}
			case "hm_add_device": {
				String id = p.getOrDefault("DEVICEID", "").replace("\"", "").trim();
				State.Location l = state.location(id);
				String u = user(p, "USERNAME", "TOKEN");
				if (l == null || l.owner != null || l.pairingToken == null || !l.pairingToken.equals(p.get("DEVICETOKEN")) || u.isEmpty())
					return status(500);
				l.owner = u;
				l.name = State.clean(p.get("NAME")).isEmpty() ? id : State.clean(p.get("NAME"));
				l.pairingToken = null;
				state.announces.remove(id);
				return status(1);
			}
			case "hm_time_zones":
				return json(obj("result", state.timeZones));
			case "hm_geo_state": {
				State.Location l = state.locationOf(p.get("device_id"));
				State.GeoUser g = l == null ? null : l.geo.get(lower(p.get("username")));
				return json(obj("state", g != null && g.enabled ? "1" : "0"));
			}

			// ---- status and commands ----
			case "hm_device_status": {
				if (!state.sessions.containsKey(p.getOrDefault("token", "")))
					return status(401);
				State.Location l = state.locationOf(p.get("device_id"));
				if (l == null)
					return status(500);
				if (l.offline)
					return status(0);
				return json(obj("devices", state.zonesJson(l, now)));
			}
			case "hm_add_command": {
				String id = p.getOrDefault("device_id", "");
				State.Location l = state.locationOf(id);
				State.Command c = new State.Command();
				if (l == null)
					c.reply = "{\"RESULT\":\"UNKNOWN DEVICE\"}";
				else if (l.offline)
					c.reply = "{\"RESULT\":\"HUB OFFLINE\"}";
				else
					c.reply = command(l, l.id.equals(id) ? null : new ArrayList<>(List.of(l.zone(id))), p.getOrDefault("command", ""));
				int n = state.nextCommand++;
				state.commands.put(n, c);
				return json(obj("COMMANDID", n));
			}
			case "hm_get_response": {
				State.Command c;
				try {
					c = state.commands.get(Integer.parseInt(p.getOrDefault("command_id", "").trim()));
				} catch (NumberFormatException e) {
					c = null;
				}
				if (c == null)
					return status(500);
				// The hub answers after a moment: the first poll finds it still pending.
				return c.polls++ == 0 ? "None" : c.reply;
			}
			case "hm_ss_multicommand": {
				if (!state.sessions.containsKey(p.getOrDefault("token", "")))
					return status(401);
				State.Location l = state.locationOf(p.get("location_id"));
				if (l == null)
					return status(500);
				if (l.offline)
					return json(obj("STATUS", 0, "DEVICE_ID", l.id));
				command(l, zones(l, p.getOrDefault("devices", "")), p.getOrDefault("command", ""));
				return json(obj("STATUS", 1, "DEVICE_ID", l.id));
			}
			case "hm_ss_add_stat": {
				State.Announce a = state.announces.get(p.getOrDefault("device_id", "").trim());
				State.Location l = state.location(p.get("location_id"));
				if (l == null && a != null)
					l = state.location(a.location);
				if (a == null || !a.kind.equals("stat") || l == null || !a.token.equals(p.get("pairingtoken")))
					return status(500);
				state.announces.remove(a.id);
				String joinName = l.joinUntil > now ? l.joinName : null;
				state.addZone(l, a.id, joinName);
				if (joinName != null)
					l.joinUntil = 0;
				return json(obj("STATUS", 1, "DEVICE_ID", a.id));
			}
			case "hm_ss_remove_stat": {
				State.Location l = state.locationOf(p.get("location_id"));
				if (l == null)
					return status(500);
				List<State.Zone> gone = zones(l, p.getOrDefault("device_id", ""));
				l.zones.removeAll(gone);
				for (List<String> g : l.groups.values())
					for (State.Zone z : gone)
						g.remove(z.id);
				return status(1);
			}
			case "hm_send_frame":
				return frame(state.locationOf(p.get("device_id")), p.getOrDefault("frame", ""));

			// ---- shares and geo ----
			case "hm_add_share": {
				String owner = user(p, "username", "token"), to = lower(p.get("reciept_username"));
				State.Location l = state.location(p.get("device_id"));
				if (l == null || to.isEmpty())
					return status(500);
				State.Share s = null;
				for (State.Share x : state.shares)
					if (x.deviceid.equals(l.id) && x.username.equals(to))
						s = x;
				if (s == null) {
					s = new State.Share();
					state.shares.add(s);
				}
				s.owner = owner;
				s.deviceid = l.id;
				s.username = to;
				s.share_name = State.clean(p.get("share_name"));
				s.type = Integer.parseInt(p.getOrDefault("type", "3").trim());
				s.expiry = Long.parseLong(p.getOrDefault("expiry", "0").trim());
				return status(1);
			}
			case "hm_remove_share_": {
				String to = lower(p.get("reciept_username"));
				state.shares.removeIf(s -> s.deviceid.equals(p.get("device_id")) && s.username.equals(to));
				return status(1);
			}
			case "hm_set_geo": {
				State.Location l = state.locationOf(p.get("device_id"));
				String u = lower(p.get("username"));
				if (l == null || u.isEmpty())
					return status(500);
				State.GeoUser g = l.geo.computeIfAbsent(u, k -> new State.GeoUser());
				g.enabled = "1".equals(p.get("enabled"));
				if (p.containsKey("direction"))
					g.home = "1".equals(p.get("direction"));
				return status(1);
			}
			case "hm_geo_users": {
				State.Location l = state.locationOf(p.get("device_id"));
				if (l == null)
					return json(obj("STATUS", "500"));
				List<String> names = new ArrayList<>();
				if (l.owner != null)
					names.add(l.owner);
				for (State.Share s : state.shares)
					if (s.deviceid.equals(l.id) && s.active(now) && !names.contains(s.username))
						names.add(s.username);
				for (String u : l.geo.keySet())
					if (!names.contains(u))
						names.add(u);
				List<Object> users = new ArrayList<>();
				for (String u : names) {
					State.GeoUser g = l.geo.getOrDefault(u, new State.GeoUser());
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("name", u);
					m.put("state", g.enabled);
					m.put("ishome", g.home);
					users.add(m);
				}
				State.GeoUser me = l.geo.get(lower(p.get("username")));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("STATUS", "1");
				m.put("ISHOME", me != null && me.home);
				m.put("USERS", users);
				return json(m);
			}
			case "hm_trigger_geo": {
				State.Location l = state.locationOf(p.get("device_id"));
				String u = lower(p.get("username"));
				if (l == null)
					return json(obj("STATUS", "500"));
				l.geo.computeIfAbsent(u, k -> new State.GeoUser()).home = "1".equals(p.get("direction"));
				boolean others = false;
				for (Map.Entry<String, State.GeoUser> e : l.geo.entrySet())
					others |= !e.getKey().equals(u) && e.getValue().enabled && e.getValue().home;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("STATUS", "1");
				m.put("ISHOME", others ? "1" : "0");
				m.put("INFO", obj("devices", state.zonesJson(l, now)));
				return json(m);
			}
			case "hm_debug":
				System.out.println("hm_debug " + p.get("device_id") + ": " + p.get("debug"));
				return status(1);
		}
		return null;
	}

	String command(State.Location l, List<State.Zone> zones, String command) {
		try {
			return Commands.apply(state, l, zones, command);
		} catch (RuntimeException e) {
			return "{\"RESULT\":\"INVALID COMMAND\"}";
		}
	}

	/** "ALL", or a comma list of zone ids (or names). */
	static List<State.Zone> zones(State.Location l, String list) {
		if (list.trim().equalsIgnoreCase("ALL"))
			return new ArrayList<>(l.zones);
		List<State.Zone> zones = new ArrayList<>();
		for (String id : list.split(",")) {
			State.Zone z = l.zone(id.replace("'", "").trim());
			if (z != null && !zones.contains(z))
				zones.add(z);
		}
		return zones;
	}

	/**
	 * A write frame as HMFrameFactory builds it: 168, length, dest, device id (2), count, then per
	 * command stream id, address (2, low first), data length, data; then 2 CRC bytes (not checked).
	 * Address 5 is global away: data 0 clears holiday and away on every zone, 1 sets away.
	 */
	String frame(State.Location l, String hex) {
		hex = hex.replaceAll("[^0-9A-Fa-f]", "");
		if (l == null || hex.length() < 12 || hex.length() % 2 != 0)
			return status(500);
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		if ((b[0] & 0xFF) != 168)
			return status(500);
		int at = 6;
		for (int n = 0; n < (b[5] & 0xFF) && at + 4 <= b.length; n++) {
			int address = (b[at + 1] & 0xFF) | (b[at + 2] & 0xFF) << 8, size = b[at + 3] & 0xFF;
			if (address == 5 && size > 0 && at + 4 < b.length)
				for (State.Zone z : l.zones) {
					if (b[at + 4] == 0) {
						z.holidayUntil = 0;
						z.away = false;
					} else
						z.away = true;
					z.writeCount++;
				}
			at += 4 + size;
		}
		return json(obj("STATUS", 1, "DEVICE_ID", l.id));
	}

	/** A PNG line chart of the values after "t:" (comma separated; anything not a number is a gap). */
	static byte[] chart(String chd) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String[] parts = chd.startsWith("t:") ? chd.substring(2).split(",") : new String[0];
		double[] v = new double[parts.length];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < parts.length; i++) {
			try {
				v[i] = Double.parseDouble(parts[i].trim());
			} catch (NumberFormatException e) {
				v[i] = Double.NaN;
			}
			if (!Double.isNaN(v[i])) {
				min = Math.min(min, v[i]);
				max = Math.max(max, v[i]);
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		min = Math.floor(min) - 1;
		max = Math.ceil(max) + 1;
		int w = 400, h = 200, left = 36, right = 8, top = 8, bottom = 16;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		for (int i = 0; i <= 4; i++) {
			int y = top + (h - top - bottom) * i / 4;
			g.setColor(new Color(220, 220, 220));
			g.drawLine(left, y, w - right, y);
			try {
				g.setColor(Color.GRAY);
				g.drawString(String.format(Locale.ROOT, "%.1f", max - (max - min) * i / 4), 2, y + 4);
			} catch (Throwable e) {
				// No fonts on this machine: the chart goes without its labels.
			}
		}
		g.setColor(Color.DARK_GRAY);
		g.drawLine(left, h - bottom, w - right, h - bottom);
		g.drawLine(left, top, left, h - bottom);
		g.setColor(new Color(220, 80, 30));
		g.setStroke(new BasicStroke(2));
		int px = -1, py = -1;
		for (int i = 0; i < v.length; i++) {
			if (Double.isNaN(v[i])) {
				px = -1;
				continue;
			}
			int x = left + (int) Math.round((w - left - right) * (v.length == 1 ? 0.5 : (double) i / (v.length - 1)));
			int y = top + (int) Math.round((h - top - bottom) * (max - v[i]) / (max - min));
			if (px >= 0)
				g.drawLine(px, py, x, y);
			else
				g.fillOval(x - 1, y - 1, 3, 3);
			px = x;
			py = y;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- small helpers ----

	/** The user a request names, or else the one its session token belongs to ("" if neither). */
	String user(Map<String, String> p, String nameKey, String tokenKey) {
		String u = lower(p.get(nameKey));
		return u.isEmpty() ? state.sessions.getOrDefault(p.getOrDefault(tokenKey, ""), "") : u;
	}

	static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}

	static String token(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			s.append(String.format("%02x", RANDOM.nextInt(256)));
		return s.toString();
	}

	static String status(int n) {
		return "{\"STATUS\":" + n + "}";
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static String json(Object o) {
		return State.GSON.toJson(o);
	}

	/** Arguments: port (default 8088), then an optional seed file. */
	public static void main(String[] args) throws IOException {
		CloudStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? args[1] : null);
		System.out.println("Cloud stand-in listening on " + s.baseUrl());
	}
}
