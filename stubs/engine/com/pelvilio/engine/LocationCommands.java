/*
 * Stand-in for the native "tv" engine: the Location_* commands behind the stop pickers. The
 * screen's params (a LocationParams) name the database ("0") and what is chosen so far: source
 * "1", destination "2", source suburb "3", destination suburb "4", line-dir "5". The rows are the
 * database's stops other than the chosen ends, on the line-dir (after the source) and in the
 * suburb when those are given, that match the filter; by section and name, or by distance once
 * the user's location is known.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.NearbyLocation;
import com.pelvilio.tv.Coordinates;
import com.pelvilio.tv.ItemRecord;
import com.pelvilio.tv.LocationSections;
import com.pelvilio.tv.LocationSection;
import com.pelvilio.tv.MapLocation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class LocationCommands implements Engine.Handler {

	@Override
	public boolean accepts(Engine.Ctl ctl) {
		Network.Db db = Network.db(ctl.param("0"));
		return db != null && (ctl.param("5").isEmpty() || db.lineDir(ctl.param("5")) != null);
	}

	/** The section a stop is listed under: its suburb where names are long, else its first letter. */
	static String section(Network.Stop s) {
		return s.db.longLocations ? s.suburb : s.name.substring(0, 1).toUpperCase();
	}

	static List<Network.Stop> rows(Engine.Ctl ctl) {
		Network.Db db = Network.db(ctl.param("0"));
		Network.Stop src = db.stops.get(ctl.param("1")), dst = db.stops.get(ctl.param("2"));
		String srcSuburb = ctl.param("3"), dstSuburb = ctl.param("4");
		Network.LineDir ld = db.lineDir(ctl.param("5"));
		String filter = ((String) ctl.state.getOrDefault("filter", "")).toLowerCase();
		List<Network.Stop> l = new ArrayList<>();
		for (Network.Stop s : ld != null ? ld.stops() : db.stops.values()) {
			if (s == src || s == dst || ld != null && src != null && ld.stops().indexOf(s) < ld.stops().indexOf(src))
				continue;
			String suburb = src == null ? srcSuburb : dstSuburb;
			if (!suburb.isEmpty() && !suburb.equals(s.suburb))
				continue;
			if (!(s.name + " " + s.suburb + " " + s.street).toLowerCase().contains(filter))
				continue;
			l.add(s);
		}
		double[] at = (double[]) ctl.state.get("userLocation");
		if (at != null)
			l.sort(Comparator.comparingDouble(s -> metres(s, at)));
		else
			l.sort(Comparator.comparing(LocationCommands::section).thenComparing(s -> s.name));
		return l;
	}

	static double metres(Network.Stop s, double[] at) {
		double dLat = Math.toRadians(s.lat - at[0]);
		double dLon = Math.toRadians(s.lon - at[1]) * Math.cos(Math.toRadians(at[0]));
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	static ItemRecord item(Network.Stop s) {
		ItemRecord r = new ItemRecord();
		r.id = s.id;
		r.name = s.name;
		r.showId = s.db.longLocations;
		return r;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "SetFilter":
				ctl.state.put("filter", args[0]);
				return null;
			case "SetUserLocation":
				ctl.state.put("userLocation", new double[] {((Number) args[0]).doubleValue(), ((Number) args[1]).doubleValue()});
				return null;
			case "GetCount":
				return rows(ctl).size();
			case "GetLocation":
				return item(rows(ctl).get(((Number) args[0]).intValue())).write();
			case "GetSectionInfo": {
				LocationSections g = new LocationSections();
				g.items = new ArrayList<>();
				g.complete = true;
				for (Network.Stop s : rows(ctl)) {
					LocationSection last = g.items.isEmpty() ? null : g.items.get(g.items.size() - 1);
					if (last == null || !last.label.equals(section(s))) {
						last = new LocationSection();
						last.label = section(s);
						g.items.add(last);
					}
					last.count++;
				}
				return g.write();
			}
			case "GetLocationBySection": {
				int section = ((Number) args[0]).intValue(), row = ((Number) args[1]).intValue();
				List<String> seen = new ArrayList<>();
				for (Network.Stop s : rows(ctl)) {
					if (!seen.contains(section(s)))
						seen.add(section(s));
					if (seen.size() - 1 == section && row-- == 0)
						return item(s).write();
				}
				return null;
			}
			case "GetLocationByDistance": {
				Network.Stop s = rows(ctl).get(((Number) args[0]).intValue());
				NearbyLocation r = new NearbyLocation();
				r.id = s.id;
				r.name = s.name;
				r.showId = s.db.longLocations;
				double m = metres(s, (double[]) ctl.state.get("userLocation"));
				r.distance = m < 1000 ? Math.round(m / 10) * 10 + " m" : String.format("%.1f km", m / 1000);
				return r.write();
			}
			case "GetMapLocations": {
				// With the bounds of the map (centre and spans), only the stops inside them; none
				// when the map shows too large an area.
				if (args.length == 4 && (((Number) args[2]).doubleValue() > 0.2 || ((Number) args[3]).doubleValue() > 0.2))
					return null;
				List<Object> l = new ArrayList<>();
				for (Network.Stop s : rows(ctl)) {
					if (args.length == 4 && (Math.abs(s.lat - ((Number) args[0]).doubleValue()) > ((Number) args[2]).doubleValue() / 2
							|| Math.abs(s.lon - ((Number) args[1]).doubleValue()) > ((Number) args[3]).doubleValue() / 2))
						continue;
					MapLocation v = new MapLocation();
					v.id = s.id;
					v.latitude = (float) s.lat;
					v.longitude = (float) s.lon;
					v.title = s.name;
					v.snippet = s.suburb;
					v.active = true;
					l.add(v.write());
				}
				return l;
			}
			case "GetOrigin": {
				Network.Db db = Network.db(ctl.param("0"));
				Coordinates c = new Coordinates();
				c.latitude = (float) db.originLat;
				c.longitude = (float) db.originLon;
				return c.write();
			}
		}
		return null;
	}
}
