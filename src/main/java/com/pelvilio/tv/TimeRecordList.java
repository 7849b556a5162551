/*
 * Bundles an int index with a list of TimeRecord structs under keys "0" and "1"; the list is built
 * by passing TimeRecord.class to Data.getStructList and is written back with putStructList.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeRecordList extends Data.Struct {
    public int index;
    public List<TimeRecord> records;

    @Override
    public void read(Map values) {
        index = Data.getInt(values, "0");
        records = Data.getStructList(values, "1", TimeRecord.class);
    }

    @Override
    public Map write() {
        Map<String, Object> values = new HashMap<>();
        Data.putInt(values, "0", index);
        Data.putStructList(values, "1", records);
        return values;
    }
}
