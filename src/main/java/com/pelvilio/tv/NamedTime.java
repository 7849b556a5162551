/*
 * Pairs a name with a long time, stored under "0" and then "1"; write returns a new HashMap, and
 * read overwrites both fields from the given map.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class NamedTime extends Data.Struct {
    public String name;
    public long time;

    @Override
    public void read(Map values)
    {
        name = Data.getString(values, "0");
        time = Data.getLong(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", name);
        Data.putLong(values, "1", time);
        return values;
    }
}
