package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Two floats under keys "0" and "1". read and write must agree on that mapping.
 */
public class ShapePoint extends Data.Struct {
    public float xValue;
    public float yValue;

    @Override
    public void read(Map values)
    {
        xValue = Data.getFloat(values, "0");
        yValue = Data.getFloat(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putFloat(values, "0", xValue);
        Data.putFloat(values, "1", yValue);
        return values;
    }

}
