/*
 * Stand-in for the native "tv" engine: the Settings_* commands. The modes live in the config
 * ("realtimeData", "develMode", "litePlus"), where the app reads them back; turning Lite Plus off
 * deletes the saved trips. The timetables are the network's databases, each dated by its
 * installed update (config "timetable.<db id>", seconds) or else by the bundled data file.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.NamedTime;
import com.pelvilio.tv.Screen;

import java.util.ArrayList;
import java.util.List;

class SettingsCommands implements Engine.Handler {

	static long timetableDate(Network.Db db) {
		Object update = Engine.config.get("timetable." + db.id);
		if (update instanceof Number)
			return ((Number) update).longValue();
		try {
			return Network.class.getResource("network.json").openConnection().getLastModified() / 1000;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(String key, Object value) {
		Engine.config.put(key, value);
		Engine.saveConfig();
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "GetRealTimeMode":
				return Engine.configFlag("realtimeData");
			case "SetRealTimeMode":
				set("realtimeData", args[0]);
				return null;
			case "GetDevelMode":
				return Engine.configFlag("develMode");
			case "SetDevelMode":
				set("develMode", args[0]);
				return null;
			case "SetLitePlusMode":
				if (Engine.configFlag("litePlus") && Boolean.FALSE.equals(args[0])) {
					Engine.rows.clear();
					Engine.push(Screen.Main, 0);
				}
				set("litePlus", args[0]);
				return null;
			case "GetTimetableList": {
				List<Object> l = new ArrayList<>();
				for (Network.Db db : Network.databases.values()) {
					NamedTime t = new NamedTime();
					t.name = db.name;
					t.time = timetableDate(db);
					l.add(t.write());
				}
				return l;
			}
			case "DeleteTimetables":
				Engine.config.keySet().removeIf(k -> k.startsWith("timetable."));
				Engine.saveConfig();
				return null;
		}
		return null;
	}
}
