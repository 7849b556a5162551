package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Four strings under keys "0" to "3", with part n at key n−1. read and write must keep the same
 * mapping, or parts trade places.
 */
public class AlertItem extends Data.Struct {
    public String part1;
    public String part2;
    public String part3;
    public String part4;

    @Override
    public void read(Map values) {
        part1 = Data.getString(values, "0");
        part2 = Data.getString(values, "1");
        part3 = Data.getString(values, "2");
        part4 = Data.getString(values, "3");
    }

    @Override
    public Map write() {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", part1);
        Data.putString(result, "1", part2);
        Data.putString(result, "2", part3);
        Data.putString(result, "3", part4);
        return result;
    }
}
