/*
 * Holds a trip's mode, names, database, two colour ints, origin, stop id, action and fixed-route
 * flag, and converts it to and from a map keyed "0" to "9". Read and write pair each field with
 * the same key, so adding a field means using a new key on both sides.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class Trip extends Data.Struct {
    public ListItemKind mode;
    public String name;
    public String subtitle;
    public String database;
    public int topColour;
    public int bottomColour;
    public String origin;
    public String stopId;
    public TripAction action;
    public boolean fixedRoute;

    @Override
    public void read(Map m) {
        // The mode is decoded against ListItemKind.all, the constant array that enum supplies.
        mode = Data.getEnum(m, "0", ListItemKind.all);
        name = Data.getString(m, "1");
        subtitle = Data.getString(m, "2");
        database = Data.getString(m, "3");
        // topColour and bottomColour are ints under "4" and "5". Swapping the keys on only one side
        // would swap them on the next read.
        topColour = Data.getInt(m, "4");
        bottomColour = Data.getInt(m, "5");
        origin = Data.getString(m, "6");
        stopId = Data.getString(m, "7");
        action = Data.getEnum(m, "8", TripAction.all);
        // fixedRoute is the only boolean field, and write stores it with putBoolean under "9".
        fixedRoute = Data.getBoolean(m, "9");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putEnum(m, "0", mode);
        Data.putString(m, "1", name);
        Data.putString(m, "2", subtitle);
        Data.putString(m, "3", database);
        Data.putInt(m, "4", topColour);
        Data.putInt(m, "5", bottomColour);
        Data.putString(m, "6", origin);
        Data.putString(m, "7", stopId);
        Data.putEnum(m, "8", action);
        Data.putBoolean(m, "9", fixedRoute);
        return m;
    }
}
