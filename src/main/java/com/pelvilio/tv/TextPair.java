/*
 * Moves two strings, first and second, between fields and a map under keys "0" and "1"; each call
 * to write returns a new HashMap.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class TextPair extends Data.Struct {
    public String first;
    public String second;

    @Override
    public void read(Map values)
    {
        first = Data.getString(values, "0");
        second = Data.getString(values, "1");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", first);
        Data.putString(result, "1", second);
        return result;
    }

}
