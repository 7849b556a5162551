/*
 * Carries one connection row of sixteen fields through a Data map keyed by position, "0" to "15".
 * read and write list the fields in the same order and use the same typed accessor for each: ints
 * for the three colours and occupancy, booleans for the last three, and strings in between. read
 * assigns every field, so a missing key gets whatever Data's getter returns for an absent key.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * This shares field names with TripRow but not key numbers: here "3" is etaValue and "8" is
 * etaWait. A TripRow map read as ConnectionRow therefore puts values in the wrong fields.
 */
public class ConnectionRow extends Data.Struct {
    public int colour;
    public int etaColour;
    public int statusColour;
    public String etaValue;
    public String etaUnits;
    public String srcName;
    public String dstName;
    public String srcTime;
    public String etaWait;
    public String dstTime;
    public String lineName;
    public String description;
    public int occupancy;
    public boolean alert;
    public boolean alarm;
    public boolean accessible;

    @Override
    public void read(Map m) {
        // Each key must use the same typed getter here as its put in write. Key "12" is an int
        // even though it sits among strings.
        colour = Data.getInt(m, "0");
        etaColour = Data.getInt(m, "1");
        statusColour = Data.getInt(m, "2");
        etaValue = Data.getString(m, "3");
        etaUnits = Data.getString(m, "4");
        srcName = Data.getString(m, "5");
        dstName = Data.getString(m, "6");
        srcTime = Data.getString(m, "7");
        etaWait = Data.getString(m, "8");
        dstTime = Data.getString(m, "9");
        lineName = Data.getString(m, "10");
        description = Data.getString(m, "11");
        occupancy = Data.getInt(m, "12");
        alert = Data.getBoolean(m, "13");
        alarm = Data.getBoolean(m, "14");
        accessible = Data.getBoolean(m, "15");
    }

    @Override
    public Map write() {
        // A raw Map, so ints, strings and booleans can share it.
        Map m = new HashMap();
        Data.putInt(m, "0", colour);
        Data.putInt(m, "1", etaColour);
        Data.putInt(m, "2", statusColour);
        Data.putString(m, "3", etaValue);
        Data.putString(m, "4", etaUnits);
        Data.putString(m, "5", srcName);
        Data.putString(m, "6", dstName);
        Data.putString(m, "7", srcTime);
        Data.putString(m, "8", etaWait);
        Data.putString(m, "9", dstTime);
        Data.putString(m, "10", lineName);
        Data.putString(m, "11", description);
        Data.putInt(m, "12", occupancy);
        Data.putBoolean(m, "13", alert);
        Data.putBoolean(m, "14", alarm);
        Data.putBoolean(m, "15", accessible);
        return m;
    }
}
