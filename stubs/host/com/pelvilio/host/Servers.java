/*
 * Stand-in for the servers the app fetches from, which can't be had: one HTTP server on
 * 127.0.0.1, on a free port. It serves the timetable update ("update": the network's data file,
 * dated when the server started, with 304 for an If-Modified-Since at or after that), the files
 * beside this class (the service-alert feed alerts.json, the support page support.html and the
 * alert's page; "{server}" in them becomes the server's address) and the realtime feed
 * ("realtime": the services of the network under way at the engine's time, each with a delay and
 * an occupancy, and for a database with runs their set and cars with an occupancy a car, the
 * hourly ones skipping a stop;
 * with "?shape=<route>", that route's stops). Any other path answers 404. start() starts it once
 * and points the config's updateUrl, alertUrl, supportUrl and realtimeUrl at it.
 */
package com.pelvilio.host;

import com.pelvilio.engine.Engine;
import com.pelvilio.engine.Network;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class Servers {
	private static String base;
	/** When the server started, in seconds: the date of its timetable update. */
	private static long published;

	/** Starts the server unless it runs, points the config at it and returns its address. */
	public static String start() throws IOException {
		if (base == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Servers::serve);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			published = System.currentTimeMillis() / 1000;
		}
		Engine.config.put("updateUrl", base + "/update");
		Engine.config.put("alertUrl", base + "/alerts.json");
		Engine.config.put("supportUrl", base + "/support.html");
		Engine.config.put("realtimeUrl", base + "/realtime");
		return base;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		byte[] body = null;
		if (path.equals("update") && since != null
				&& ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= published) {
			ex.sendResponseHeaders(304, -1);
			ex.close();
			return;
		}
		if (path.equals("update"))
			body = read(Network.class.getResourceAsStream("network.json"));
		else if (path.equals("realtime"))
			try {
				body = realtime(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		else if (path.matches("[\\w-]+\\.(json|html)") && Servers.class.getResource(path) != null)
			body = new String(read(Servers.class.getResourceAsStream(path)), StandardCharsets.UTF_8)
					.replace("{server}", base).getBytes(StandardCharsets.UTF_8);
		if (body == null)
			ex.sendResponseHeaders(404, -1);
		else if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "application/json");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	/**
	 * The vehicles and delays of the services under way now, each 0 to 3 minutes late and 0 to 4
	 * full (a car 1 to 5) by its run's number and stop count; or, for a shape query, the points of
	 * the route's stops.
	 */
	private static String realtime(String query) throws JSONException {
		long now = Engine.now();
		double minute = (now - Engine.midnight(now)) / 60000.0;
		JSONArray vehicles = new JSONArray(), delays = new JSONArray(), transpositions = new JSONArray(),
				points = new JSONArray();
		for (Network.Db db : Network.databases.values())
			for (Network.LineDir ld : db.lineDirs()) {
				String route = ld.route();
				List<Network.Stop> stops = ld.stops();
				if (("shape=" + route).equals(query))
					for (Network.Stop s : stops)
						points.put(s.lat).put(s.lon);
				for (int start = ld.line.first; start <= ld.line.last; start += ld.line.headway) {
					int run = start / ld.line.headway, delay = (run + stops.size()) % 4, occupancy = (run + stops.size()) % 5;
					// stops passed, and the share of the way to the next
					double at = (minute - start - delay) / ld.line.run;
					if (at < 0 || at >= stops.size() - 1)
						continue;
					Network.Stop a = stops.get((int) at), b = stops.get((int) at + 1);
					double f = at - (int) at;
					String trip = route + "@" + start, cars = "";
					if (db.runs) {
						// A run's id carries its set type (T: air-conditioned) and car count; the
						// hourly runs go express past the line's second stop.
						int count = Integer.parseInt(db.vehicle.replaceAll("\\D.*", ""));
						trip = start + ".1." + ld.line.id + "." + ld.dir + ".T." + count + ".1";
						transpositions.put(new JSONObject().put("route", route).put("tripId", trip)
								.put("start", Network.formatTime(start)).put("stops", start % 60 != 0 ? ""
										: Network.formatTime(start + ld.line.run) + "," + stops.get(1).id + ",7"));
						for (int c = 0; c < count; c++)
							cars += 1 + (run + c * stops.size()) % 5;
					}
					vehicles.put(new JSONObject().put("route", route).put("id", trip).put("tripId", trip)
							.put("lat", a.lat + f * (b.lat - a.lat)).put("lon", a.lon + f * (b.lon - a.lon))
							.put("bearing", (int) Math.toDegrees(Math.atan2(b.lon - a.lon, b.lat - a.lat)))
							.put("shape", route).put("lp", db.id + ":" + ld.line.id + ":" + (int) at)
							.put("dst", stops.get(stops.size() - 1).name).put("oc", occupancy).put("cars", cars));
					delays.put(new JSONObject().put("route", route).put("tripId", trip)
							.put("start", Network.formatTime(start)).put("stopId", stops.get(0).id)
							.put("offsets", Network.formatTime(start) + "," + delay));
				}
			}
		if (query != null)
			return new JSONObject().put("points", points).toString();
		return new JSONObject().put("timestamp", now / 1000).put("vehicles", vehicles).put("delays", delays)
				.put("transpositions", transpositions).toString();
	}
}
