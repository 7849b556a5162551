/*
 * Holds one timetable row as ten positional values: a flag, stop and street text, times and notes,
 * two colours and an alarm flag. read assigns every field from the map, and write builds a new map
 * with each field under the same key. The int and boolean keys are spread among the strings, so
 * adding a field means adding the same key, with the same type, to both methods.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Ten fields under keys "0" to "9" in declaration order. Each key must be read with the type it
 * was written with: "6" and "8" are ints, "0" and "9" are booleans, and the rest are strings.
 * Reordering one method but not the other breaks a round trip.
 */
public class TimetableRow extends Data.Struct {
    public boolean active;
    public String stopId;
    public String stopName;
    public String street;
    public String time;
    public String note;
    public int colour;
    /**
     * realtime and realtimeColour have their own keys ("7" and "8"), apart from time ("4") and
     * colour ("6"), so both pairs round-trip independently.
     */
    public String realtime;
    public int realtimeColour;
    public boolean alarm;

    /**
     * All ten fields are assigned, so nothing from an earlier read survives on a reused instance.
     */
    @Override
    public void read(Map values)
    {
        active = Data.getBoolean(values, "0");
        stopId = Data.getString(values, "1");
        stopName = Data.getString(values, "2");
        street = Data.getString(values, "3");
        time = Data.getString(values, "4");
        note = Data.getString(values, "5");
        colour = Data.getInt(values, "6");
        realtime = Data.getString(values, "7");
        realtimeColour = Data.getInt(values, "8");
        alarm = Data.getBoolean(values, "9");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putBoolean(values, "0", active);
        Data.putString(values, "1", stopId);
        Data.putString(values, "2", stopName);
        Data.putString(values, "3", street);
        Data.putString(values, "4", time);
        Data.putString(values, "5", note);
        Data.putInt(values, "6", colour);
        Data.putString(values, "7", realtime);
        Data.putInt(values, "8", realtimeColour);
        Data.putBoolean(values, "9", alarm);
        return values;
    }
}
