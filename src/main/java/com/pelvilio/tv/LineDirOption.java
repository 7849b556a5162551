/*
 * Turns a line-direction option into a flat map keyed by field position, and fills one back in
 * from such a map. read assigns all six fields and write builds a new map on every call. Because
 * both use the same key for each field, a map from write can be passed straight to read.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Four strings sit under "0"–"3", then colour as an int under "4" and active as a boolean under
 * "5". Each key must be read with the same type it was written with.
 */
public class LineDirOption extends Data.Struct {
    public String lineDir;
    public String lineName;
    public String description;
    public String summary;
    public int colour;
    public boolean active;

    @Override
    public void read(Map m) {
        lineDir = Data.getString(m, "0");
        lineName = Data.getString(m, "1");
        description = Data.getString(m, "2");
        summary = Data.getString(m, "3");
        colour = Data.getInt(m, "4");
        active = Data.getBoolean(m, "5");
    }

    /**
     * A new HashMap is built on each call, so a caller can change the returned map without
     * affecting this object.
     */
    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", lineDir);
        Data.putString(m, "1", lineName);
        Data.putString(m, "2", description);
        Data.putString(m, "3", summary);
        Data.putInt(m, "4", colour);
        Data.putBoolean(m, "5", active);
        return m;
    }
}
