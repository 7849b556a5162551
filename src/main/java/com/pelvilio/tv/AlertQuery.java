/*
 * Pairs a name with a nested map, stored under "0" and "1" through the Data string and map
 * accessors.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class AlertQuery extends Data.Struct {
    public String name;
    public Map values;

    @Override
    public void read(Map data) {
        name = Data.getString(data, "0");
        // values holds whatever map was stored under "1". Its contents are not checked here.
        values = Data.getMap(data, "1");
    }

    @Override
    public Map write() {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", name);
        Data.putMap(result, "1", values);
        return result;
    }
}
