/*
 * Holds a sync state (two flags and a status text) as three positional keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Two booleans at "0" and "1", and the text at "2". Each key must use the same type in read and
 * write.
 */
public class SyncStatus extends Data.Struct {
    public boolean linked;
    /**
     * syncing and linked are independent flags, and read and write keep them on separate keys "1"
     * and "0".
     */
    public boolean syncing;
    public String text;

    @Override
    public void read(Map values)
    {
        linked = Data.getBoolean(values, "0");
        syncing = Data.getBoolean(values, "1");
        text = Data.getString(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putBoolean(result, "0", linked);
        Data.putBoolean(result, "1", syncing);
        Data.putString(result, "2", text);
        return result;
    }
}
