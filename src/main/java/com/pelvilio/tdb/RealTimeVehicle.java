/*
 * Holds one real-time vehicle report parsed from JSON and builds the text a map shows for it. The
 * constructor reads every field once, and afterwards only the delay changes, through setDelay. The
 * title methods combine the route string, the optional logical position, trip id and destination
 * with the database's line lookup and type. A static flag, flipped by toggleShowVehicleIds,
 * switches every instance between showing trip id and label or line and destination.
 */
package com.pelvilio.tdb;

import com.pelvilio.tripview.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeVehicle {
    private Database m_database;

    private String m_route;

    private String m_vehicleId;

    private String m_tripId;

    private String m_label;

    private String m_destination;

    private String m_shortDestination;

    private float m_latitude;

    private float m_longitude;

    private int m_bearing;

    private String m_shape;

    private String m_logicalPosition;

    private long m_timestamp;

    private int m_occupancy;

    private RealTimeDelay m_delay;

    /**
     * Static, so one toggle changes the titles of every vehicle at once; it starts false.
     */
    private static boolean m_showVehicleIds;

    /**
     * Keys read with get must be present or JSONException is thrown; optional text keys become
     * null when absent, timestamp defaults to 0 and occupancy to -1.
     */
    public RealTimeVehicle(Database database, JSONObject json) throws JSONException {
        m_database = database;

        m_route = json.getString("route");
        m_vehicleId = json.getString("id");
        m_tripId = json.optString("tripId", null);
        m_label = json.optString("label", null);
        m_destination = json.optString("dst", null);
        m_shortDestination = json.optString("sdst", null);
        m_latitude = (float)json.getDouble("lat");
        m_longitude = (float)json.getDouble("lon");
        m_bearing = json.getInt("bearing");
        m_shape = json.getString("shape");
        m_logicalPosition = json.optString("lp", null);
        m_timestamp = json.optLong("timestamp");
        m_occupancy = json.optInt("oc", -1);
    }

    /**
     * Resolves a line from the third colon-separated part of the logical position, prefixed with
     * "CR_", so "a:b:X" looks up "CR_X"; a position with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and no position gives -1.
     */
    private int getLine() {
        if (m_logicalPosition != null) {
            return m_database.findLine("CR_" + m_logicalPosition.split(":")[2]);
        } else {
            return -1;
        }
    }

    /**
     * The run number is the trip id up to its first dot, so "123.4.5" gives "123"; a missing trip
     * id or one with no dot gives null.
     */
    private String getRunNumber() {
        if (m_tripId == null) {
            return null;
        }
        int n = m_tripId.indexOf('.');

        return (n >= 0 ? m_tripId.substring(0, n) : null);
    }

    public int getBearing() {
        return m_bearing;
    }

    public RealTimeDelay getDelay() {
        return m_delay;
    }

    public String getDestination() {
        return m_destination;
    }

    public String getLabel() {
        return m_label;
    }

    public float getLatitude() {
        return m_latitude;
    }

    public String getLogicalPosition() {
        return m_logicalPosition;
    }

    public float getLongitude() {
        return m_longitude;
    }

    public String getMapPinTitle() {
        String stub;
        // Train databases prefer the short destination when one was sent; everything else shows
        // the route code, and a null or empty result falls back to "---".
        if (m_database.getType() == Database.TypeTrain && m_shortDestination != null) {
            stub = getShortDestination();
        } else {
            stub = getRouteCode();
        }
        return (stub != null && stub.length() != 0 ? stub : "---");
    }

    public String getMapPopupTitle() {
        // Order of choice: trip id in id mode, then the line abbreviation if the logical position
        // resolves to a line, else "Route " plus the route code.
        int line = getLine();

        if (m_showVehicleIds && m_tripId != null) {
            return m_tripId;
        } else if (line >= 0) {
            return TDBUtil.getLineAbbrev(m_database, line);
        } else {
            return "Route " + getRouteCode();
        }
    }

    public String getMapSubTitle() {
        String stub;

        // Returns null when there is neither a label in id mode nor a destination; with logging
        // on, the run number is appended, e.g. "To X (123)".
        if (m_showVehicleIds && m_label != null) {
            stub = m_label;
        } else if (m_destination != null) {
            stub = "To " + m_destination;
        } else {
            return null;
        }
        if (AppLog.isEnabled()) {
            String runNumber = getRunNumber();
            if (runNumber != null) {
                stub += " (" + runNumber + ")";
            }
        }
        return stub;
    }

    public int getOccupancy() {
        return m_occupancy;
    }

    /**
     * Keeps the text between the first and second underscore: "a_B12_c" and "a_B12" both give
     * "B12", while a string with no underscore, or one starting with it, is returned unchanged.
     */
    public String getRouteCode() {
        String s = m_route;
        int n = s.indexOf("_");
        if (n > 0) {
            s = s.substring(n+1);
        }
        n = s.indexOf("_");
        if (n > 0) {
            s = s.substring(0, n);
        }
        return s;
    }

    public String getShape() {
        return m_shape;
    }

    public String getShortDestination() {
        return m_shortDestination;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public String getTripId() {
        return m_tripId;
    }

    public String getVehicleId() {
        return m_vehicleId;
    }

    public static void toggleShowVehicleIds() {
        m_showVehicleIds = !m_showVehicleIds;
    }

    public void setDelay(RealTimeDelay delay) {
        m_delay = delay;
    }
}
