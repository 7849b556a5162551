package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class MapHolder extends Data.Struct {
    public String name;
    public Map values;

    @Override
    public void read(Map data) {
        name = Data.getString(data, "0");
        values = Data.getMap(data, "1");
    }

    @Override
    public Map write() {
        // This local shadows the field, so the field is reached as this.values.
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", name);
        Data.putMap(values, "1", this.values);
        return values;
    }
}
