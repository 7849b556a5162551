package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * All four fields are strings under keys "0"–"3". Read must use the same key per field as write,
 * or values land in the wrong field.
 */
public class RouteEntry extends Data.Struct {
    public String title;
    public String subtitle;
    public String summary;
    public String footer;

    @Override
    public void read(Map m) {
        title = Data.getString(m, "0");
        subtitle = Data.getString(m, "1");
        summary = Data.getString(m, "2");
        footer = Data.getString(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", title);
        Data.putString(m, "1", subtitle);
        Data.putString(m, "2", summary);
        Data.putString(m, "3", footer);
        return m;
    }
}
