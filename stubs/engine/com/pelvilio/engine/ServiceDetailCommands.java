/*
 * Stand-in for the native "tv" engine: the ServiceDetail_* commands of one departure (params: the
 * QueryInfo whose values are Engine.Departure.values()). Its pages are that day's services from the
 * leg's first stop heading the leg's way, by time there: those that reach the leg's last stop and
 * those that turn off or end short of it. The page index is -1 in global mode. Vehicles stand
 * where the timetable puts them at the engine's clock, between two stops; a shape is the line
 * through its stops, ready a moment after it is first asked for (then a ShapeUpdate push). A Timer
 * pushes DataUpdate every few seconds while the controller lives and is started. A service in the
 * realtime feed (Realtime) runs its delay late: its vehicle and state move by it, a stop row gives
 * the moved time in the delay colour under the timetable's, and its state tells the delay and
 * occupancy in place of the disclaimer. An alarm (AlarmCommands) is offered on the shown service
 * while it has yet to reach the leg's last stop.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Vehicle;
import com.pelvilio.tv.TimetableRow;
import com.pelvilio.tv.Item;
import com.pelvilio.tv.ItemList;
import com.pelvilio.tv.OccupancyDisplay;
import com.pelvilio.tv.ShapePoint;
import com.pelvilio.tv.TitleInfo;
import com.pelvilio.tv.ServiceShape;
import com.pelvilio.tv.TaskState;
import com.pelvilio.tv.AlarmStatus;
import com.pelvilio.tv.UpdateKind;
import com.pelvilio.tv.MapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ServiceDetailCommands implements Engine.Handler {
	static final long MINUTE = 60000L, UPDATE = 10000L, SHAPE = 300L;

	@Override
	public boolean accepts(Engine.Ctl ctl) {
		Map<String, Object> v = Engine.map(ctl.params.get("1"));
		Network.Db db = Network.db((String) v.get("db"));
		if (db == null || db.lineDir((String) v.get("line")) == null || Network.stop(db.id, (String) v.get("src")) == null)
			return false;
		Engine.Departure chosen = Engine.Departure.of(v);
		List<Engine.Departure> pages = pages(chosen);
		int index = 0;
		for (int i = 0; i < pages.size(); i++)
			if (pages.get(i).service.key().equals(chosen.service.key()))
				index = i;
		ctl.state.put("pages", pages);
		ctl.state.put("index", index);
		ctl.state.put("shown", index);
		ctl.state.put("shapes", new HashMap<String, Boolean>());
		com.pelvilio.tv.Timer timer = Engine.timer(() -> tick(ctl));
		ctl.state.put("timer", timer);
		timer.start(UPDATE);
		return true;
	}

	private static void tick(Engine.Ctl ctl) {
		if (!Engine.controllers.containsKey(ctl.id))
			return;
		if (ctl.started)
			ctl.controller.notify(UpdateKind.DataUpdate.ordinal(), new HashMap<>());
		((com.pelvilio.tv.Timer) ctl.state.get("timer")).start(UPDATE);
	}

	/** The day's services that leave the leg's first stop for a stop the leg's lines go on to. */
	static List<Engine.Departure> pages(Engine.Departure chosen) {
		Network.Db db = Network.db(chosen.leg.db);
		Network.Stop src = chosen.leg.srcStop();
		Set<Network.Stop> ahead = new HashSet<>();
		for (Network.LineDir ld : db.lineDirsBetween(src, chosen.leg.dstStop())) {
			List<Network.Stop> s = ld.stops();
			ahead.addAll(s.subList(s.indexOf(src) + 1, s.size()));
		}
		List<Network.LineDir> dirs = new ArrayList<>();
		for (Network.LineDir ld : db.lineDirs()) {
			List<Network.Stop> s = ld.stops();
			int i = s.indexOf(src);
			if (ld.id().equals(chosen.service.lineDir.id()) || i >= 0 && i + 1 < s.size() && ahead.contains(s.get(i + 1)))
				dirs.add(ld);
		}
		List<Engine.Departure> l = new ArrayList<>();
		for (Network.Service s : db.services(dirs, src))
			l.add(new Engine.Departure(chosen.leg, s, chosen.day));
		return l;
	}

	@SuppressWarnings("unchecked")
	static List<Engine.Departure> pages(Engine.Ctl ctl) {
		return (List<Engine.Departure>) ctl.state.get("pages");
	}

	/** The departure of the current page, or in global mode of the page last shown. */
	static Engine.Departure current(Engine.Ctl ctl) {
		return pages(ctl).get((Integer) ctl.state.get("shown"));
	}

	/** Where the service is: {index of the stop it last left, fraction of the way on}; null when not running. */
	static float[] position(Engine.Departure d, long t) {
		Network.Service s = d.service;
		int stops = s.lineDir.stops().size();
		long first = d.day + s.timeAt(0) * MINUTE, hop = s.lineDir.line.run * MINUTE;
		if (t < first || t > d.day + s.timeAt(stops - 1) * MINUTE)
			return null;
		int i = (int) Math.min((t - first) / hop, stops - 2);
		return new float[] {i, (t - first - i * hop) / (float) hop};
	}

	/** Where the service is now, by the clock less its delay. */
	static float[] position(Engine.Departure d) {
		return position(d, Engine.now() - Realtime.delay(d) * MINUTE);
	}

	/** The vehicle of a running service, placed between its stops by the clock. */
	static Vehicle vehicle(Engine.Departure d, float[] at) {
		List<Network.Stop> stops = d.service.lineDir.stops();
		Network.Stop a = stops.get((int) at[0]), b = stops.get((int) at[0] + 1);
		Network.Line line = d.service.lineDir.line;
		Vehicle v = new Vehicle();
		v.id = d.service.key();
		v.queryCursor = d.service.key();
		v.latitude = (float) (a.lat + (b.lat - a.lat) * at[1]);
		v.longitude = (float) (a.lon + (b.lon - a.lon) * at[1]);
		double heading = Math.toDegrees(Math.atan2((b.lon - a.lon) * Math.cos(Math.toRadians(a.lat)), b.lat - a.lat));
		v.heading = (float) ((heading + 360) % 360);
		v.code = line.id;
		v.title = d.service.lineDir.name();
		v.snippet = "Next stop " + b.name + " " + TripCommands.clock(d.at(b));
		if (Engine.configFlag("runNumbers") && line.db.runs)
			v.snippet += ", run " + run(d);
		if (Engine.configFlag("vehicleDescriptions") && !line.db.vehicle.isEmpty())
			v.snippet += ", " + line.db.vehicle;
		v.connection = a.name + ":" + b.name + ":" + line.id + ":" + at[1];
		return v;
	}

	static String run(Engine.Departure d) {
		Network.Line line = d.service.lineDir.line;
		return line.id + "-" + (d.service.lineDir.dir + 1) + String.format("%02d", (d.service.start - line.first) / line.headway + 1);
	}

	static List<Object> vehicles(Engine.Ctl ctl) {
		List<Object> l = new ArrayList<>();
		for (Engine.Departure d : pages(ctl)) {
			float[] at = position(d);
			if (at != null)
				l.add(vehicle(d, at).write());
		}
		return l;
	}

	/** Whether the service calls at the leg's last stop after its first. */
	static boolean reachesDst(Engine.Departure d) {
		int dst = d.service.indexOf(d.leg.dstStop());
		return dst > d.service.indexOf(d.leg.srcStop());
	}

	static MapLocation viewport(Engine.Departure d, Network.Stop s, boolean active) {
		MapLocation v = new MapLocation();
		v.id = s.id;
		v.latitude = (float) s.lat;
		v.longitude = (float) s.lon;
		v.title = s.name;
		v.snippet = d.service.indexOf(s) < 0 ? "" : TripCommands.clock(d.at(s));
		v.active = active;
		return v;
	}

	/** Whether the stop at index i of the service lies on the user's part of it (source to destination, or to the end). */
	static boolean active(Engine.Departure d, int i) {
		int src = d.service.indexOf(d.leg.srcStop());
		return i >= src && (!reachesDst(d) || i <= d.service.indexOf(d.leg.dstStop()));
	}

	static Item item(String name, boolean enabled, OccupancyDisplay kind, String text) {
		Item i = new Item();
		i.name = name;
		i.serviceInfo = enabled;
		i.kind = kind;
		i.text = text;
		return i;
	}

	static ItemList status(Engine.Departure d) {
		List<Network.Stop> stops = d.service.lineDir.stops();
		Network.Stop first = stops.get(0), last = stops.get(stops.size() - 1);
		long now = Engine.now() - Realtime.delay(d) * MINUTE;
		float[] at = position(d, now);
		String state;
		if (now < d.at(first))
			state = "Scheduled: departs " + first.name + " " + TripCommands.clock(d.at(first));
		else if (at != null)
			state = "Running: next stop " + stops.get((int) at[0] + 1).name;
		else
			state = "Completed: arrived " + last.name + " " + TripCommands.clock(d.at(last));
		ItemList l = new ItemList();
		l.items = new ArrayList<>();
		Realtime.Service rt = Realtime.of(d);
		if (rt == null)
			l.items.add(item(state, true, OccupancyDisplay.Disclaimer, "No real-time data: times and positions are from the timetable."));
		else {
			l.items.add(item(state + " - " + (rt.delay > 0 ? rt.delay + " min late" : "On time"), true, OccupancyDisplay.None, ""));
			l.items.add(item("Occupancy", false, OccupancyDisplay.Occupancy, Integer.toString(rt.occupancy)));
			if (!rt.cars.isEmpty())
				l.items.add(item("Occupancy by carriage", false, OccupancyDisplay.CarriageOccupancy, rt.cars));
		}
		Network.Db db = d.service.lineDir.line.db;
		if (Engine.configFlag("runNumbers") && db.runs)
			l.items.add(item("Run " + run(d), false, OccupancyDisplay.None, ""));
		if (Engine.configFlag("vehicleDescriptions") && !db.vehicle.isEmpty())
			l.items.add(item(db.vehicle, false, OccupancyDisplay.None, ""));
		return l;
	}

	/** The line through the stops of the shown page's line, pending until a moment after first asked for. */
	@SuppressWarnings("unchecked")
	static ServiceShape shape(Engine.Ctl ctl) {
		Network.LineDir ld = current(ctl).service.lineDir;
		Map<String, Boolean> shapes = (Map<String, Boolean>) ctl.state.get("shapes");
		ServiceShape r = new ServiceShape();
		r.name = ld.id();
		r.color = ld.line.colour;
		r.points = new ArrayList<>();
		if (!shapes.containsKey(ld.id())) {
			shapes.put(ld.id(), false);
			Engine.timer(() -> {
				shapes.put(ld.id(), true);
				if (ctl.started && Engine.controllers.containsKey(ctl.id))
					ctl.controller.notify(UpdateKind.ShapeUpdate.ordinal(), new HashMap<>());
			}).start(SHAPE);
		}
		r.status = shapes.get(ld.id()) ? TaskState.Succeeded : TaskState.Pending;
		if (r.status == TaskState.Succeeded)
			for (Network.Stop s : ld.stops()) {
				ShapePoint p = new ShapePoint();
				p.latitude = (float) s.lat;
				p.longitude = (float) s.lon;
				r.points.add(p);
			}
		return r;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		if (ctl == null)
			return null;
		List<Engine.Departure> pages = pages(ctl);
		int index = (Integer) ctl.state.get("index");
		Engine.Departure d = current(ctl);
		Network.Db db = Network.db(d.leg.db);
		switch (action) {
			case "GetQuerySize":
				return pages.size();
			case "GetQueryIndex":
				return index;
			case "SetQueryIndex":
			case "SetQueryCursor": {
				int i = -1;
				for (int p = 0; p < pages.size(); p++)
					if (args[0] instanceof Number ? p == ((Number) args[0]).intValue() : pages.get(p).service.key().equals(args[0]))
						i = p;
				ctl.state.put("index", i);
				if (i >= 0)
					ctl.state.put("shown", i);
				return null;
			}
			case "GetRailMapName":
			case "GetDatabaseName":
				return db.id;
			case "GetTimetableRowCount":
				return pages.get(((Number) args[0]).intValue()).service.lineDir.stops().size();
			case "GetTimetableRow": {
				Engine.Departure p = pages.get(((Number) args[0]).intValue());
				int r = ((Number) args[1]).intValue();
				Network.Stop s = p.service.lineDir.stops().get(r);
				TimetableRow row = new TimetableRow();
				row.active = active(p, r);
				row.stopId = s.id;
				row.stopName = s.name;
				row.street = s.platform.isEmpty() ? s.street : s.street + ", " + s.platform;
				row.time = TripCommands.clock(p.at(s));
				Realtime.Service rt = Realtime.of(p);
				row.realtime = rt == null ? "" : TripCommands.clock(p.at(s) + rt.delay * MINUTE);
				row.realtimeColour = Realtime.colour(rt);
				row.colour = p.service.lineDir.line.colour;
				row.alarm = AlarmCommands.at(p, s);
				return row.write();
			}
			case "GetTimetableSrcIndex":
				return pages.get(((Number) args[0]).intValue()).service.indexOf(d.leg.srcStop());
			case "GetStatus":
				return status(pages.get(((Number) args[0]).intValue())).write();
			case "GetGlobalStatusText": {
				int running = vehicles(ctl).size();
				return (running == 0 ? "No" : Integer.toString(running)) + (running == 1 ? " service" : " services")
						+ " running at " + TripCommands.clock(Engine.now());
			}
			case "GetRealTimeProgress":
				return Realtime.progress();
			case "GetActiveVehicle": {
				float[] at = index < 0 ? null : position(d);
				return at == null ? null : vehicle(d, at).write();
			}
			case "GetVehicles":
				return vehicles(ctl);
			case "GetMapLocations": {
				List<Object> l = new ArrayList<>();
				List<Network.Stop> stops = d.service.lineDir.stops();
				for (int i = 0; i < stops.size(); i++)
					l.add(viewport(d, stops.get(i), active(d, i)).write());
				return l;
			}
			case "GetMapSrcLocation":
				return viewport(d, d.leg.srcStop(), true).write();
			case "GetShape":
				return shape(ctl).write();
			case "GetTitle": {
				TitleInfo r = new TitleInfo();
				if (index < 0) {
					r.title = d.leg.srcStop().name + " to " + d.leg.dstStop().name;
					r.subtitle = "";
				} else {
					r.title = d.service.lineDir.name();
					r.subtitle = TripCommands.clock(d.dep()) + " from " + d.leg.srcStop().name;
				}
				return r.write();
			}
			case "GetAlarmStatus": {
				AlarmStatus f = new AlarmStatus();
				f.hasAlarm = AlarmCommands.on(d);
				f.hasOtherAlarm = AlarmCommands.alarm != null && !f.hasAlarm;
				f.canSetAlarm = reachesDst(d) && d.arr() > Engine.now();
				return f.write();
			}
			case "CreateAlarm":
				return d.values();
			case "DeleteAlarm":
				AlarmCommands.set(null);
				return null;
			case "GetTextMessage": {
				if (!reachesDst(d))
					return "";
				return "I'm on the " + TripCommands.clock(d.dep()) + " " + d.service.lineDir.line.name + " from " + d.leg.srcStop().name
						+ ", arriving at " + d.leg.dstStop().name + " at " + TripCommands.clock(d.arr()) + ".";
			}
			case "IsRunNumberAvailable":
				return db.runs;
			case "IsVehicleDescriptionAvailable":
				return !db.vehicle.isEmpty();
		}
		return null;
	}
}
