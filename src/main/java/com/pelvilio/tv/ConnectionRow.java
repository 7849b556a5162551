package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * This shares field names with TripRow but not key numbers: here "3" is title and "8" is caption.
 * A TripRow map read as ConnectionRow therefore puts values in the wrong fields.
 */
public class ConnectionRow extends Data.Struct {
    public int order;
    public int width;
    public int height;
    public String title;
    public String subtitle;
    public String url;
    public String path;
    public String label;
    public String caption;
    public String summary;
    public String host;
    public String token;
    public int retries;
    public boolean active;
    public boolean shown;
    public boolean locked;

    @Override
    public void read(Map m) {
        order = Data.getInt(m, "0");
        width = Data.getInt(m, "1");
        height = Data.getInt(m, "2");
        title = Data.getString(m, "3");
        subtitle = Data.getString(m, "4");
        url = Data.getString(m, "5");
        path = Data.getString(m, "6");
        label = Data.getString(m, "7");
        caption = Data.getString(m, "8");
        summary = Data.getString(m, "9");
        host = Data.getString(m, "10");
        token = Data.getString(m, "11");
        retries = Data.getInt(m, "12");
        active = Data.getBoolean(m, "13");
        shown = Data.getBoolean(m, "14");
        locked = Data.getBoolean(m, "15");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putInt(m, "0", order);
        Data.putInt(m, "1", width);
        Data.putInt(m, "2", height);
        Data.putString(m, "3", title);
        Data.putString(m, "4", subtitle);
        Data.putString(m, "5", url);
        Data.putString(m, "6", path);
        Data.putString(m, "7", label);
        Data.putString(m, "8", caption);
        Data.putString(m, "9", summary);
        Data.putString(m, "10", host);
        Data.putString(m, "11", token);
        Data.putInt(m, "12", retries);
        Data.putBoolean(m, "13", active);
        Data.putBoolean(m, "14", shown);
        Data.putBoolean(m, "15", locked);
        return m;
    }
}
