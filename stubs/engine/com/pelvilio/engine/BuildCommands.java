/*
 * Stand-in for the native "tv" engine: the Build_* commands of the new-trip screens. What can be
 * built comes from the network's databases: by stop, by route, and for a database with long
 * location names also by suburb; a trip is made for a pair of stops that a line serves in that
 * order, and its data ("trip": "db|src|dst") opens the trip editor. Only the enabled timetables
 * are offered.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.MapOption;
import com.pelvilio.tv.RouteEntry;
import com.pelvilio.tv.RouteInfo;
import com.pelvilio.tv.StopKind;
import com.pelvilio.tv.StopRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

class BuildCommands implements Engine.Handler {

	static String stopTypeName(Network.Db db) {
		switch (db.mode) {
			case "train":
				return "Station";
			case "ferry":
				return "Wharf";
		}
		return "Stop";
	}

	static String icon(Network.Db db) {
		return db.mode.equals("bus") ? "Bus.png" : db.mode.equals("ferry") ? "Ferry.png" : "Train.png";
	}

	static boolean reaches(Network.Stop src, Network.Stop dst) {
		return !src.db.lineDirsBetween(src, dst).isEmpty();
	}

	static StopRef option(StopKind kind, String name, String icon) {
		StopRef r = new StopRef();
		r.stopKind = kind;
		r.name = name;
		r.code = icon;
		return r;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Network.Db db = args.length > 0 ? Network.db((String) args[0]) : null;
		switch (action) {
			case "GetOptions": {
				List<Object> l = new ArrayList<>();
				for (Network.Db d : TimetableListCommands.enabled()) {
					String icon = icon(d);
					RouteInfo r = new RouteInfo();
					r.number = d.colour;
					r.name = d.name;
					r.code = d.id;
					r.shortName = d.mode;
					r.stops = new ArrayList<>();
					if (d.longLocations) {
						r.stops.add(option(StopKind.LongStop, "Stops", "BusStop.png"));
						r.stops.add(option(StopKind.Suburb, "Suburbs", "Suburb.png"));
					} else
						r.stops.add(option(StopKind.Stop, d.mode.equals("ferry") ? "Wharves" : stopTypeName(d) + "s", icon));
					r.stops.add(option(StopKind.Route, "Routes", icon));
					l.add(r.write());
				}
				return l;
			}
			case "GetTimetableSummary": {
				int n = TimetableListCommands.enabled().size();
				return n + (n == 1 ? " timetable" : " timetables");
			}
			case "GetUpdateAvailable":
				return AutoUpdateCommands.updateAvailable();
			case "CreateGroup": {
				HashMap<String, Object> m = new HashMap<>();
				m.put("groupId", "");
				return m;
			}
			case "GetStopTypeName":
				return stopTypeName(db);
			case "GetLongLocationsFlag":
				return db.longLocations;
			case "GetRoutes": {
				List<Object> l = new ArrayList<>();
				for (Network.LineDir ld : db.lineDirs()) {
					RouteEntry n = new RouteEntry();
					n.lineDir = ld.id();
					n.routeNumber = ld.line.id;
					n.description = ld.name();
					n.section = db.name;
					l.add(n.write());
				}
				return l;
			}
			case "GetSrcSuburbs":
			case "GetDstSuburbs": {
				TreeSet<String> l = new TreeSet<>();
				for (Network.Stop s : db.stops.values())
					for (Network.Stop d : db.stops.values())
						if (reaches(s, d) && (args.length < 2 || s.suburb.equals(args[1])))
							l.add(args.length < 2 ? s.suburb : d.suburb);
				return new ArrayList<>(l);
			}
			case "CreateTrip": {
				HashMap<String, Object> m = new HashMap<>();
				Network.Stop src = Network.stop(db.id, (String) args[1]), dst = Network.stop(db.id, (String) args[2]);
				if (src != null && dst != null && reaches(src, dst))
					m.put("trip", db.id + "|" + src.id + "|" + dst.id);
				return m;
			}
			case "GetMapOptions": {
				// A map per database: its name, id, the icon of its mode and its colour.
				List<Object> l = new ArrayList<>();
				for (Network.Db d : Network.databases.values()) {
					MapOption t = new MapOption();
					t.colour = d.colour;
					t.name = d.name;
					t.database = d.id;
					t.icon = Character.toUpperCase(d.mode.charAt(0)) + d.mode.substring(1) + ".png";
					l.add(t.write());
				}
				return l;
			}
			case "GetLongLineNamesFlag":
				// The database with long location names lists its routes by their long names.
				return db.longLocations;
			case "GetRouteTitle": {
				Network.LineDir ld = db == null ? null : db.lineDir((String) args[1]);
				return ld == null ? null : ld.name();
			}
		}
		return null;
	}
}
