/*
 * Stand-in for the native "tv" engine: the TimetableList_* commands. Each database of the network
 * is a timetable that can be disabled; its size is that of its data. The screen works on its own
 * copy of the choice, which Commit makes the engine's: the new-trip options then offer only the
 * enabled timetables.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Screen;
import com.pelvilio.tv.TimetableListRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TimetableListCommands implements Engine.Handler {
	/** Ids of the disabled databases. */
	static final Set<String> disabled = new HashSet<>();

	static List<Network.Db> enabled(Set<String> off) {
		List<Network.Db> l = new ArrayList<>(Network.databases.values());
		l.removeIf(db -> off.contains(db.id));
		return l;
	}

	static List<Network.Db> enabled() {
		return enabled(disabled);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		Set<String> off = (Set<String>) ctl.state.computeIfAbsent("disabled", k -> new HashSet<>(disabled));
		List<Network.Db> dbs = new ArrayList<>(Network.databases.values());
		switch (action) {
			case "GetRowCount":
				return dbs.size();
			case "GetRow": {
				Network.Db db = dbs.get((Integer) args[0]);
				TimetableListRow s = new TimetableListRow();
				s.key = db.id;
				s.label = db.name;
				s.icon = BuildCommands.icon(db);
				s.colour = db.colour;
				s.enabled = !off.contains(db.id);
				return s.write();
			}
			case "ToggleRow": {
				String id = dbs.get((Integer) args[0]).id;
				if (!off.remove(id))
					off.add(id);
				return null;
			}
			case "GetEnabledCount":
				return enabled(off).size();
			case "GetTotalSize": {
				int bytes = 0;
				for (Network.Db db : enabled(off))
					bytes += db.size;
				return String.format("%.1f KB", bytes / 1000.0);
			}
			case "Check": {
				Set<String> used = new java.util.LinkedHashSet<>();
				for (Engine.Trip t : Engine.allTrips())
					for (Engine.Leg leg : t.legs)
						if (off.contains(leg.db))
							used.add(Network.db(leg.db).name);
				return used.isEmpty() ? "" : "Some of your saved trips use " + String.join(", ", used) + ".";
			}
			case "Commit":
				disabled.clear();
				disabled.addAll(off);
				Engine.push(Screen.Build, 0);
				return null;
		}
		return null;
	}
}
