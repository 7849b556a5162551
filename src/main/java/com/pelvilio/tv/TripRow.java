package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys run from "0" to "16" as strings. The same numbers mean different fields in ConnectionRow
 * ("3" is visible here but title there), so maps of the two are not interchangeable.
 */
public class TripRow extends Data.Struct {
    public int order;
    public int width;
    public int height;
    public boolean visible;
    public String title;
    public String subtitle;
    public String url;
    public String path;
    public String label;
    public String summary;
    public String host;
    public String token;
    public int retries;
    public boolean active;
    public boolean shown;
    public boolean locked;
    public boolean hidden;

    @Override
    public void read(Map m) {
        order = Data.getInt(m, "0");
        width = Data.getInt(m, "1");
        height = Data.getInt(m, "2");
        visible = Data.getBoolean(m, "3");
        title = Data.getString(m, "4");
        subtitle = Data.getString(m, "5");
        url = Data.getString(m, "6");
        path = Data.getString(m, "7");
        label = Data.getString(m, "8");
        summary = Data.getString(m, "9");
        host = Data.getString(m, "10");
        token = Data.getString(m, "11");
        // Keys from "10" up are two-digit strings, and each read key must still match its write
        // key exactly.
        retries = Data.getInt(m, "12");
        active = Data.getBoolean(m, "13");
        shown = Data.getBoolean(m, "14");
        locked = Data.getBoolean(m, "15");
        hidden = Data.getBoolean(m, "16");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putInt(m, "0", order);
        Data.putInt(m, "1", width);
        Data.putInt(m, "2", height);
        Data.putBoolean(m, "3", visible);
        Data.putString(m, "4", title);
        Data.putString(m, "5", subtitle);
        Data.putString(m, "6", url);
        Data.putString(m, "7", path);
        Data.putString(m, "8", label);
        Data.putString(m, "9", summary);
        Data.putString(m, "10", host);
        Data.putString(m, "11", token);
        Data.putInt(m, "12", retries);
        Data.putBoolean(m, "13", active);
        Data.putBoolean(m, "14", shown);
        Data.putBoolean(m, "15", locked);
        Data.putBoolean(m, "16", hidden);
        return m;
    }
}
