/*
 * Parses one JSON transposition into its line-direction, trip and stop ids, and a list of stops,
 * each resolved to a location in the given database. Run number, car count, set type and an
 * air-conditioning flag are then read from dot-separated fields of the trip id.
 */
package com.pelvilio.tdb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeTransposition
{
	private Database m_database;
	
	private int m_lineDir;
	
	private String m_tripId;
	
	private int m_startTime;
	private String m_stopId;
	
	private RealTimeStopInfo[] m_serviceStops;

	// These are derived from the tripId
	
	private int m_serviceCars;
	private String m_runNumber;
	private char m_setType;
	private int m_serviceFlags;
	
	public RealTimeTransposition(Database db, JSONObject data) throws JSONException {
		m_database = db;
		m_lineDir = TDBUtil.routeKeyToLineDir(db, data.getString("route"));
		m_tripId = data.getString("tripId");
		m_startTime = TDBUtil.parseTime(data.optString("start"));
		m_stopId = data.optString("stopId");
		
		// Stops are stored as comma separated time,stopId,flags triples
		String[] s = data.getString("stops").split(",");
		
		// Items left over after the last whole triple are ignored; a stop id the database cannot
		// find is logged and replaced by location 0.
		m_serviceStops = new RealTimeStopInfo[s.length/3];
		for (int i = 0; i < m_serviceStops.length; i++) {
			int time = TDBUtil.parseTime(s[i*3]);
			String stationKey = s[i*3+1];
			int flags = Integer.parseInt(s[i*3+2]);
			int location = db.findLocationForStopId(stationKey);
			if (location < 0) {
				Log.e("TripView", "Failed to find stop " + stationKey);
				location = 0;
			}
			m_serviceStops[i] = new RealTimeStopInfo(location, time, flags);
		}
		
		String[] t = m_tripId.split("\\.");
		
		// Needs at least seven fields; otherwise cars stay 0, run number null, set type the char
		// default and flags 0. For "R1.a.b.c.K.6.x" the run is "R1", cars 6 and set type 'K',
		// which is in the list and adds ServiceFlagAirCon.
		if (t.length > 6) {
			
			m_serviceCars = Integer.parseInt(t[5]);
			m_runNumber = t[0];
			
			// get the set type
			
			if (t[4].length() == 1) {
				m_setType = t[4].charAt(0);
				if ("ACHJKMNPTVXZ".indexOf(m_setType) >= 0)
					m_serviceFlags |= QueryNode.ServiceFlagAirCon;
			}
		}
	}
	
	public Database getDatabase() { return m_database; }
	
	public int getLineDir() { return m_lineDir; }
	
	public String getRunNumber() { return m_runNumber; }
	public int getServiceCars() { return m_serviceCars; }
	public int getServiceFlags() { return m_serviceFlags; }
	
	public RealTimeStopInfo[] getServiceStops() { return m_serviceStops; }
	public char getSetType() { return m_setType; }
	public int getStartTime() { return m_startTime; }
	public String getStopId() { return m_stopId; }
	public String getTripId() { return m_tripId; }	
}
