/*
 * Stand-in for the native "tv" engine: Tools_GetAlertQueries, one alert query (a tab of the
 * service alerts screen) per enabled timetable.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.AlertQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ToolsCommands implements Engine.Handler {
	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		if (!action.equals("GetAlertQueries"))
			return null;
		List<Object> l = new ArrayList<>();
		for (Network.Db db : TimetableListCommands.enabled()) {
			AlertQuery h = new AlertQuery();
			h.name = db.name;
			HashMap<String, String> query = new HashMap<>();
			query.put("db", db.id);
			h.values = query;
			l.add(h.write());
		}
		return l;
	}
}
