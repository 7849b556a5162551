/*
 * Stand-in for the native "tv" engine: the EditTrip_* commands of the trip editor, on a working
 * copy of the trip its params name: a saved trip ("tripId"), or the legs of "trip"
 * ("db|src|dst;..."). Save puts the copy in place of the saved trip, or adds it as a new trip at
 * the top level or in the folder given. An index names a row of EditTrip_GetRows: each leg's
 * start, then its lines, with its end between it and the next leg's start when the next leg starts
 * elsewhere, and the last leg's end. A leg no line serves directly has a pinned line row whose
 * options are fixed routes: a line-dir to the first stop where another line goes on to the leg's
 * end.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.LineDirOption;
import com.pelvilio.tv.ConnectionTime;
import com.pelvilio.tv.FixedRoute;
import com.pelvilio.tv.ListItemKind;
import com.pelvilio.tv.RenameInfo;
import com.pelvilio.tv.LocationParams;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.RouteLeg;
import com.pelvilio.tv.Trip;
import com.pelvilio.tv.TripAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class EditTripCommands implements Engine.Handler {

	/** A leg of "db|src|dst", or null when it names no stops. */
	static Engine.Leg leg(String s) {
		String[] p = s.split("\\|");
		if (p.length != 3 || Network.stop(p[0], p[1]) == null || Network.stop(p[0], p[2]) == null)
			return null;
		Engine.Leg l = new Engine.Leg();
		l.db = p[0];
		l.src = p[1];
		l.dst = p[2];
		return l;
	}

	static Engine.Leg copy(Engine.Leg leg) {
		Engine.Leg l = leg(leg.db + "|" + leg.src + "|" + leg.dst);
		l.lineDirs = new ArrayList<>(leg.lineDirs);
		l.connSecs = leg.connSecs;
		for (Engine.Leg part : leg.route)
			l.route.add(copy(part));
		return l;
	}

	/** The working copy; null when the params name no trip. */
	static Engine.Trip copy(Engine.Ctl ctl) {
		Engine.Trip saved = Engine.trip(ctl.param("tripId")), t = new Engine.Trip();
		if (saved != null) {
			t.id = saved.id;
			t.srcName = saved.srcName;
			t.dstName = saved.dstName;
			for (Engine.Leg l : saved.legs)
				t.legs.add(copy(l));
			return t;
		}
		for (String s : ctl.param("trip").split(";")) {
			Engine.Leg l = leg(s);
			if (l == null)
				return null;
			t.legs.add(l);
		}
		return t;
	}

	@Override
	public boolean accepts(Engine.Ctl ctl) {
		Engine.Trip t = copy(ctl);
		ctl.state.put("trip", t);
		return t != null;
	}

	static int colour(Engine.Leg leg) {
		List<Network.LineDir> l = leg.serving();
		return l.isEmpty() ? Network.db(leg.db).colour : l.get(0).line.colour;
	}

	static Trip row(ListItemKind mode, String name, int start, int end, TripAction action) {
		Trip r = new Trip();
		r.mode = mode;
		r.name = name;
		r.subtitle = "";
		r.topColour = start;
		r.bottomColour = end;
		r.action = action;
		return r;
	}

	/** A part of a fixed route: one line-dir from one stop to another. */
	static Engine.Leg part(String db, Network.LineDir ld, Network.Stop src, Network.Stop dst) {
		Engine.Leg l = leg(db + "|" + src.id + "|" + dst.id);
		l.lineDirs.add(ld.id());
		return l;
	}

	static boolean calls(Network.LineDir ld, Network.Stop src, Network.Stop dst) {
		int i = ld.stops().indexOf(src);
		return i >= 0 && ld.stops().indexOf(dst) > i;
	}

	/** The routes from the leg's start to its end: on one line-dir, or with one change. */
	static List<List<Engine.Leg>> routes(Engine.Leg leg) {
		List<List<Engine.Leg>> l = new ArrayList<>();
		Network.Stop src = leg.srcStop(), dst = leg.dstStop();
		for (Network.LineDir a : Network.db(leg.db).lineDirs()) {
			List<Network.Stop> stops = a.stops();
			if (!stops.contains(src))
				continue;
			if (calls(a, src, dst)) {
				l.add(Collections.singletonList(part(leg.db, a, src, dst)));
				continue;
			}
			for (Network.LineDir b : Network.db(leg.db).lineDirs())
				for (Network.Stop x : stops.subList(stops.indexOf(src) + 1, stops.size()))
					if (b.line != a.line && calls(b, x, dst)) {
						l.add(List.of(part(leg.db, a, src, x), part(leg.db, b, x, dst)));
						break;
					}
		}
		return l;
	}

	static String routeName(List<Engine.Leg> route) {
		if (route.size() == 1)
			return route.get(0).serving().get(0).name();
		StringBuilder s = new StringBuilder();
		for (Engine.Leg part : route)
			s.append(s.length() == 0 ? "" : " > ").append(part.serving().get(0).line.name);
		return s.append(", change at ").append(route.get(0).dstStop().name).toString();
	}

	static Trip location(Network.Stop stop, String name, int start, int end) {
		Trip r = row(ListItemKind.Location, name.isEmpty() ? stop.name : name, start, end, TripAction.None);
		r.database = stop.db.id;
		r.stopId = stop.id;
		return r;
	}

	/** Whether leg k starts where leg k-1 ends, so that one stop row stands for both. */
	static boolean joined(Engine.Trip t, int k) {
		Engine.Leg a = t.legs.get(k - 1), b = t.legs.get(k);
		return a.db.equals(b.db) && a.dst.equals(b.src);
	}

	/** The rows of EditTrip_GetRows before the actions, each {leg, part}: 0 its start, 1 its lines, 2 its end. */
	static List<int[]> rows(Engine.Trip t) {
		List<int[]> l = new ArrayList<>();
		for (int k = 0; k < t.legs.size(); k++) {
			if (k > 0 && !joined(t, k))
				l.add(new int[] {k - 1, 2});
			l.add(new int[] {k, 0});
			l.add(new int[] {k, 1});
		}
		l.add(new int[] {t.legs.size() - 1, 2});
		return l;
	}

	/** The leg, with its line choices dropped since one of its stops is about to change. */
	static Engine.Leg changed(Engine.Leg leg) {
		leg.lineDirs.clear();
		leg.route.clear();
		return leg;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Engine.Trip t = (Engine.Trip) ctl.state.get("trip");
		switch (action) {
			case "GetRows": {
				List<Object> l = new ArrayList<>();
				int n = t.legs.size();
				for (int[] row : rows(t)) {
					int i = row[0];
					Engine.Leg leg = t.legs.get(i);
					if (row[1] == 0)
						l.add(location(leg.srcStop(), i == 0 ? t.srcName : "", i == 0 || !joined(t, i) ? -1 : colour(t.legs.get(i - 1)), colour(leg)).write());
					if (row[1] == 2)
						l.add(location(leg.dstStop(), i == n - 1 ? t.dstName : "", colour(leg), -1).write());
					if (row[1] != 1)
						continue;
					StringBuilder lines = new StringBuilder();
					for (Network.LineDir ld : leg.lineDirs.isEmpty() ? new ArrayList<Network.LineDir>() : leg.serving())
						lines.append(lines.length() == 0 ? "" : ", ").append(ld.name());
					Trip r = row(ListItemKind.LineDir, lines.length() == 0 ? "All lines" : lines.toString(), colour(leg), colour(leg), TripAction.None);
					r.fixedRoute = leg.serving().isEmpty();
					if (r.fixedRoute)
						r.name = leg.route.isEmpty() ? "Choose a route" : routeName(leg.route);
					l.add(r.write());
				}
				l.add(row(ListItemKind.Action, "Extend Trip", -1, -1, TripAction.ExtendTrip).write());
				if (n > 1)
					l.add(row(ListItemKind.Action, "Remove Last Segment", -1, -1, TripAction.RemoveSegment).write());
				l.add(row(ListItemKind.Action, "Rename Trip", -1, -1, TripAction.RenameTrip).write());
				l.add(row(ListItemKind.Action, "Move to Folder", -1, -1, TripAction.SetFolder).write());
				if (n > 1)
					l.add(row(ListItemKind.Action, "Connection Times", -1, -1, TripAction.ConnectionTimes).write());
				return l;
			}
			case "GetLocationParams": {
				int[] row = rows(t).get(((Number) args[0]).intValue());
				int k = row[0];
				Engine.Leg leg = t.legs.get(k);
				LocationParams p = new LocationParams();
				p.database = leg.db;
				p.srcLocation = row[1] == 2 ? leg.src : k > 0 && joined(t, k) ? t.legs.get(k - 1).src : "";
				p.dstLocation = row[1] == 0 ? leg.dst : "";
				return p.write();
			}
			case "SetLocation": {
				int i = ((Number) args[0]).intValue(), n = t.legs.size();
				int[] row = rows(t).get(Math.max(i, 0));
				int k = row[0];
				Engine.Leg leg = t.legs.get(k);
				if (i < 0 || Network.stop(leg.db, (String) args[1]) == null)
					return null;
				if (row[1] == 2)
					changed(leg).dst = (String) args[1];
				else if (k > 0 && joined(t, k))
					changed(t.legs.get(k - 1)).dst = (String) args[1];
				if (row[1] == 0)
					changed(leg).src = (String) args[1];
				if (row[1] == 0 && k == 0)
					t.srcName = "";
				if (row[1] == 2 && k == n - 1)
					t.dstName = "";
				return null;
			}
			case "GetLineDirs": {
				List<Object> l = new ArrayList<>();
				Engine.Leg leg = t.legs.get(rows(t).get(((Number) args[0]).intValue())[0]);
				for (Network.LineDir ld : Network.db(leg.db).lineDirsBetween(leg.srcStop(), leg.dstStop())) {
					LineDirOption d = new LineDirOption();
					d.lineDir = ld.id();
					d.lineName = ld.line.name;
					List<Network.Stop> stops = ld.stops();
					d.description = "to " + stops.get(stops.size() - 1).name;
					d.summary = "Every " + ld.line.headway + " minutes";
					d.colour = ld.line.colour;
					d.active = leg.lineDirs.isEmpty() || leg.lineDirs.contains(ld.id());
					l.add(d.write());
				}
				return l;
			}
			case "SetLineDirs": {
				Engine.Leg leg = t.legs.get(rows(t).get(((Number) args[0]).intValue())[0]);
				List<?> details = (List<?>) args[1];
				leg.lineDirs = new ArrayList<>();
				for (Object o : details) {
					LineDirOption d = new LineDirOption();
					d.read(Engine.map(o));
					if (d.active)
						leg.lineDirs.add(d.lineDir);
				}
				if (leg.lineDirs.size() == details.size())
					leg.lineDirs.clear();
				return null;
			}
			case "GetFixedRoutes": {
				List<Object> l = new ArrayList<>();
				for (List<Engine.Leg> route : routes(t.legs.get(rows(t).get(((Number) args[0]).intValue())[0]))) {
					FixedRoute g = new FixedRoute();
					g.name = routeName(route);
					g.legs = new ArrayList<>();
					for (Engine.Leg part : route) {
						RouteLeg item = new RouteLeg();
						item.index = g.legs.size();
						item.name = part.serving().get(0).name();
						item.lineDir = part.lineDirs.get(0);
						item.srcLocation = part.src;
						item.dstLocation = part.dst;
						g.legs.add(item);
					}
					l.add(g.write());
				}
				return l;
			}
			case "SetFixedRoute": {
				Engine.Leg leg = t.legs.get(rows(t).get(((Number) args[0]).intValue())[0]);
				FixedRoute g = new FixedRoute();
				g.read(Engine.map(args[1]));
				leg.route = new ArrayList<>();
				for (RouteLeg item : g.legs)
					leg.route.add(part(leg.db, Network.db(leg.db).lineDir(item.lineDir), Network.stop(leg.db, item.srcLocation),
							Network.stop(leg.db, item.dstLocation)));
				return null;
			}
			case "ExtendTrip": {
				Engine.Leg leg = leg(String.valueOf(Engine.map(args[0]).get("trip")));
				if (leg != null)
					t.legs.add(leg);
				return null;
			}
			case "RemoveLastSegment":
				if (t.legs.size() > 1) {
					t.legs.remove(t.legs.size() - 1);
					t.last().connSecs = -60;
				}
				return null;
			case "GetRenameInfo": {
				RenameInfo note = new RenameInfo();
				note.srcOriginalName = t.first().srcStop().name;
				note.dstOriginalName = t.last().dstStop().name;
				note.srcName = t.srcName;
				note.dstName = t.dstName;
				return note.write();
			}
			case "SetRenameInfo": {
				RenameInfo note = new RenameInfo();
				note.read(Engine.map(args[0]));
				t.srcName = note.srcName;
				t.dstName = note.dstName;
				return null;
			}
			case "GetConnectionTimes": {
				List<Object> l = new ArrayList<>();
				for (int i = 0; i < t.legs.size() - 1; i++) {
					ConnectionTime c = new ConnectionTime();
					c.index = i;
					c.label = joined(t, i + 1) ? t.legs.get(i).dstStop().name
							: t.legs.get(i).dstStop().name + " to " + t.legs.get(i + 1).srcStop().name;
					c.seconds = t.legs.get(i).connSecs;
					l.add(c.write());
				}
				return l;
			}
			case "SetConnectionTimes":
				for (Object o : (List<?>) args[0]) {
					ConnectionTime c = new ConnectionTime();
					c.read(Engine.map(o));
					t.legs.get(c.index).connSecs = c.seconds;
				}
				return null;
			case "Save": {
				Engine.Trip saved = Engine.trip(t.id == null ? "" : t.id);
				if (saved != null) {
					saved.legs = t.legs;
					saved.srcName = t.srcName;
					saved.dstName = t.dstName;
				} else {
					t.id = Engine.newId();
					Engine.Folder f = MainCommands.folder(args[0] == null ? "" : (String) args[0]);
					if (f != null)
						f.trips.add(t);
					else
						Engine.rows.add(t);
				}
				Engine.push(Screen.Main, 0);
				return null;
			}
		}
		return null;
	}
}
