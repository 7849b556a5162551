/*
 * Holds one row of a timetable list (a key, a label, an icon, a colour and an enabled flag) as
 * five positional keys. read assigns all five fields and write emits them in the same key order.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Five fields under "0" to "4": three strings, then an int colour at "3" and a boolean at "4". read
 * and write must pair the same keys with the same types.
 */
public class TimetableListRow extends Data.Struct {
    public String key;
    public String label;
    public String icon;
    /**
     * colour is the only int, at "3"; it sits between the strings "0"–"2" and the boolean at "4".
     */
    public int colour;
    public boolean enabled;

    @Override
    public void read(Map values)
    {
        key = Data.getString(values, "0");
        label = Data.getString(values, "1");
        icon = Data.getString(values, "2");
        colour = Data.getInt(values, "3");
        enabled = Data.getBoolean(values, "4");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", key);
        Data.putString(result, "1", label);
        Data.putString(result, "2", icon);
        Data.putInt(result, "3", colour);
        Data.putBoolean(result, "4", enabled);
        return result;
    }
}
