/*
 * Holds a long time with a title and a text and round-trips them through a map with read and
 * write; keys "1" and "2" hold the title and the text.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Here time comes first, at "0". NamedTime and AlarmMonitorInfo store time after their strings.
 */
public class TimeRecord extends Data.Struct {
    public long time;
    public String title;
    public String text;

    @Override
    public void read(Map values)
    {
        // A key changed here must also be changed in write, or maps built by write would read back
        // into the wrong fields.
        time = Data.getLong(values, "0");
        title = Data.getString(values, "1");
        text = Data.getString(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putLong(result, "0", time);
        Data.putString(result, "1", title);
        Data.putString(result, "2", text);
        return result;
    }
}
