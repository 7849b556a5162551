/*
 * Parses one real-time JSON snapshot into vehicles, delays, transpositions and alerts, keeping
 * only route-bearing entries whose line belongs to a database in the DatabaseMap. It then links
 * each delay to the vehicle and alerts with the same trip id. It also records poll intervals in
 * milliseconds and the snapshot's server and local times, which getAge and isCurrent use to judge
 * freshness.
 */
package com.pelvilio.tdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeData
{
	/**
	 * Fallbacks in milliseconds, used when the JSON gives no interval or zero.
	 */
	public final static int DefaultPollInterval = 30000; // 30 seconds
	public final static int DefaultTrackerPollInterval = 15000; // 15 seconds

	// Timestamps in milliseconds
	private long m_serverTimestamp;
	private long m_localTimestamp;
	
	private int m_pollInterval;
	private int m_trackerPollInterval;

	/**
	 * Each stays null when its JSON array is absent, and the getters then return null rather than
	 * an empty array.
	 */
	private RealTimeVehicle[] m_vehicles;
	private RealTimeDelay[] m_delays;
	private RealTimeTransposition[] m_transpositions;
	private ServiceInfo[] m_alerts;
	
	public RealTimeData(DatabaseMap dbMap, JSONObject data) throws JSONException {
		
		JSONArray s;
		int i;
	
		// Vehicles
		
		JSONArray v = data.optJSONArray("vehicles");
		// A vehicle whose route key maps to no database is skipped, so the result can be shorter
		// than the JSON array; a missing "route" field throws JSONException and aborts the whole
		// parse.
		if (v != null) {
			List<RealTimeVehicle> vehicles = new ArrayList<RealTimeVehicle>();
			for (i = 0; i < v.length(); i++) {
				JSONObject obj = v.getJSONObject(i);
				String routeKey = obj.getString("route");
				Database db = dbMap.getDatabaseForRoute(routeKey);
				if (db != null) {
					vehicles.add(new RealTimeVehicle(db, obj));
				}
			}
			m_vehicles = vehicles.toArray(new RealTimeVehicle[vehicles.size()]);
		}
		
		// Delays
			
		s = data.optJSONArray("delays");
		if (s != null) {
			List<RealTimeDelay> delays = new ArrayList<RealTimeDelay>();
			for (i = 0; i < s.length(); i++) {
				JSONObject obj = s.getJSONObject(i);
				String routeKey = obj.getString("route");
				Database db = dbMap.getDatabaseForRoute(routeKey);
				if (db != null) {
					delays.add(new RealTimeDelay(db, obj));
				}
			}
			m_delays = delays.toArray(new RealTimeDelay[delays.size()]);
		}
		
		// Transpositions
		
		s = data.optJSONArray("transpositions");
		if (s != null) {
			List<RealTimeTransposition> transpositions = new ArrayList<RealTimeTransposition>();
			for (i = 0; i < s.length(); i++) {
				JSONObject obj = s.getJSONObject(i);
				String routeKey = obj.getString("route");
				Database db = dbMap.getDatabaseForRoute(routeKey);
				if (db != null) {
					transpositions.add(new RealTimeTransposition(db, obj));
				}
			}
			m_transpositions = transpositions.toArray(new RealTimeTransposition[transpositions.size()]);
		}
		
		// Alerts
		
		s = data.optJSONArray("alerts");
		if (s != null) {
			// Alerts are not filtered by route, so every JSON entry becomes a ServiceInfo at the
			// same index.
			m_alerts = new ServiceInfo[s.length()];
			for (i = 0; i < s.length(); i++) {
				JSONObject obj = s.getJSONObject(i);
				m_alerts[i] = new ServiceInfo(obj);
			}
		}
		
		// Intervals and timestamps
		
		m_pollInterval = data.optInt("pollInterval") * 1000;
		if (m_pollInterval == 0)
			m_pollInterval = DefaultPollInterval;
		
		m_trackerPollInterval = data.optInt("trackerPollInterval") * 1000;
		if (m_trackerPollInterval == 0)
			m_trackerPollInterval = DefaultTrackerPollInterval;
		
		// "timestamp" is required: getLong throws JSONException if it is missing.
		m_serverTimestamp = data.getLong("timestamp") * 1000;
		m_localTimestamp = System.currentTimeMillis();
		
		// Runs last because it needs delays, vehicles and alerts already parsed.
		linkVehiclesAndDelays();
	}
	
	/**
	 * Links are made only when delays exist; a repeated trip id keeps the last delay, and vehicles
	 * and alerts with no matching delay stay unlinked.
	 */
	private void linkVehiclesAndDelays() {
		
		// Hash the delays.
		
		if (m_delays != null) {
			HashMap<String, RealTimeDelay> delayMap = new HashMap<String, RealTimeDelay>();
			for (RealTimeDelay delay : m_delays)
				delayMap.put(delay.getTripId(), delay);
			
			// Link vehicles and delays.
			
			if (m_vehicles != null) {
				for (RealTimeVehicle v : m_vehicles) {
					RealTimeDelay d = delayMap.get(v.getTripId());
					if (d != null) {
						v.setDelay(d);
						d.setVehicle(v);
					}
				}
			}
			
			// Link alerts and delays.
			
			if (m_alerts != null) {
				for (ServiceInfo i : m_alerts) {
					RealTimeDelay d = delayMap.get(i.getTripId());
					if (d != null)
						d.addAlert(i);
				}
			}
				
		}
	}

	/**
	 * Measured from when this object was built on the device, not from the server timestamp.
	 */
	public long getAge() { return System.currentTimeMillis() - m_localTimestamp; }
	
	public ServiceInfo[] getAlerts() { return m_alerts; }
	public RealTimeDelay[] getDelays() { return m_delays; }
	public long getLocalTimestamp() { return m_localTimestamp; }
	public int getPollInterval() { return m_pollInterval; }
	public long getServerTimestamp() { return m_serverTimestamp; }
	public int getTrackerPollInterval() { return m_trackerPollInterval; }
	public RealTimeTransposition[] getTranspositions() { return m_transpositions; }
	public RealTimeVehicle[] getVehicles() { return m_vehicles; }
	
	/**
	 * With the default 30000 ms interval, data counts as current for 30 seconds after parsing.
	 */
	public boolean isCurrent() { return getAge() < m_pollInterval; }
	
}
