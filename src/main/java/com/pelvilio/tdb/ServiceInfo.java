/*
 * Represents a service notice (interruption, trackwork, news or alert) and converts it between
 * ServiceRecord, JSON and a packed byte form. Both non-empty constructors go through
 * initFromRecord, the JSON one after copying each key as text into a ServiceRecord.
 * dataToServiceInfoList and serviceInfoListToData convert whole lists through ServiceRecord, with
 * toRecord writing the keys initFromRecord reads. compareTo puts notices with an alert title
 * first, then alert-type ones, then the rest, each group by start time.
 */
package com.pelvilio.tdb;

import com.pelvilio.tripview.AppLog;
import com.pelvilio.tripview.InvalidRecordException;
import com.pelvilio.tripview.ServiceRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInfo implements Comparable<ServiceInfo> {
    /**
     * Distinct powers of two; initFromRecord stores exactly one of them in m_type and toRecord
     * maps it back to its name.
     */
    public static int TypeInterrupt = 1;
    public static int TypeTrackwork = 2;
    public static int TypeNews = 4;
    public static int TypeAlert = 8;

    private String m_title;

    private String m_body;

    private String m_alertTitle;

    private String m_alertText;

    private int m_alertColour;

    private long m_startTime;

    private long m_endTime;

    private int m_type;

    private String m_url;

    private String m_timetable;

    private String[] m_lines;

    private String[] m_stops;

    private int m_popupId;

    private String m_tripId;

    /**
     * Gives an empty notice to be filled through the setters.
     */
    public ServiceInfo() {
    }

    public ServiceInfo(ServiceRecord record) throws InvalidRecordException {
        initFromRecord(record);
    }

    /**
     * Record validation failures are rethrown as JSONException so JSON callers deal with one
     * exception type.
     */
    public ServiceInfo(JSONObject json) throws JSONException {
        try {
            initFromRecord(jsonToRecord(json));
        } catch (InvalidRecordException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * A record that fails to convert, e.g. one with an unknown type, is dropped without notice, so
     * the result can be shorter than the record list.
     */
    public static List<ServiceInfo> dataToServiceInfoList(byte[] data) {
        List<ServiceInfo> result = new ArrayList<ServiceInfo>();

        List<ServiceRecord> records = ServiceRecord.fromData(data);
        for (ServiceRecord r: records) {
            try {
                result.add(new ServiceInfo(r));
            } catch (Exception e) {
                // Ignore invalid records:
            }
        }
        return result;
    }

    /**
     * Lower sorts first: 0 with an alert title, 1 for the alert type without one, 2 otherwise.
     */
    private int getSortPriority() {
        if (m_alertTitle != null) {
            return 0;
        } else if (m_type == TypeAlert) {
            return 1;
        } else {
            return 2;
        }
    }

    private void initFromRecord(ServiceRecord record) throws InvalidRecordException {
        String typeStr = record.getString("type");
        // Only the four known type names are accepted; anything else throws InvalidRecordException
        // before other fields are read.
        if (typeStr.equals("interrupt")) {
            m_type = TypeInterrupt;
        } else if (typeStr.equals("trackwork")) {
            m_type = TypeTrackwork;
        } else if (typeStr.equals("news")) {
            m_type = TypeNews;
        } else if (typeStr.equals("alert")) {
            m_type = TypeAlert;
        } else {
            throw new InvalidRecordException("Invalid type: " + typeStr);
        }

        m_startTime = record.getLong("start");
        m_endTime = record.getLong("end", -1L);
        // A notice with no end time ends at its start time.
        if (m_endTime == -1) {
            m_endTime = m_startTime;
        }

        m_title = record.getString("title");
        m_body = record.getString("body", null);
        m_alertTitle = record.getString("alertTitle", null);
        m_alertText = record.getString("alertText", null);
        m_alertColour = parseHex(record.getString("alertColour", null));
        m_url = record.getString("url", null);
        m_timetable = record.getString("timetable", null);
        String linesStr = record.getString("lines", "");
        m_lines = linesStr.split(",");
        // Splitting "" yields one empty element and "," yields none, so both checks are needed to
        // store null instead of an empty entry.
        if (linesStr.length() == 0 || m_lines.length == 0) {
            m_lines = null;
        }
        String stopsStr = record.getString("stops", "");
        m_stops = stopsStr.split(",");
        if (stopsStr.length() == 0 || m_stops.length == 0) {
            m_stops = null;
        }
        m_popupId = record.getInt("popupId", 0);
        m_tripId = record.getString("tripId", null);
    }

    /**
     * Values are fetched with getString, so numeric JSON values reach the record as text.
     */
    private ServiceRecord jsonToRecord(JSONObject json) throws JSONException {
        ServiceRecord record = new ServiceRecord();

        Iterator<String> i = json.keys();
        while (i.hasNext()) {
            String key = i.next();
            record.put(key, json.getString(key));
        }
        return record;
    }

    private int parseHex(String str) {
        // Parsing through long lets eight-digit values such as "ffc01020" fit, becoming a negative
        // int after the cast, where an int parse would overflow; null gives 0.
        return (str != null ? (int)Long.parseLong(str, 16) : 0);
    }

    public static byte[] serviceInfoListToData(List<ServiceInfo> serviceInfoList) {
        List<ServiceRecord> records = new ArrayList<ServiceRecord>();

        for (ServiceInfo info: serviceInfoList) {
            records.add(info.toRecord());
        }

        return ServiceRecord.toData(records);
    }

    @Override
    public int compareTo(ServiceInfo other) {
        // Priorities range only from 0 to 2, so the subtraction cannot overflow; the long start
        // times are compared explicitly because their difference may not fit in an int.
        int result = getSortPriority() - other.getSortPriority();
        if (result == 0) {
            if (m_startTime < other.getStartTime()) {
                result = -1;
            } else if (m_startTime > other.getStartTime()) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    public int getAlertColour() {
        return m_alertColour;
    }

    public String getAlertText() {
        return m_alertText;
    }

    public String getAlertTitle() {
        return m_alertTitle;
    }

    public String getBody() {
        return m_body;
    }

    public long getEndTime() {
        return m_endTime;
    }

    public String[] getLines() {
        return m_lines;
    }

    public int getPopupId() {
        return m_popupId;
    }

    public long getStartTime() {
        return m_startTime;
    }

    public String[] getStops() {
        return m_stops;
    }

    public String getTimetable() {
        return m_timetable;
    }

    public String getTitle() {
        return m_title;
    }

    public String getTripId() {
        return m_tripId;
    }

    public int getType() {
        return m_type;
    }

    public String getUrl() {
        return m_url;
    }

    public void setAlertColour(int alertColour) {
        m_alertColour = alertColour;
    }

    public void setAlertText(String alertText) {
        m_alertText = alertText;
    }

    public void setAlertTitle(String alertTitle) {
        m_alertTitle = alertTitle;
    }

    public void setBody(String body) {
        m_body = body;
    }

    public void setEndTime(long endTime) {
        m_endTime = endTime;
    }

    public void setPopupId(int popupId) {
        m_popupId = popupId;
    }

    public void setStartTime(long startTime) {
        m_startTime = startTime;
    }

    public void setTimetable(String timetable) {
        m_timetable = timetable;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public void setTripId(String tripId) {
        m_tripId = tripId;
    }

    public void setType(int type) {
        m_type = type;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public ServiceRecord toRecord() {
        ServiceRecord record = new ServiceRecord();

        // A type outside the four constants is written as "unknown", which initFromRecord does not
        // accept when reading back.
        String typeStr = "unknown";
        if (m_type == TypeInterrupt) {
            typeStr = "interrupt";
        } else if (m_type == TypeTrackwork) {
            typeStr = "trackwork";
        } else if (m_type == TypeNews) {
            typeStr = "news";
        } else if (m_type == TypeAlert) {
            typeStr = "alert";
        }
        record.put("type", typeStr);

        record.put("start", m_startTime);
        record.put("end", m_endTime);
        record.put("title", m_title);
        record.put("body", m_body);
        record.put("alertTitle", m_alertTitle);
        record.put("alertText", m_alertText);
        // Zero colour and zero popup id are left out, matching the defaults initFromRecord uses
        // when those keys are absent.
        if (m_alertColour != 0) {
            // Integer.toHexString writes a negative colour as eight digits, e.g. 0xffc01020
            // becomes "ffc01020", which parseHex reads back to the same int.
            record.put("alertColour", Integer.toHexString(m_alertColour));
        }
        record.put("url", m_url);
        record.put("timetable", m_timetable);
        if (m_lines != null) {
            record.put("lines", AppLog.join(m_lines));
        }
        if (m_stops != null) {
            record.put("stops", AppLog.join(m_stops));
        }
        if (m_popupId != 0) {
            record.put("popupId", m_popupId);
        }
        record.put("tripId", m_tripId);

        return record;
    }
}
