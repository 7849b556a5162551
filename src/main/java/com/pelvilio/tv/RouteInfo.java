/*
 * Holds one route's number, names, code and stops, and converts it to and from a map keyed "0" to
 * "4". Read and write must give each field the same key.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteInfo extends Data.Struct {
    public int number;
    public String name;
    public String code;
    public String shortName;
    public List<StopRef> stops;

    @Override
    public void read(Map m) {
        number = Data.getInt(m, "0");
        name = Data.getString(m, "1");
        code = Data.getString(m, "2");
        shortName = Data.getString(m, "3");
        // Each stop is rebuilt as a StopRef, the element type write stores under "4".
        stops = Data.getStructList(m, "4", StopRef.class);
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putInt(m, "0", number);
        Data.putString(m, "1", name);
        Data.putString(m, "2", code);
        Data.putString(m, "3", shortName);
        Data.putStructList(m, "4", stops);
        return m;
    }
}
