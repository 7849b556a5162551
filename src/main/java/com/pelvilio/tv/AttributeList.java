package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeList extends Data.Struct {
    public List<QueryInfo> attributes;

    @Override
    public void read(Map m) {
        // Each element under "0" is rebuilt as a QueryInfo, the type write stores there.
        attributes = Data.getStructList(m, "0", QueryInfo.class);
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putStructList(m, "0", attributes);
        return m;
    }
}
