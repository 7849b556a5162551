/*
 * Carries a name and a list of RouteLeg structs through a Data map, with the list nested under key
 * "1".
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedRoute extends Data.Struct {
    public String name;
    public List<RouteLeg> legs;

    @Override
    public void read(Map m) {
        name = Data.getString(m, "0");
        // Elements come back as RouteLeg, the type write stores under "1".
        legs = Data.getStructList(m, "1", RouteLeg.class);
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", name);
        // Data.putStructList writes the legs, and read reverses it with getStructList.
        Data.putStructList(m, "1", legs);
        return m;
    }
}
