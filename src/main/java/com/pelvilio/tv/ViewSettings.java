/*
 * Holds view settings (a style and whether it is shown, whether settings are shown, and a lock
 * flag) as four positional keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * There are booleans at "0", "2" and "3" and an int at "1". For each key, read must call the
 * accessor of the same type that write used.
 */
public class ViewSettings extends Data.Struct {
    public boolean viewStyleShown;
    /**
     * viewStyle is stored as a plain int. Nothing here limits its range, so any int round-trips.
     */
    public int viewStyle;
    public boolean settingsShown;
    public boolean locked;

    /**
     * All four fields are assigned from the map on every read.
     */
    @Override
    public void read(Map m) {
        viewStyleShown = Data.getBoolean(m, "0");
        viewStyle = Data.getInt(m, "1");
        settingsShown = Data.getBoolean(m, "2");
        locked = Data.getBoolean(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putBoolean(m, "0", viewStyleShown);
        Data.putInt(m, "1", viewStyle);
        Data.putBoolean(m, "2", settingsShown);
        Data.putBoolean(m, "3", locked);
        return m;
    }
}
