package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * min is at key "0" and max at "1". Swapping them in only one method inverts the range.
 */
public class AlarmLocation extends Data.Struct {
    public float min;
    public float max;

    @Override
    public void read(Map values)
    {
        min = Data.getFloat(values, "0");
        max = Data.getFloat(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putFloat(values, "0", min);
        Data.putFloat(values, "1", max);
        return values;
    }
}
