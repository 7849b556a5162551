/*
 * Holds one vehicle: an id, a position and heading as floats, and five text fields, the last a
 * query cursor. read assigns all nine fields from keys "0" to "8", and write emits them under the
 * same keys and types.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * latitude, longitude and heading are floats under "1"–"3", holding about seven significant
 * digits. Read and write both go through getFloat/putFloat for those keys.
 */
public class Vehicle extends Data.Struct {
    public String id;
    public float latitude;
    public float longitude;
    public float heading;
    public String code;
    public String title;
    public String snippet;
    public String connection;
    public String queryCursor;

    /**
     * Key "0" and keys "4"–"8" are strings, and "1"–"3" are floats. Every field is assigned, so an
     * earlier read leaves nothing behind.
     */
    @Override
    public void read(Map m) {
        id = Data.getString(m, "0");
        latitude = Data.getFloat(m, "1");
        longitude = Data.getFloat(m, "2");
        // heading is stored as a float like the coordinates; at values below 360 a float keeps
        // about four decimal places.
        heading = Data.getFloat(m, "3");
        code = Data.getString(m, "4");
        title = Data.getString(m, "5");
        snippet = Data.getString(m, "6");
        connection = Data.getString(m, "7");
        queryCursor = Data.getString(m, "8");
    }

    /**
     * A new HashMap is built on each call, so changing the result does not touch this vehicle.
     */
    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", id);
        Data.putFloat(m, "1", latitude);
        Data.putFloat(m, "2", longitude);
        Data.putFloat(m, "3", heading);
        Data.putString(m, "4", code);
        Data.putString(m, "5", title);
        Data.putString(m, "6", snippet);
        Data.putString(m, "7", connection);
        Data.putString(m, "8", queryCursor);
        return m;
    }
}
