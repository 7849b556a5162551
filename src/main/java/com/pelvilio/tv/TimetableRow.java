package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Ten fields under keys "0" to "9" in declaration order. Each key must be read with the type it
 * was written with: "6" and "8" are ints, "0" and "9" are booleans, and the rest are strings.
 * Reordering one method but not the other breaks a round trip.
 */
public class TimetableRow extends Data.Struct {
    public boolean active;
    public String title;
    public String subtitle;
    public String location;
    public String code;
    public String note;
    public int count;
    public String url;
    public int index;
    public boolean visible;

    @Override
    public void read(Map values)
    {
        active = Data.getBoolean(values, "0");
        title = Data.getString(values, "1");
        subtitle = Data.getString(values, "2");
        location = Data.getString(values, "3");
        code = Data.getString(values, "4");
        note = Data.getString(values, "5");
        count = Data.getInt(values, "6");
        url = Data.getString(values, "7");
        index = Data.getInt(values, "8");
        visible = Data.getBoolean(values, "9");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putBoolean(values, "0", active);
        Data.putString(values, "1", title);
        Data.putString(values, "2", subtitle);
        Data.putString(values, "3", location);
        Data.putString(values, "4", code);
        Data.putString(values, "5", note);
        Data.putInt(values, "6", count);
        Data.putString(values, "7", url);
        Data.putInt(values, "8", index);
        Data.putBoolean(values, "9", visible);
        return values;
    }
}
