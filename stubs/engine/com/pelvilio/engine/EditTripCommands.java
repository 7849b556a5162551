/*
 * Stand-in for the native "tv" engine: the EditTrip_* commands of the trip editor, on a working
 * copy of the trip its params name: a saved trip ("tripId"), or the legs of "trip"
 * ("db|src|dst;..."). Save puts the copy in place of the saved trip, or adds it as a new trip at
 * the top level or in the folder given.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.ListItemKind;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.Trip;
import com.pelvilio.tv.TripAction;

import java.util.ArrayList;
import java.util.List;

class EditTripCommands implements Engine.Handler {

	/** The working copy; null when the params name no trip. */
	static Engine.Trip copy(Engine.Ctl ctl) {
		Engine.Trip saved = Engine.trip(ctl.param("tripId")), t = new Engine.Trip();
		if (saved != null) {
			t.id = saved.id;
			t.srcName = saved.srcName;
			t.dstName = saved.dstName;
		}
		String legs = ctl.param("trip");
		if (legs.isEmpty() && saved != null)
			for (Engine.Leg l : saved.legs)
				legs += (legs.isEmpty() ? "" : ";") + l.db + "|" + l.src + "|" + l.dst;
		for (String leg : legs.split(";")) {
			String[] p = leg.split("\\|");
			if (p.length != 3 || Network.stop(p[0], p[1]) == null || Network.stop(p[0], p[2]) == null)
				return null;
			Engine.Leg l = new Engine.Leg();
			l.db = p[0];
			l.src = p[1];
			l.dst = p[2];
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
		r.code = "";
		r.start = start;
		r.end = end;
		r.action = action;
		return r;
	}

	static Trip location(Network.Stop stop, String name, int start, int end) {
		Trip r = row(ListItemKind.Location, name.isEmpty() ? stop.name : name, start, end, TripAction.None);
		r.note = stop.db.id;
		r.destination = stop.id;
		return r;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Engine.Trip t = (Engine.Trip) ctl.state.get("trip");
		switch (action) {
			case "GetRows": {
				List<Object> l = new ArrayList<>();
				int n = t.legs.size();
				for (int i = 0; i < n; i++) {
					Engine.Leg leg = t.legs.get(i);
					l.add(location(leg.srcStop(), i == 0 ? t.srcName : "", i == 0 ? -1 : colour(t.legs.get(i - 1)), colour(leg)).write());
					StringBuilder lines = new StringBuilder();
					for (Network.LineDir ld : leg.lineDirs.isEmpty() ? new ArrayList<Network.LineDir>() : leg.serving())
						lines.append(lines.length() == 0 ? "" : ", ").append(ld.name());
					l.add(row(ListItemKind.LineDir, lines.length() == 0 ? "All lines" : lines.toString(), colour(leg), colour(leg), TripAction.None).write());
				}
				l.add(location(t.last().dstStop(), t.dstName, colour(t.last()), -1).write());
				l.add(row(ListItemKind.Action, "Extend Trip", -1, -1, TripAction.ExtendTrip).write());
				if (n > 1)
					l.add(row(ListItemKind.Action, "Remove Last Segment", -1, -1, TripAction.RemoveSegment).write());
				l.add(row(ListItemKind.Action, "Rename Trip", -1, -1, TripAction.RenameTrip).write());
				l.add(row(ListItemKind.Action, "Move to Folder", -1, -1, TripAction.SetFolder).write());
				if (n > 1)
					l.add(row(ListItemKind.Action, "Connection Times", -1, -1, TripAction.ConnectionTimes).write());
				return l;
			}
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
