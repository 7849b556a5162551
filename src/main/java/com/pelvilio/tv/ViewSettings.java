package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * There are booleans at "0", "2" and "3" and an int at "1". For each key, read must call the
 * accessor of the same type that write used.
 */
public class ViewSettings extends Data.Struct {
    public boolean enabled;
    public int level;
    public boolean shown;
    public boolean locked;

    @Override
    public void read(Map m) {
        enabled = Data.getBoolean(m, "0");
        level = Data.getInt(m, "1");
        shown = Data.getBoolean(m, "2");
        locked = Data.getBoolean(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putBoolean(m, "0", enabled);
        Data.putInt(m, "1", level);
        Data.putBoolean(m, "2", shown);
        Data.putBoolean(m, "3", locked);
        return m;
    }
}
