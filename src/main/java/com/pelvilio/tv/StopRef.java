/*
 * Holds a stop's kind, name and code and converts it to and from a map keyed "0" to "2". The kind
 * goes through Data.putEnum and Data.getEnum with StopKind.all.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class StopRef extends Data.Struct {
    public StopKind stopKind;
    public String name;
    public String code;

    @Override
    public void read(Map m) {
        stopKind = Data.getEnum(m, "0", StopKind.all);
        name = Data.getString(m, "1");
        code = Data.getString(m, "2");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putEnum(m, "0", stopKind);
        Data.putString(m, "1", name);
        Data.putString(m, "2", code);
        return m;
    }
}
