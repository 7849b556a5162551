/*
 * Stand-in for the native "tv" engine: the service alerts and the Alert_* commands. The alerts are
 * the stand-in's own small feed, a JSON array with one object per alert on a line
 * ({"db", "line", "title", "date", "text", "url"}), fetched through the app's own HttpRequest from
 * the URL in config "alertUrl" (none: nothing is fetched until a refresh, which then fails). The
 * first time anything asks for alerts the feed is fetched (state Pending); a 200 answer that
 * parses replaces the alerts (state Ok, dated now), anything else keeps the old ones (state
 * Stale). Each end of a fetch is pushed to the Alert, Trip and Connection controllers.
 *
 * An alert query is a map of Strings: "db" (a database id) and/or "lines" (space-separated
 * "db/line" ids); an alert matches when it fits every key given.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.NameValue;
import com.pelvilio.tv.AlertItem;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.SyncState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AlertCommands implements Engine.Handler {
	static List<JSONObject> alerts = new ArrayList<>();
	static SyncState state = SyncState.Ok;
	static long updated;
	private static boolean fetched;

	static void reset() {
		alerts = new ArrayList<>();
		state = SyncState.Ok;
		updated = 0;
		fetched = false;
	}

	static void fetch() {
		fetched = true;
		Object url = Engine.config.get("alertUrl");
		if (url == null) {
			done(null);
			return;
		}
		state = SyncState.Pending;
		Engine.get(url.toString(), AlertCommands::done);
	}

	private static void done(String feed) {
		state = SyncState.Stale;
		if (feed != null)
			try {
				JSONArray a = new JSONArray(feed);
				List<JSONObject> l = new ArrayList<>();
				for (int i = 0; i < a.length(); i++)
					l.add(a.getJSONObject(i));
				alerts = l;
				state = SyncState.Ok;
				updated = Engine.now();
			} catch (org.json.JSONException e) {
				// not the feed: the alerts are stale
			}
		Engine.push(Screen.Alert, 0);
		Engine.push(Screen.Trip, 0);
		Engine.push(Screen.Connection, 0);
	}

	/** The alerts that fit the query, fetching the feed the first time. */
	static List<JSONObject> matching(Map<String, Object> query) {
		if (!fetched && Engine.config.get("alertUrl") != null)
			fetch();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : alerts)
			if ((!query.containsKey("db") || a.optString("db").equals(query.get("db")))
					&& (!query.containsKey("lines") || Arrays.asList(query.get("lines").toString().split(" "))
							.contains(a.optString("db") + "/" + a.optString("line"))))
				l.add(a);
		return l;
	}

	/** The query for the lines of the given line-dirs. */
	static HashMap<String, String> query(List<Network.LineDir> lineDirs) {
		Set<String> lines = new LinkedHashSet<>();
		for (Network.LineDir ld : lineDirs)
			lines.add(ld.line.db.id + "/" + ld.line.id);
		HashMap<String, String> q = new HashMap<>();
		q.put("lines", String.join(" ", lines));
		return q;
	}

	static boolean hasAlert(List<Network.LineDir> lineDirs) {
		return !matching(new HashMap<>(query(lineDirs))).isEmpty();
	}

	/** The lines of every leg of the trip. */
	static List<Network.LineDir> lineDirs(Engine.Trip trip) {
		List<Network.LineDir> l = new ArrayList<>();
		for (Engine.Leg leg : trip.legs)
			l.addAll(leg.serving());
		return l;
	}

	/** The lines of one journey. */
	static List<Network.LineDir> lineDirs(List<Engine.Departure> row) {
		List<Network.LineDir> l = new ArrayList<>();
		for (Engine.Departure d : row)
			l.add(d.service.lineDir);
		return l;
	}

	/** The trip's banner: the alert's title and text, or how many there are and their titles. */
	static NameValue summary(Engine.Trip trip) {
		List<JSONObject> l = matching(new HashMap<>(query(lineDirs(trip))));
		List<String> titles = new ArrayList<>();
		for (JSONObject a : l)
			titles.add(a.optString("title"));
		NameValue v = new NameValue();
		v.name = l.size() == 1 ? titles.get(0) : l.isEmpty() ? "" : l.size() + " Service Alerts";
		v.value = l.size() == 1 ? l.get(0).optString("text") : String.join(", ", titles);
		return v;
	}

	@Override
	public Object handle(Engine.Ctl ctl, String action, Object[] args) {
		switch (action) {
			case "GetAlerts": {
				List<Object> l = new ArrayList<>();
				for (JSONObject a : matching(Engine.map(args[0]))) {
					AlertItem q = new AlertItem();
					q.title = a.optString("title");
					q.date = a.optString("date");
					q.text = a.optString("text");
					q.url = a.optString("url");
					l.add(q.write());
				}
				return l;
			}
			case "GetState":
				return state.ordinal();
			case "GetLastUpdateTime":
				return updated == 0 ? "" : "Updated " + TripCommands.clock(updated);
			case "Refresh":
				fetch();
				return null;
		}
		return null;
	}
}
