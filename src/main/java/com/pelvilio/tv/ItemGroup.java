package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemGroup extends Data.Struct {
    public String name;
    public List<Stop> items;

    @Override
    public void read(Map m) {
        name = Data.getString(m, "0");
        // Elements come back as Stop, the type write stores under "1".
        items = Data.getStructList(m, "1", Stop.class);
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", name);
        Data.putStructList(m, "1", items);
        return m;
    }
}
