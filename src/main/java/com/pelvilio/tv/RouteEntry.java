/*
 * Holds one route entry (a line direction, a route number, a description and a section) as four
 * string keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * All four fields are strings under keys "0"–"3". Read must use the same key per field as write,
 * or values land in the wrong field.
 */
public class RouteEntry extends Data.Struct {
    /**
     * lineDir is also a field of LineDirOption (key "0") and RouteLeg (key "2"). The same name
     * sits under a different key in each class, so maps from these classes cannot be swapped.
     */
    public String lineDir;
    public String routeNumber;
    public String description;
    public String section;

    @Override
    public void read(Map m) {
        lineDir = Data.getString(m, "0");
        routeNumber = Data.getString(m, "1");
        description = Data.getString(m, "2");
        section = Data.getString(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", lineDir);
        Data.putString(m, "1", routeNumber);
        Data.putString(m, "2", description);
        Data.putString(m, "3", section);
        return m;
    }
}
