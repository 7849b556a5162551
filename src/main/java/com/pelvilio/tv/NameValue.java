/*
 * Carries a name and value string pair through a map keyed "0" and "1"; read and write use
 * matching keys, so the output of write can be fed back into read.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class NameValue extends Data.Struct {
    public String name;
    public String value;

    @Override
    public void read(Map values)
    {
        name = Data.getString(values, "0");
        value = Data.getString(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", name);
        Data.putString(result, "1", value);
        return result;
    }
}
