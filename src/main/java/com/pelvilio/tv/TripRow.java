/*
 * Holds one trip row of seventeen values: colours and a width, an ETA split into a flag, a value
 * and units, stop names and times, two descriptions, an occupancy value and four flags. read
 * assigns every field from keys "0" to "16", and write emits them under the same keys in the same
 * order. The ints, booleans and strings are grouped in runs, and read must call the accessor of
 * the same type that write used for each run.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys run from "0" to "16" as strings. The same numbers mean different fields in ConnectionRow
 * ("3" is negativeEta here but etaValue there), so maps of the two are not interchangeable.
 */
public class TripRow extends Data.Struct {
    public int colour;
    public int width;
    public int statusColour;
    /**
     * negativeEta is kept as its own flag at "3", separate from the etaValue text at "4" and the
     * etaUnits text at "5".
     */
    public boolean negativeEta;
    public String etaValue;
    public String etaUnits;
    public String srcName;
    public String dstName;
    public String srcTime;
    public String dstTime;
    public String rightDesc;
    public String leftDesc;
    /**
     * occupancy is an int at "12", after the string run "4"–"11", so it must be read with getInt
     * and not getString.
     */
    public int occupancy;
    public boolean alert;
    public boolean alarm;
    public boolean slowService;
    public boolean accessible;

    /**
     * All seventeen fields are assigned, so a reused instance keeps nothing from an earlier read.
     */
    @Override
    public void read(Map m) {
        colour = Data.getInt(m, "0");
        width = Data.getInt(m, "1");
        statusColour = Data.getInt(m, "2");
        negativeEta = Data.getBoolean(m, "3");
        etaValue = Data.getString(m, "4");
        etaUnits = Data.getString(m, "5");
        srcName = Data.getString(m, "6");
        dstName = Data.getString(m, "7");
        srcTime = Data.getString(m, "8");
        dstTime = Data.getString(m, "9");
        rightDesc = Data.getString(m, "10");
        leftDesc = Data.getString(m, "11");
        // Keys from "10" up are two-digit strings, and each read key must still match its write
        // key exactly.
        occupancy = Data.getInt(m, "12");
        alert = Data.getBoolean(m, "13");
        alarm = Data.getBoolean(m, "14");
        slowService = Data.getBoolean(m, "15");
        accessible = Data.getBoolean(m, "16");
    }

    /**
     * Types by key: ints at "0"–"2" and "12", booleans at "3" and "13"–"16", strings at "4"–"11".
     * read follows the same layout.
     */
    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putInt(m, "0", colour);
        Data.putInt(m, "1", width);
        Data.putInt(m, "2", statusColour);
        Data.putBoolean(m, "3", negativeEta);
        Data.putString(m, "4", etaValue);
        Data.putString(m, "5", etaUnits);
        Data.putString(m, "6", srcName);
        Data.putString(m, "7", dstName);
        Data.putString(m, "8", srcTime);
        Data.putString(m, "9", dstTime);
        Data.putString(m, "10", rightDesc);
        Data.putString(m, "11", leftDesc);
        Data.putInt(m, "12", occupancy);
        Data.putBoolean(m, "13", alert);
        Data.putBoolean(m, "14", alarm);
        Data.putBoolean(m, "15", slowService);
        Data.putBoolean(m, "16", accessible);
        return m;
    }
}
