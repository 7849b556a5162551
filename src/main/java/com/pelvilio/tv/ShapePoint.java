/*
 * Holds one shape vertex as two floats. ServiceShape keeps lists of these under its key "3".
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Two floats under keys "0" and "1". read and write must agree on that mapping.
 */
public class ShapePoint extends Data.Struct {
    public float latitude;
    public float longitude;

    @Override
    public void read(Map values)
    {
        // As floats, coordinates keep about seven significant digits, so finer decimals of a
        // stored value may come back rounded.
        latitude = Data.getFloat(values, "0");
        longitude = Data.getFloat(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putFloat(values, "0", latitude);
        Data.putFloat(values, "1", longitude);
        return values;
    }

}
