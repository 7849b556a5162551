package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * There are two enum fields. mode under "0" is resolved with ListItemKind.all, and action under
 * "8" with TripAction.all.
 */
public class Trip extends Data.Struct {
    public ListItemKind mode;
    public String name;
    public String code;
    public String note;
    public int start;
    public int end;
    public String origin;
    public String destination;
    public TripAction action;
    public boolean pinned;

    @Override
    public void read(Map m) {
        mode = Data.getEnum(m, "0", ListItemKind.all);
        name = Data.getString(m, "1");
        code = Data.getString(m, "2");
        note = Data.getString(m, "3");
        // start and end are ints under "4" and "5". Swapping the keys on only one side would swap
        // them on the next read.
        start = Data.getInt(m, "4");
        end = Data.getInt(m, "5");
        origin = Data.getString(m, "6");
        destination = Data.getString(m, "7");
        action = Data.getEnum(m, "8", TripAction.all);
        pinned = Data.getBoolean(m, "9");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putEnum(m, "0", mode);
        Data.putString(m, "1", name);
        Data.putString(m, "2", code);
        Data.putString(m, "3", note);
        Data.putInt(m, "4", start);
        Data.putInt(m, "5", end);
        Data.putString(m, "6", origin);
        Data.putString(m, "7", destination);
        Data.putEnum(m, "8", action);
        Data.putBoolean(m, "9", pinned);
        return m;
    }
}
