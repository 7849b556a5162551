package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Strings at "0" and "1", booleans at "2" and "3". read and write must use the same key and type
 * for each field.
 */
public class TitleInfo extends Data.Struct {
    public String name;
    public String value;
    public boolean flagOne;
    public boolean flagTwo;

    @Override
    public void read(Map values) {
        name = Data.getString(values, "0");
        value = Data.getString(values, "1");
        flagOne = Data.getBoolean(values, "2");
        flagTwo = Data.getBoolean(values, "3");
    }

    @Override
    public Map write() {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", name);
        Data.putString(values, "1", value);
        Data.putBoolean(values, "2", flagOne);
        Data.putBoolean(values, "3", flagTwo);
        return values;
    }
}
