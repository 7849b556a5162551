package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Three booleans under keys "0" to "2" by position. Renaming a field keeps the format, but
 * changing a key breaks it.
 */
public class AlarmStatus extends Data.Struct {
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;

    @Override
    public void read(Map values)
    {
        flagOne = Data.getBoolean(values, "0");
        flagTwo = Data.getBoolean(values, "1");
        flagThree = Data.getBoolean(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putBoolean(values, "0", flagOne);
        Data.putBoolean(values, "1", flagTwo);
        Data.putBoolean(values, "2", flagThree);
        return values;
    }
}
