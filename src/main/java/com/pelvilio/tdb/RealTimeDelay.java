/*
 * Holds one trip's real-time delay parsed from JSON: its line-direction, trip and stop ids, match
 * settings, status text and colour, and a list of time offsets. RealTimeData later attaches the
 * vehicle and any alerts with the same trip id.
 */
package com.pelvilio.tdb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeDelay
{
	public static final int DelayUnknown = Short.MIN_VALUE;
	
	private int 	m_lineDir;
	private String 	m_tripId;
	private int 	m_startTime;
	private String 	m_stopId;
	private int 	m_matchType;
	private int 	m_matchTolerance;
	private String	m_statusMessage;
	private int		m_statusColour;
	private boolean	m_stale;
	
	private RealTimeDelayOffset[] m_offsets;
	private List<ServiceInfo> m_alerts;
	
	private RealTimeVehicle m_vehicle;
	
	/**
	 * route, tripId, start and stopId are required and throw JSONException when missing; mtype and
	 * mtol default to 0 and statusMessage to null.
	 */
	public RealTimeDelay(Database db, JSONObject data) throws JSONException {
		
		m_lineDir = TDBUtil.routeKeyToLineDir(db, data.getString("route"));
		m_tripId = data.getString("tripId");
		m_startTime = TDBUtil.parseTime(data.getString("start"));
		m_stopId = data.getString("stopId");
		m_matchType = data.optInt("mtype", 0);
		m_matchTolerance = data.optInt("mtol", 0);
		m_statusMessage = data.optString("statusMessage", null);
		m_statusColour = TDBUtil.parseHex(data.optString("statusColour", null));
		// Stale only when the field is exactly 1; a missing field reads as 0.
		m_stale = data.optInt("stale") == 1;
		
		// Offsets are stored as comma separated time,offset pairs
		String offsetdata = data.optString("offsets");
		if (offsetdata != null) {
			String[] o = offsetdata.split(",");
			// Integer division drops an unpaired last item, so "a,5,b,7" gives two offsets; a
			// missing field gives an empty string, one split part and so zero offsets, and a
			// non-numeric offset throws NumberFormatException.
			m_offsets = new RealTimeDelayOffset[o.length/2];
			for (int i = 0; i < m_offsets.length; i++) {
				int t = TDBUtil.parseTime(o[i*2]);
				int ofs = Integer.parseInt(o[i*2+1]);
				m_offsets[i] = new RealTimeDelayOffset(t, ofs);	
			}
		}
		
		// Starts empty so RealTimeData can append through addAlert; getAlerts returns this same
		// list.
		m_alerts = new ArrayList<ServiceInfo>();
	}
	
	public void addAlert(ServiceInfo alert) { m_alerts.add(alert); }

	public List<ServiceInfo> getAlerts() { return m_alerts; }
	public int getLineDir() { return m_lineDir; }
	public int getMatchTolerance() { return m_matchTolerance; }
	public int getMatchType() { return m_matchType; }
	public RealTimeDelayOffset[] getOffsets() { return m_offsets; }
	public int getStartTime() { return m_startTime; }
	public int getStatusColour() { return m_statusColour; }
	public String getStatusMessage() { return m_statusMessage; }
	public String getStopId() { return m_stopId; }
	public String getTripId() { return m_tripId; }
	public RealTimeVehicle getVehicle() { return m_vehicle; }
	public boolean isStale() { return m_stale; }
	public void setVehicle(RealTimeVehicle vehicle) { m_vehicle = vehicle; }
	
}
