/*
 * Carries three alarm flags through a Data map under position keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Three booleans under keys "0" to "2" by position. Renaming a field keeps the format, but
 * changing a key breaks it.
 */
public class AlarmStatus extends Data.Struct {
    public boolean hasAlarm;
    public boolean hasOtherAlarm;
    public boolean canSetAlarm;

    @Override
    public void read(Map values)
    {
        hasAlarm = Data.getBoolean(values, "0");
        hasOtherAlarm = Data.getBoolean(values, "1");
        canSetAlarm = Data.getBoolean(values, "2");
    }

    @Override
    public Map write()
    {
        // A fresh map on each call, with each flag under the same key that read uses.
        Map<String, Object> values = new HashMap<>();
        Data.putBoolean(values, "0", hasAlarm);
        Data.putBoolean(values, "1", hasOtherAlarm);
        Data.putBoolean(values, "2", canSetAlarm);
        return values;
    }
}
