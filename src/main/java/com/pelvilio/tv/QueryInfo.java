/*
 * Carries a named set of query values with a unit as a three-key map. The nested values map goes
 * out and comes back through putMap and getMap under "1".
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class QueryInfo extends Data.Struct {
    public String name;
    public Map values;
    public String unit;

    @Override
    public void read(Map m) {
        name = Data.getString(m, "0");
        // values is carried as an untyped Map, so its entry types are whatever the writer put in.
        values = Data.getMap(m, "1");
        unit = Data.getString(m, "2");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", name);
        // values is handed to putMap as is, with no check on what its entries contain.
        Data.putMap(m, "1", values);
        Data.putString(m, "2", unit);
        return m;
    }
}
