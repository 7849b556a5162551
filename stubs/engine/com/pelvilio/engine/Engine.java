/*
 * Stand-in for the missing native "tv" engine: its state (config, saved trips and folders, live
 * controllers), the one dispatcher that answers Controller.query, and the pushes through
 * Controller.notify. Config is kept in config.json and the saved trips and folders in trips.json,
 * both in the savedPrefs folder. The command handlers sit beside it, one class per screen group.
 */
package com.pelvilio.engine;

import android.os.Handler;
import android.os.Looper;

import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Data.Struct;
import com.pelvilio.tv.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Engine {

	/**
	 * Answers the commands of one prefix (the part of the ApiCommand name before '_'): the class
	 * com.pelvilio.engine.<prefix>Commands. A prefix with no such class answers null.
	 */
	interface Handler {
		Object handle(Ctl ctl, String action, Object[] args);

		/** False when the screen's params name nothing that exists; the controller is then inactive. */
		default boolean accepts(Ctl ctl) {
			return true;
		}
	}

	/** The engine's side of one Controller. */
	public static class Ctl {
		public final long id;
		public final Screen screen;
		public final Map<String, Object> params;
		public final Controller controller;
		public boolean started;
		public final Map<String, Object> state = new HashMap<>();

		Ctl(long id, Screen screen, Map<String, Object> params, Controller controller) {
			this.id = id;
			this.screen = screen;
			this.params = params == null ? new HashMap<>() : params;
			this.controller = controller;
		}

		public String param(String key) {
			Object o = params.get(key);
			return o == null ? "" : o.toString();
		}
	}

	/** What the engine does with the callbacks of an HttpRequest it started. */
	public interface HttpListener {
		void header(String name, String value);

		void data(byte[] bytes, int count);

		void completion(int status);
	}

	static final Map<Long, Runnable> timerTasks = new HashMap<>();
	static final Map<Long, HttpListener> httpListeners = new HashMap<>();

	/** The app's own Timer, whose run() calls the task. */
	public static com.pelvilio.tv.Timer timer(Runnable task) {
		long tag = nextId++;
		timerTasks.put(tag, task);
		return new com.pelvilio.tv.Timer(tag);
	}

	/** The app's own HttpRequest, whose callbacks reach the listener. */
	public static com.pelvilio.tv.HttpRequest http(HttpListener listener) {
		long tag = nextId++;
		httpListeners.put(tag, listener);
		return new com.pelvilio.tv.HttpRequest(tag);
	}

	/** A GET through the app's own HttpRequest: done gets the body when the status is 200, else null. */
	static void get(String url, Consumer<String> done) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		http(new HttpListener() {
			@Override
			public void header(String name, String value) {
			}

			@Override
			public void data(byte[] bytes, int count) {
				body.write(bytes, 0, count);
			}

			@Override
			public void completion(int status) {
				done.accept(status == 200 ? body.toString(StandardCharsets.UTF_8) : null);
			}
		}).start("GET", url, null, false);
	}

	/** A saved trip: one or more legs, each from one stop to another of a database. */
	public static class Trip {
		public String id;
		public List<Leg> legs = new ArrayList<>();
		public String srcName = "", dstName = "";
		public boolean locked;
		public int level, displayMode;
		public long savedUntil;

		public Leg first() {
			return legs.get(0);
		}

		public Leg last() {
			return legs.get(legs.size() - 1);
		}
	}

	public static class Leg {
		public String db, src, dst;
		/** Chosen line-dir ids; empty means all that serve the pair. */
		public List<String> lineDirs = new ArrayList<>();
		/** Connection time to the next leg in seconds; -60 means automatic. */
		public int connSecs = -60;
		/** A fixed route for a pair no line serves: its parts, each on one line-dir; empty for none. */
		public List<Leg> route = new ArrayList<>();

		public Network.Stop srcStop() {
			return Network.stop(db, src);
		}

		public Network.Stop dstStop() {
			return Network.stop(db, dst);
		}

		public List<Network.LineDir> serving() {
			List<Network.LineDir> l = Network.db(db).lineDirsBetween(srcStop(), dstStop());
			if (!lineDirs.isEmpty())
				l.removeIf(ld -> !lineDirs.contains(ld.id()));
			return l;
		}
	}

	/** One departure of a leg: a service of a line that serves the pair, on one day. */
	public static class Departure {
		public final Leg leg;
		public final Network.Service service;
		/** Local midnight of the service's day, in ms. */
		public final long day;

		public Departure(Leg leg, Network.Service service, long day) {
			this.leg = leg;
			this.service = service;
			this.day = day;
		}

		public long at(Network.Stop stop) {
			return day + service.timeAt(service.indexOf(stop)) * 60000L;
		}

		public long dep() {
			return at(leg.srcStop());
		}

		public long arr() {
			return at(leg.dstStop());
		}

		/** The query info that SDActivity and ConnectActivity are handed (a QueryInfo's values). */
		public Map<String, Object> values() {
			Map<String, Object> v = new HashMap<>();
			v.put("db", leg.db);
			v.put("line", service.lineDir.id());
			v.put("src", leg.src);
			v.put("dst", leg.dst);
			v.put("start", Integer.toString(service.start));
			v.put("day", Long.toString(day));
			return v;
		}

		public static Departure of(Map<String, Object> values) {
			Leg leg = new Leg();
			leg.db = (String) values.get("db");
			leg.src = (String) values.get("src");
			leg.dst = (String) values.get("dst");
			Network.LineDir ld = Network.db(leg.db).lineDir((String) values.get("line"));
			return new Departure(leg, new Network.Service(ld, Integer.parseInt((String) values.get("start"))),
					Long.parseLong((String) values.get("day")));
		}
	}

	/** Pinned by a test that needs a fixed time; otherwise the system clock. */
	public static long clock = -1;

	public static long now() {
		return clock >= 0 ? clock : System.currentTimeMillis();
	}

	public static long midnight(long millis) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The leg's departures on the given number of days from the day of fromMillis, by time. */
	public static List<Departure> departures(Leg leg, long fromMillis, int days) {
		List<Departure> l = new ArrayList<>();
		long day = midnight(fromMillis);
		for (int d = 0; d < days; d++, day = midnight(day + 36 * 3600000L))
			for (Network.Service s : Network.db(leg.db).services(leg.serving(), leg.srcStop()))
				l.add(new Departure(leg, s, day));
		return l;
	}

	public static class Folder {
		public String id, name;
		public List<Trip> trips = new ArrayList<>();
	}

	/** Top-level rows, each a Trip or a Folder. */
	public static final List<Object> rows = new ArrayList<>();
	public static final Map<String, Object> config = new LinkedHashMap<>();
	public static final Map<Long, Ctl> controllers = new LinkedHashMap<>();
	private static final Map<String, Handler> handlers = new HashMap<>();
	private static File configFile, tripsFile;
	/** What trips.json holds, to write it only when the trips change. */
	private static String tripsWritten;
	private static long nextId = 1;
	static boolean use24Hour;

	/** A trip or folder id, unique across installs that sync. */
	public static String newId() {
		return java.util.UUID.randomUUID().toString();
	}

	/**
	 * Main.init: a fresh state, with the config read from config.json in the given folder and the
	 * trips and folders from trips.json.
	 */
	static void init(String savedPrefs) {
		rows.clear();
		config.clear();
		controllers.clear();
		timerTasks.clear();
		httpListeners.clear();
		SyncCommands.reset();
		TimetableListCommands.disabled.clear();
		AutoUpdateCommands.reset();
		AlertCommands.reset();
		AlarmCommands.alarm = null;
		Realtime.reset();
		configFile = new File(savedPrefs, "config.json");
		try {
			if (configFile.isFile()) {
				JSONObject o = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
				for (Iterator<String> i = o.keys(); i.hasNext(); ) {
					String k = i.next();
					config.put(k, o.get(k));
				}
			}
			// A fresh config updates timetables Always, as the Settings screen's default says.
			config.putIfAbsent("autoUpdatePolicy", 2);
			tripsFile = new File(savedPrefs, "trips.json");
			rows.addAll(readTrips(tripsFile, false));
			tripsWritten = null;
		} catch (Exception e) {
			throw new IllegalStateException(savedPrefs, e);
		}
	}

	/**
	 * Whether the engine may keep the trip past a restart, by the rule of App_CanSaveTrips and
	 * App_Reset: every trip with Lite Plus, otherwise one whose saved-until time has not run out.
	 */
	static boolean keeps(Trip trip) {
		return configFlag("litePlus") || trip.savedUntil > now();
	}

	/** The trips and folders that the engine may keep, as trips.json holds them. */
	static String tripsJson() throws JSONException {
		return tripsJson(rows, Engine::keeps);
	}

	/** The given trips and folders in the form of trips.json, less the trips that keep refuses. */
	static String tripsJson(List<Object> rows, Predicate<Trip> keep) throws JSONException {
		JSONArray a = new JSONArray();
		for (Object r : rows)
			if (r instanceof Folder) {
				JSONArray trips = new JSONArray();
				for (Trip t : ((Folder) r).trips)
					if (keep.test(t))
						trips.put(write(t));
				a.put(new JSONObject().put("id", ((Folder) r).id).put("name", ((Folder) r).name).put("trips", trips));
			} else if (keep.test((Trip) r))
				a.put(write((Trip) r));
		return a.toString(4);
	}

	private static JSONObject write(Trip t) throws JSONException {
		return new JSONObject().put("id", t.id).put("srcName", t.srcName).put("dstName", t.dstName)
				.put("locked", t.locked).put("level", t.level).put("displayMode", t.displayMode)
				.put("savedUntil", t.savedUntil).put("legs", write(t.legs));
	}

	private static JSONArray write(List<Leg> legs) throws JSONException {
		JSONArray a = new JSONArray();
		for (Leg l : legs)
			a.put(new JSONObject().put("db", l.db).put("src", l.src).put("dst", l.dst)
					.put("lineDirs", new JSONArray(l.lineDirs)).put("connSecs", l.connSecs).put("route", write(l.route)));
		return a;
	}

	/** The trips and folders of a file in the form of trips.json; unless all, less what the engine may not keep. */
	static List<Object> readTrips(File file, boolean all) throws IOException, JSONException {
		List<Object> l = new ArrayList<>();
		if (!file.isFile())
			return l;
		JSONArray a = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.has("trips")) {
				Folder f = new Folder();
				f.id = o.getString("id");
				f.name = o.getString("name");
				for (int j = 0; j < o.getJSONArray("trips").length(); j++) {
					Trip t = readTrip(o.getJSONArray("trips").getJSONObject(j));
					if (all || keeps(t))
						f.trips.add(t);
				}
				l.add(f);
			} else {
				Trip t = readTrip(o);
				if (all || keeps(t))
					l.add(t);
			}
		}
		return l;
	}

	private static Trip readTrip(JSONObject o) throws JSONException {
		Trip t = new Trip();
		t.id = o.getString("id");
		t.srcName = o.optString("srcName");
		t.dstName = o.optString("dstName");
		t.locked = o.getBoolean("locked");
		t.level = o.getInt("level");
		t.displayMode = o.getInt("displayMode");
		t.savedUntil = o.getLong("savedUntil");
		t.legs = readLegs(o.getJSONArray("legs"));
		return t;
	}

	private static List<Leg> readLegs(JSONArray a) throws JSONException {
		List<Leg> legs = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Leg l = new Leg();
			l.db = o.getString("db");
			l.src = o.getString("src");
			l.dst = o.getString("dst");
			for (int j = 0; j < o.getJSONArray("lineDirs").length(); j++)
				l.lineDirs.add(o.getJSONArray("lineDirs").getString(j));
			l.connSecs = o.getInt("connSecs");
			l.route = readLegs(o.getJSONArray("route"));
			legs.add(l);
		}
		return legs;
	}

	/** Writes trips.json when what the engine may keep has changed. */
	static void saveTrips() {
		if (tripsFile == null)
			return;
		try {
			String json = tripsJson();
			if (!json.equals(tripsWritten))
				Files.write(tripsFile.toPath(), json.getBytes("UTF-8"));
			tripsWritten = json;
		} catch (Exception e) {
			throw new IllegalStateException("trips.json", e);
		}
	}

	static void saveConfig() {
		if (configFile == null)
			return;
		try (FileOutputStream out = new FileOutputStream(configFile)) {
			out.write(new JSONObject(config).toString(4).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("config.json", e);
		}
	}

	public static boolean configFlag(String key) {
		return Boolean.TRUE.equals(config.get(key));
	}

	private static Handler handler(String prefix) {
		if (!handlers.containsKey(prefix))
			try {
				handlers.put(prefix, (Handler) Class.forName(Engine.class.getPackage().getName() + "." + prefix + "Commands")
						.getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				handlers.put(prefix, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		return handlers.get(prefix);
	}

	static long create(Controller controller, Screen screen, Map<String, Object> params) {
		Ctl ctl = new Ctl(nextId++, screen, params, controller);
		Handler h = handler(screen.name());
		if (h != null && !h.accepts(ctl))
			return 0;
		controllers.put(ctl.id, ctl);
		return ctl.id;
	}

	static Object query(long tag, int command, Object[] args) {
		Ctl ctl = controllers.get(tag);
		String name = ApiCommand.values()[command].name();
		int i = name.indexOf('_');
		Handler h = handler(name.substring(0, i));
		Object result = h == null ? null : h.handle(ctl, name.substring(i + 1), args);
		// The Get commands only read, and are the ones a screen sends most often.
		if (!name.startsWith("Get", i + 1))
			saveTrips();
		return result;
	}

	/** Pushes status to each started controller of the screen, on the main looper. */
	public static void push(Screen screen, int status) {
		for (Ctl ctl : new ArrayList<>(controllers.values()))
			if (ctl.screen == screen && ctl.started)
				new android.os.Handler(Looper.getMainLooper()).post(() -> {
					if (ctl.started)
						ctl.controller.notify(status, new HashMap<>());
				});
	}

	/** An argument that may arrive as a Struct or as its map. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Object o) {
		if (o instanceof Struct)
			try {
				return (Map<String, Object>) o.getClass().getMethod("write").invoke(o);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
	}

	/** Every saved trip, at the top level and in folders. */
	public static List<Trip> allTrips() {
		List<Trip> l = new ArrayList<>();
		for (Object r : rows)
			if (r instanceof Trip)
				l.add((Trip) r);
			else
				l.addAll(((Folder) r).trips);
		return l;
	}

	public static Trip trip(String id) {
		for (Trip t : allTrips())
			if (t.id.equals(id))
				return t;
		return null;
	}
}
