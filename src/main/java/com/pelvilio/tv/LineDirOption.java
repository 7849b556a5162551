package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Four strings sit under "0"–"3", then count as an int under "4" and active as a boolean under
 * "5". Each key must be read with the same type it was written with.
 */
public class LineDirOption extends Data.Struct {
    public String title;
    public String subtitle;
    public String code;
    public String note;
    public int count;
    public boolean active;

    @Override
    public void read(Map m) {
        title = Data.getString(m, "0");
        subtitle = Data.getString(m, "1");
        code = Data.getString(m, "2");
        note = Data.getString(m, "3");
        count = Data.getInt(m, "4");
        active = Data.getBoolean(m, "5");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", title);
        Data.putString(m, "1", subtitle);
        Data.putString(m, "2", code);
        Data.putString(m, "3", note);
        Data.putInt(m, "4", count);
        Data.putBoolean(m, "5", active);
        return m;
    }
}
