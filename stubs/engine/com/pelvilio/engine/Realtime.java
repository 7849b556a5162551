/*
 * Stand-in for the native "tv" engine: the real-time data of the Trip, Connection and
 * ServiceDetail screens. While config "realtimeData" is on and "realtimeUrl" is set, the engine
 * fetches the realtime feed through the app's own HttpRequest when one of those controllers
 * starts, then every INTERVAL on its own Timer while one is started, and keeps each service's
 * delay and occupancy (for a database with runs, a digit a car), matched to the network's services
 * by route and start time. A failed fetch keeps nothing. Each fetch ends with a push to the
 * started controllers of those screens.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Screen;
import com.pelvilio.tv.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Realtime {
	static final long INTERVAL = 30000L;
	static final List<Screen> SCREENS = Arrays.asList(Screen.Trip, Screen.Connection, Screen.ServiceDetail);
	/** Delay colours: on time, late. */
	static final int ON_TIME = 0x339E35, LATE = 0xC01020;

	/** What the feed says of one service: minutes late, occupancy 0-4 (-1 unknown), a digit 1-5 a car. */
	static class Service {
		int delay, occupancy;
		String cars;
	}

	/** The services of the last fetch by route and start; null when it failed or none has ended. */
	static Map<String, Service> services;
	/** When the last fetch ended (0: none); with services null, it failed. */
	static long fetchedAt;
	static boolean fetching;
	private static Timer timer;

	static void reset() {
		services = null;
		fetchedAt = 0;
		fetching = false;
		timer = null;
	}

	static boolean on() {
		return Engine.configFlag("realtimeData") && Engine.config.get("realtimeUrl") != null;
	}

	/** A controller has started: one that shows real-time data fetches it now. */
	static void started(Engine.Ctl ctl) {
		if (SCREENS.contains(ctl.screen))
			fetch();
	}

	private static void fetch() {
		if (!on() || fetching)
			return;
		fetching = true;
		Engine.get(Engine.config.get("realtimeUrl").toString(), Realtime::fetched);
	}

	private static void fetched(String feed) {
		fetching = false;
		fetchedAt = Engine.now();
		services = null;
		if (feed != null)
			try {
				JSONObject json = new JSONObject(feed);
				Map<String, JSONObject> vehicles = new HashMap<>();
				JSONArray a = json.getJSONArray("vehicles");
				for (int i = 0; i < a.length(); i++)
					vehicles.put(a.getJSONObject(i).getString("tripId"), a.getJSONObject(i));
				Map<String, Service> l = new HashMap<>();
				a = json.getJSONArray("delays");
				for (int i = 0; i < a.length(); i++) {
					JSONObject d = a.getJSONObject(i), v = vehicles.get(d.getString("tripId"));
					Service s = new Service();
					s.delay = Integer.parseInt(d.getString("offsets").split(",")[1]);
					s.occupancy = v == null ? -1 : v.optInt("oc", -1);
					s.cars = v == null ? "" : v.optString("cars");
					l.put(d.getString("route") + "@" + d.getString("start"), s);
				}
				services = l;
			} catch (JSONException | RuntimeException e) {
				// an unreadable feed keeps nothing, as a failed fetch
			}
		for (Screen s : SCREENS)
			Engine.push(s, 0);
		if (timer == null)
			timer = Engine.timer(() -> {
				for (Engine.Ctl ctl : Engine.controllers.values())
					if (ctl.started && SCREENS.contains(ctl.screen)) {
						fetch();
						return;
					}
			});
		timer.stop();
		timer.start(INTERVAL);
	}

	/** The feed's data on the departure's service, or null without (Real-time data off, not in the feed). */
	static Service of(Engine.Departure d) {
		if (services == null || !Engine.configFlag("realtimeData") || d.day != Engine.midnight(Engine.now()))
			return null;
		return services.get(d.service.lineDir.route() + "@" + Network.formatTime(d.service.start));
	}

	/** Minutes late, 0 without real-time data. */
	static int delay(Engine.Departure d) {
		Service s = of(d);
		return s == null ? 0 : s.delay;
	}

	static long dep(Engine.Departure d) {
		return d.dep() + delay(d) * TripCommands.MINUTE;
	}

	static long arr(Engine.Departure d) {
		return d.arr() + delay(d) * TripCommands.MINUTE;
	}

	/** The delay colour of a service with real-time data, 0 without. */
	static int colour(Service s) {
		return s == null ? 0 : s.delay > 0 ? LATE : ON_TIME;
	}

	/** The trip screen's toolbar: "" with Real-time data off. */
	static String statusText(List<List<Engine.Departure>> rows) {
		if (!Engine.configFlag("realtimeData"))
			return "";
		if (services == null && fetchedAt > 0)
			return "Real-time data could not be fetched";
		for (List<Engine.Departure> row : rows)
			for (Engine.Departure d : row)
				if (of(d) != null)
					return "Real-time data at " + TripCommands.clock(fetchedAt);
		return "Timetable times: no real-time data for this trip";
	}

	/** -1 with Real-time data off, -2 while a fetch is under way, else the share of the interval passed. */
	static float progress() {
		if (!on())
			return -1f;
		return fetching ? -2f : Math.min(1f, (Engine.now() - fetchedAt) / (float) INTERVAL);
	}
}
