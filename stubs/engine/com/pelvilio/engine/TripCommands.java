/*
 * Stand-in for the native "tv" engine: the Trip_* commands of one saved trip (params "tripId").
 * A row is one journey: a departure of the first leg, then for each later leg the first departure
 * after the arrival (plus the leg's connection time; a leg with a fixed route counts as its parts),
 * from today's midnight over the controller's range of days; the times shown and followed move by
 * the real-time delays (Realtime). The sync row is the next departure, or for a locked trip the
 * first journey not yet arrived. A Timer ticks each minute while the controller lives and pushes
 * DataUpdate to it when started (DataUpdateSync once the day has changed).
 */
package com.pelvilio.engine;

import com.pelvilio.tv.ViewSettings;
import com.pelvilio.tv.TripRow;
import com.pelvilio.tv.ServiceGroup;
import com.pelvilio.tv.QueryInfo;
import com.pelvilio.tv.TitleInfo;
import com.pelvilio.tv.TimeRecord;
import com.pelvilio.tv.TimeRecordList;
import com.pelvilio.tv.IndicatorService;
import com.pelvilio.tv.UpdateType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TripCommands implements Engine.Handler {
	static final long MINUTE = 60000L, DAY = 24 * 3600000L;

	@Override
	public boolean accepts(Engine.Ctl ctl) {
		if (Engine.trip(ctl.param("tripId")) == null)
			return false;
		ctl.state.put("days", 2);
		ctl.state.put("day", Engine.midnight(Engine.now()));
		com.pelvilio.tv.Timer timer = Engine.timer(() -> tick(ctl));
		ctl.state.put("timer", timer);
		timer.start(MINUTE - Engine.now() % MINUTE);
		return true;
	}

	/** The minute's push, then the next minute's on the same Timer, for as long as the controller lives. */
	private static void tick(Engine.Ctl ctl) {
		if (!Engine.controllers.containsKey(ctl.id))
			return;
		long day = Engine.midnight(Engine.now());
		boolean newDay = day != (Long) ctl.state.put("day", day);
		if (ctl.started)
			ctl.controller.notify((newDay ? UpdateType.DataUpdateSync : UpdateType.DataUpdate).ordinal(), new HashMap<>());
		((com.pelvilio.tv.Timer) ctl.state.get("timer")).start(MINUTE - Engine.now() % MINUTE);
	}

	static String clock(long millis) {
		return clock(millis, "");
	}

	/** The time of day in the user's 12 or 24 hour mode, with the given part after the minutes. */
	static String clock(long millis, String after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int h = c.get(Calendar.HOUR_OF_DAY), m = c.get(Calendar.MINUTE);
		String s = String.format(after, c.get(Calendar.SECOND));
		if (Engine.use24Hour)
			return String.format("%d:%02d%s", h, m, s);
		return String.format("%d:%02d%s%s", h % 12 == 0 ? 12 : h % 12, m, s, h < 12 ? "am" : "pm");
	}

	/** The legs as travelled: a leg with a fixed route as its parts, the last with the leg's wait. */
	static List<Engine.Leg> legs(Engine.Trip trip) {
		List<Engine.Leg> legs = new ArrayList<>();
		for (Engine.Leg leg : trip.legs) {
			List<Engine.Leg> parts = leg.route.isEmpty() ? Collections.singletonList(leg) : leg.route;
			for (int i = 0; i < parts.size(); i++) {
				Engine.Leg l = new Engine.Leg();
				l.db = parts.get(i).db;
				l.src = parts.get(i).src;
				l.dst = parts.get(i).dst;
				l.lineDirs = parts.get(i).lineDirs;
				l.connSecs = i == parts.size() - 1 ? leg.connSecs : -60;
				legs.add(l);
			}
		}
		return legs;
	}

	/** The journeys of the trip over the controller's days, by departure. */
	static List<List<Engine.Departure>> rows(Engine.Ctl ctl, Engine.Trip trip) {
		int days = (Integer) ctl.state.get("days");
		long from = Engine.midnight(Engine.now());
		List<List<Engine.Departure>> rows = new ArrayList<>();
		List<List<Engine.Departure>> later = new ArrayList<>();
		List<Engine.Leg> legs = legs(trip);
		for (int i = 1; i < legs.size(); i++)
			later.add(Engine.departures(legs.get(i), from, days + 1));
		for (Engine.Departure d : Engine.departures(legs.get(0), from, days)) {
			List<Engine.Departure> row = new ArrayList<>(Collections.singletonList(d));
			for (int i = 0; i < later.size() && row != null; i++) {
				Engine.Departure prev = row.get(row.size() - 1);
				long ready = prev.arr() + Math.max(0, legs.get(i).connSecs) * 1000L;
				Engine.Departure next = null;
				for (Engine.Departure n : later.get(i))
					if (n.dep() >= ready && (next == null || n.dep() < next.dep()))
						next = n;
				if (next == null)
					row = null;
				else
					row.add(next);
			}
			if (row != null)
				rows.add(row);
		}
		rows.sort((a, b) -> Long.compare(a.get(0).dep(), b.get(0).dep()));
		return rows;
	}

	static long arr(List<Engine.Departure> row) {
		return Realtime.arr(row.get(row.size() - 1));
	}

	static int syncIndex(Engine.Trip trip, List<List<Engine.Departure>> rows) {
		long now = Engine.now();
		for (int i = 0; i < rows.size(); i++)
			if ((trip.locked ? arr(rows.get(i)) : Realtime.dep(rows.get(i).get(0))) >= now)
				return i;
		return -1;
	}

	static String srcName(Engine.Trip trip) {
		return trip.srcName.isEmpty() ? trip.first().srcStop().name : trip.srcName;
	}

	static String dstName(Engine.Trip trip) {
		return trip.dstName.isEmpty() ? trip.last().dstStop().name : trip.dstName;
	}

	/** Row i of the rows, its times moved by the services' delays, slow when a later row arrives first. */
	static TripRow row(Engine.Trip trip, List<List<Engine.Departure>> rows, int i) {
		List<Engine.Departure> row = rows.get(i);
		Engine.Departure first = row.get(0);
		Realtime.Service rt = Realtime.of(first);
		long now = Engine.now(), dep = Realtime.dep(first), arr = arr(row);
		TripRow o = new TripRow();
		o.colour = first.service.lineDir.line.colour;
		o.negativeEta = dep < now;
		if (trip.displayMode == 1) {
			o.etaValue = clock(dep);
			o.etaUnits = "";
		} else {
			String[] eta = eta(dep - now);
			o.etaValue = eta[0];
			o.etaUnits = eta[1];
		}
		o.srcName = srcName(trip);
		o.srcTime = clock(dep);
		o.dstName = dstName(trip);
		o.dstTime = clock(arr);
		o.statusColour = Realtime.colour(rt);
		StringBuilder lines = new StringBuilder();
		for (Engine.Departure d : row)
			lines.append(lines.length() == 0 ? "" : " > ").append(d.service.lineDir.line.name);
		o.leftDesc = lines.toString();
		o.rightDesc = first.leg.srcStop().platform;
		o.occupancy = rt == null ? -1 : rt.occupancy;
		o.slowService = Engine.configFlag("realtimeData")
				&& rows.subList(i + 1, rows.size()).stream().anyMatch(r -> arr(r) < arr);
		o.alert = AlertCommands.hasAlert(AlertCommands.lineDirs(row));
		o.alarm = row.stream().anyMatch(AlarmCommands::on);
		o.accessible = row.stream().allMatch(d -> d.service.lineDir.line.accessible);
		return o;
	}

	/** How long until (or since) a time, as a number and its unit short enough for the ETA column. */
	static String[] eta(long millis) {
		long mins = Math.abs(millis) / MINUTE;
		if (mins < 100)
			return new String[] {Long.toString(mins), "min"};
		if (mins < 48 * 60)
			return new String[] {Long.toString(mins / 60), "hrs"};
		return new String[] {Long.toString(mins / 60 / 24), "days"};
	}

	static String dayTitle(int i, long day) {
		if (i == 0)
			return "Today";
		if (i == 1)
			return "Tomorrow";
		return new SimpleDateFormat("EEEE").format(day);
	}

	static ServiceGroup indicator(Engine.Trip trip, List<List<Engine.Departure>> rows) {
		long now = Engine.now();
		ServiceGroup g = new ServiceGroup();
		g.time = clock(now, ":%02d");
		g.services = new ArrayList<>();
		for (List<Engine.Departure> row : rows) {
			Engine.Departure d = row.get(0);
			if (Realtime.dep(d) < now || g.services.size() == 3)
				continue;
			List<Network.Stop> stops = d.service.lineDir.stops();
			IndicatorService s = new IndicatorService();
			s.destination = stops.get(stops.size() - 1).name;
			String platform = d.leg.srcStop().platform;
			s.platformNumber = platform.substring(platform.lastIndexOf(' ') + 1);
			String[] eta = eta(Realtime.dep(d) - now);
			s.dueValue = eta[0];
			s.dueUnits = eta[1];
			StringBuilder note = new StringBuilder();
			for (Network.Stop stop : stops.subList(stops.indexOf(d.leg.srcStop()) + 1, stops.size()))
				note.append(stop.name).append(",");
			s.stopList = note.toString();
			g.services.add(s);
		}
		return g;
	}

	static void reverse(List<Engine.Leg> legs) {
		Collections.reverse(legs);
		for (int i = 0; i < legs.size(); i++) {
			Engine.Leg leg = legs.get(i);
			String src = leg.src;
			leg.src = leg.dst;
			leg.dst = src;
			List<String> dirs = new ArrayList<>();
			for (String id : leg.lineDirs)
				dirs.add(id.endsWith(":0") ? id.replaceAll(":0$", ":1") : id.replaceAll(":1$", ":0"));
			leg.lineDirs = dirs;
			reverse(leg.route);
		}
	}

	static void reverse(Engine.Trip trip) {
		reverse(trip.legs);
		for (int i = 0; i < trip.legs.size() - 1; i++)
			trip.legs.get(i).connSecs = trip.legs.get(i + 1).connSecs;
		trip.last().connSecs = -60;
		String name = trip.srcName;
		trip.srcName = trip.dstName;
		trip.dstName = name;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Engine.Trip trip = Engine.trip(ctl.param("tripId"));
		if (trip == null)
			return null;
		switch (action) {
			case "GetTitle": {
				TitleInfo r = new TitleInfo();
				r.title = srcName(trip);
				r.subtitle = dstName(trip);
				r.reversible = true;
				return r.write();
			}
			case "GetViewSettings": {
				ViewSettings f = new ViewSettings();
				f.viewStyleShown = true;
				f.viewStyle = trip.level;
				f.settingsShown = true;
				f.locked = trip.locked;
				return f.write();
			}
			case "SetViewSettings": {
				ViewSettings f = new ViewSettings();
				f.read(Engine.map(args[0]));
				trip.level = f.viewStyle;
				trip.locked = f.locked;
				return null;
			}
			case "Reverse":
				reverse(trip);
				return null;
			case "GetAlertSummary":
				return AlertCommands.summary(trip).write();
			case "GetAlertQuery":
				return AlertCommands.query(AlertCommands.lineDirs(trip));
			case "GetAlertQueryForRow":
				return AlertCommands.query(AlertCommands.lineDirs(rows(ctl, trip).get(((Number) args[0]).intValue())));
			case "GetUpdateAvailable":
				return AutoUpdateCommands.updateAvailable();
			case "IsMoreDataAvailable":
				return false;
			case "GetStatusText":
				return Realtime.statusText(rows(ctl, trip));
			case "GetRowCount":
				return rows(ctl, trip).size();
			case "GetRow":
				return row(trip, rows(ctl, trip), ((Number) args[0]).intValue()).write();
			case "GetSyncIndex":
				return syncIndex(trip, rows(ctl, trip));
			case "NextDisplayMode":
				trip.displayMode = (trip.displayMode + 1) % 2;
				return null;
			case "GetDateInfo": {
				List<List<Engine.Departure>> rows = rows(ctl, trip);
				int at = ((Number) args[0]).intValue();
				long today = Engine.midnight(Engine.now()), day = today;
				TimeRecordList l = new TimeRecordList();
				l.records = new ArrayList<>();
				for (int i = 0; i < 7; i++, day = Engine.midnight(day + DAY + DAY / 2)) {
					TimeRecord r = new TimeRecord();
					r.time = i == 0 ? Engine.now() : day;
					r.title = dayTitle(i, day);
					r.text = new SimpleDateFormat("d MMM").format(day);
					l.records.add(r);
					if (at >= 0 && at < rows.size() && rows.get(at).get(0).day == day)
						l.index = i;
				}
				return l.write();
			}
			case "GetIndexForTime": {
				List<List<Engine.Departure>> rows = rows(ctl, trip);
				long time = ((Number) args[0]).longValue();
				for (int i = 0; i < rows.size(); i++)
					if (rows.get(i).get(0).dep() >= time)
						return i;
				return -1;
			}
			case "ExtendMaxRange": {
				boolean grows = (Integer) ctl.state.get("days") < 7;
				ctl.state.put("days", 7);
				return grows;
			}
			case "GetIndicatorInfo":
				return indicator(trip, rows(ctl, trip)).write();
			case "GetQueryInfo": {
				List<Object> l = new ArrayList<>();
				List<List<Engine.Departure>> rows = rows(ctl, trip);
				int i = ((Number) args[0]).intValue();
				if (i >= 0 && i < rows.size())
					for (Engine.Departure d : rows.get(i)) {
						QueryInfo s = new QueryInfo();
						s.name = d.service.lineDir.name();
						s.values = d.values();
						s.unit = "";
						l.add(s.write());
					}
				return l;
			}
			case "GetTrip": {
				Map<String, String> m = new HashMap<>();
				StringBuilder legs = new StringBuilder();
				for (Engine.Leg leg : trip.legs)
					legs.append(legs.length() == 0 ? "" : ";").append(leg.db).append('|').append(leg.src).append('|').append(leg.dst);
				m.put("tripId", trip.id);
				m.put("trip", legs.toString());
				return m;
			}
		}
		return null;
	}
}
