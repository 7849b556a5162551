/*
 * Converts an Item between its four fields and a map keyed "0" to "3", in the order name, service
 * flag, display kind and text; read and write use the same keys, so a map from write reads back
 * into the same fields.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class Item extends Data.Struct {
    public String name;
    public boolean serviceInfo;
    public OccupancyDisplay kind;
    public String text;

    @Override
    public void read(Map values)
    {
        name = Data.getString(values, "0");
        serviceInfo = Data.getBoolean(values, "1");
        // The kind is resolved against OccupancyDisplay.VALUES, so only that enum's constants can
        // come back here.
        kind = Data.getEnum(values, "2", OccupancyDisplay.VALUES);
        text = Data.getString(values, "3");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", name);
        Data.putBoolean(result, "1", serviceInfo);
        Data.putEnum(result, "2", kind);
        Data.putString(result, "3", text);
        return result;
    }
}
