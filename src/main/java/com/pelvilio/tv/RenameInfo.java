package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are strings under "0"–"3", and read and write must keep the same key for each field.
 */
public class RenameInfo extends Data.Struct {
    public String name;
    public String code;
    public String text;
    public String url;

    @Override
    public void read(Map m) {
        name = Data.getString(m, "0");
        code = Data.getString(m, "1");
        text = Data.getString(m, "2");
        url = Data.getString(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", name);
        Data.putString(m, "1", code);
        Data.putString(m, "2", text);
        Data.putString(m, "3", url);
        return m;
    }
}
