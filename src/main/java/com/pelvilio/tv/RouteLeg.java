/*
 * Holds one leg of a route as an index followed by a name, a line direction and two location
 * strings. read and write walk the keys "0" to "4" in the same order.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * index is the only int, under "0". The four strings follow under "1"–"4", and read must mirror
 * write key by key.
 */
public class RouteLeg extends Data.Struct {
    public int index;
    public String name;
    public String lineDir;
    public String srcLocation;
    public String dstLocation;

    @Override
    public void read(Map m) {
        index = Data.getInt(m, "0");
        name = Data.getString(m, "1");
        lineDir = Data.getString(m, "2");
        // The two location strings here use keys "3" and "4", whereas LocationParams keeps its own
        // srcLocation and dstLocation under "1" and "2".
        srcLocation = Data.getString(m, "3");
        dstLocation = Data.getString(m, "4");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putInt(m, "0", index);
        Data.putString(m, "1", name);
        Data.putString(m, "2", lineDir);
        Data.putString(m, "3", srcLocation);
        Data.putString(m, "4", dstLocation);
        return m;
    }
}
