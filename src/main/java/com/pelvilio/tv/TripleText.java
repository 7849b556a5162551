/*
 * Stores three strings in order under keys "0", "1" and "2"; read fills first, second and third
 * from a map, and write builds a new HashMap with the same keys so the two stay in step.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class TripleText extends Data.Struct {
    public String first;
    public String second;
    public String third;

    @Override
    public void read(Map values)
    {
        first = Data.getString(values, "0");
        second = Data.getString(values, "1");
        third = Data.getString(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", first);
        Data.putString(values, "1", second);
        Data.putString(values, "2", third);
        return values;
    }
}
