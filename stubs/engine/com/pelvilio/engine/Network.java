/*
 * Stand-in for the timetable data of the missing native "tv" and "tdb" libraries: the small fixed
 * network in network.json (databases, their stops, lines with both directions, first and last
 * times, a headway and whether their services are accessible), and the services computed from it.
 */
package com.pelvilio.engine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Network {
	public static class Stop {
		public String id, name, code, suburb, street, platform;
		public double lat, lon;
		public Db db;
	}

	public static class Line {
		public String id, name;
		public int colour, first, last, headway, run;
		public boolean accessible;
		public List<Stop> stops = new ArrayList<>();
		public Db db;
	}

	/** One direction of a line: dir 0 runs along the line's stops, dir 1 back. */
	public static class LineDir {
		public final Line line;
		public final int dir;

		LineDir(Line line, int dir) {
			this.line = line;
			this.dir = dir;
		}

		public String id() {
			return line.id + ":" + dir;
		}

		/** The realtime feed's route id. */
		public String route() {
			return line.db.id + "_" + line.id + (dir == 0 ? "_u" : "_d");
		}

		public List<Stop> stops() {
			List<Stop> s = new ArrayList<>(line.stops);
			if (dir == 1)
				java.util.Collections.reverse(s);
			return s;
		}

		public String name() {
			List<Stop> s = stops();
			return line.name + " to " + s.get(s.size() - 1).name;
		}
	}

	/** One run of a line-dir on one day: minute of the day at which it leaves its first stop. */
	public static class Service {
		public final LineDir lineDir;
		public final int start;

		public Service(LineDir lineDir, int start) {
			this.lineDir = lineDir;
			this.start = start;
		}

		public int timeAt(int index) {
			return start + index * lineDir.line.run;
		}

		public int indexOf(Stop stop) {
			return lineDir.stops().indexOf(stop);
		}

		public String key() {
			return lineDir.id() + "@" + start;
		}
	}

	public static class Db {
		public String id, name, mode;
		public int colour;
		/** Bytes of its data. */
		public int size;
		public boolean longLocations;
		/** Whether its services have run numbers; the description of its vehicles, or "". */
		public boolean runs;
		public String vehicle;
		public double originLat, originLon;
		public Map<String, Stop> stops = new LinkedHashMap<>();
		public List<Line> lines = new ArrayList<>();

		public List<LineDir> lineDirs() {
			List<LineDir> l = new ArrayList<>();
			for (Line line : lines) {
				l.add(new LineDir(line, 0));
				l.add(new LineDir(line, 1));
			}
			return l;
		}

		public LineDir lineDir(String id) {
			for (LineDir ld : lineDirs())
				if (ld.id().equals(id))
					return ld;
			return null;
		}

		/** The line-dirs that call at src and later at dst. */
		public List<LineDir> lineDirsBetween(Stop src, Stop dst) {
			List<LineDir> l = new ArrayList<>();
			for (LineDir ld : lineDirs()) {
				List<Stop> s = ld.stops();
				int i = s.indexOf(src), j = s.indexOf(dst);
				if (i >= 0 && j > i)
					l.add(ld);
			}
			return l;
		}

		/** Services of the given line-dirs, sorted by their time at src. */
		public List<Service> services(List<LineDir> lineDirs, Stop src) {
			List<Service> l = new ArrayList<>();
			for (LineDir ld : lineDirs)
				for (int t = ld.line.first; t <= ld.line.last; t += ld.line.headway)
					l.add(new Service(ld, t));
			l.sort((a, b) -> Integer.compare(a.timeAt(a.indexOf(src)), b.timeAt(b.indexOf(src))));
			return l;
		}
	}

	public static final Map<String, Db> databases = load();

	public static Db db(String id) {
		return id == null ? null : databases.get(id);
	}

	public static Stop stop(String db, String id) {
		Db d = db(db);
		return d == null || id == null ? null : d.stops.get(id);
	}

	public static int parseColour(String s) {
		return Integer.parseInt(s.substring(1), 16);
	}

	static int parseTime(String s) {
		String[] p = s.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	public static String formatTime(int minutes) {
		return String.format("%d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	private static Map<String, Db> load() {
		Map<String, Db> dbs = new LinkedHashMap<>();
		try (InputStream in = Network.class.getResourceAsStream("network.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("databases");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Db db = new Db();
				db.id = o.getString("id");
				db.name = o.getString("name");
				db.mode = o.getString("mode");
				db.size = o.toString().length();
				db.colour = parseColour(o.getString("colour"));
				db.longLocations = o.getBoolean("longLocations");
				db.runs = o.optBoolean("runs");
				db.vehicle = o.optString("vehicle");
				db.originLat = o.getJSONArray("origin").getDouble(0);
				db.originLon = o.getJSONArray("origin").getDouble(1);
				JSONArray stops = o.getJSONArray("stops");
				for (int j = 0; j < stops.length(); j++) {
					JSONObject s = stops.getJSONObject(j);
					Stop stop = new Stop();
					stop.id = s.getString("id");
					stop.name = s.getString("name");
					stop.code = s.getString("code");
					stop.suburb = s.getString("suburb");
					stop.street = s.getString("street");
					stop.platform = s.getString("platform");
					stop.lat = s.getDouble("lat");
					stop.lon = s.getDouble("lon");
					stop.db = db;
					db.stops.put(stop.id, stop);
				}
				JSONArray lines = o.getJSONArray("lines");
				for (int j = 0; j < lines.length(); j++) {
					JSONObject l = lines.getJSONObject(j);
					Line line = new Line();
					line.id = l.getString("id");
					line.name = l.getString("name");
					line.colour = parseColour(l.getString("colour"));
					line.first = parseTime(l.getString("first"));
					line.last = parseTime(l.getString("last"));
					line.headway = l.getInt("headway");
					line.run = l.getInt("run");
					line.accessible = l.getBoolean("accessible");
					JSONArray ls = l.getJSONArray("stops");
					for (int k = 0; k < ls.length(); k++)
						line.stops.add(db.stops.get(ls.getString(k)));
					line.db = db;
					db.lines.add(line);
				}
				dbs.put(db.id, db);
			}
		} catch (Exception e) {
			throw new IllegalStateException("network.json", e);
		}
		return dbs;
	}
}
