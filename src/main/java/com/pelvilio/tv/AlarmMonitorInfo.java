/*
 * Carries a title, a text, a time and a location flag through a Data map, each under its
 * declaration position.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys "0" to "3" follow declaration order. time is a long and needsLocation is a boolean, so
 * each key needs the matching get/put pair.
 */
public class AlarmMonitorInfo extends Data.Struct {
    public String title;
    public String text;
    public long time;
    public boolean needsLocation;

    @Override
    public void read(Map values)
    {
        title = Data.getString(values, "0");
        text = Data.getString(values, "1");
        // getLong here pairs with putLong in write, so the full long range of time is kept.
        time = Data.getLong(values, "2");
        needsLocation = Data.getBoolean(values, "3");
    }

    @Override
    public Map write()
    {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", title);
        Data.putString(values, "1", text);
        Data.putLong(values, "2", time);
        Data.putBoolean(values, "3", needsLocation);
        return values;
    }
}
