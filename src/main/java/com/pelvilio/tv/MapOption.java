package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * An int at "0", followed by three strings at "1" to "3". read and write must keep each key and
 * its type in step.
 */
public class MapOption extends Data.Struct {
    public int index;
    public String first;
    public String second;
    public String third;

    @Override
    public void read(Map values)
    {
        index = Data.getInt(values, "0");
        first = Data.getString(values, "1");
        second = Data.getString(values, "2");
        third = Data.getString(values, "3");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putInt(result, "0", index);
        Data.putString(result, "1", first);
        Data.putString(result, "2", second);
        Data.putString(result, "3", third);
        return result;
    }
}
