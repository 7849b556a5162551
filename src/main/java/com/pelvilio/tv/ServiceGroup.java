package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceGroup extends Data.Struct {
    public String time;
    public List<IndicatorService> services;

    @Override
    public void read(Map m) {
        time = Data.getString(m, "0");
        // Each element under "1" is rebuilt as IndicatorService, the element type write stores under
        // that key.
        services = Data.getStructList(m, "1", IndicatorService.class);
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", time);
        Data.putStructList(m, "1", services);
        return m;
    }
}
