/*
 * Moves an indicator service's eight strings and two int times to and from a Data map, reading and
 * writing keys "0" to "9" in the same order. read assigns every field, so a key missing from the
 * map gets whatever the matching Data getter returns for an absent key. write builds a fresh map
 * on each call.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Ten fields use keys "0"–"9". startTime and endTime are the only ints, so keys "6" and "7" go
 * through getInt/putInt rather than the string accessors.
 */
public class IndicatorService extends Data.Struct {
    public String destination;
    public String platformNumber;
    public String dueValue;
    public String dueUnits;
    public String via;
    public String stopList;
    public int startTime;
    public int endTime;
    public String platform;
    public String color;

    @Override
    public void read(Map m) {
        destination = Data.getString(m, "0");
        platformNumber = Data.getString(m, "1");
        dueValue = Data.getString(m, "2");
        dueUnits = Data.getString(m, "3");
        via = Data.getString(m, "4");
        stopList = Data.getString(m, "5");
        // Read and write must agree on these two keys. Swapping them on one side would swap start
        // and end on the next read.
        startTime = Data.getInt(m, "6");
        endTime = Data.getInt(m, "7");
        platform = Data.getString(m, "8");
        color = Data.getString(m, "9");
    }

    @Override
    public Map write() {
        // A raw map, so ints and strings can share it. Each put here pairs with the getter of the
        // same type and key in read.
        Map m = new HashMap();
        Data.putString(m, "0", destination);
        Data.putString(m, "1", platformNumber);
        Data.putString(m, "2", dueValue);
        Data.putString(m, "3", dueUnits);
        Data.putString(m, "4", via);
        Data.putString(m, "5", stopList);
        Data.putInt(m, "6", startTime);
        Data.putInt(m, "7", endTime);
        Data.putString(m, "8", platform);
        Data.putString(m, "9", color);
        return m;
    }
}
