package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Seven strings under keys "0" to "6", with part n at key n−1: part1 is at "0" and part7 at "6".
 * read and write must keep exactly this mapping, or a round trip swaps parts.
 */
public class AboutInfo extends Data.Struct {
    public String part1;
    public String part2;
    public String part3;
    public String part4;
    public String part5;
    public String part6;
    public String part7;

    @Override
    public void read(Map values) {
        part1 = Data.getString(values, "0");
        part2 = Data.getString(values, "1");
        part3 = Data.getString(values, "2");
        part4 = Data.getString(values, "3");
        part5 = Data.getString(values, "4");
        part6 = Data.getString(values, "5");
        part7 = Data.getString(values, "6");
    }

    @Override
    public Map write() {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", part1);
        Data.putString(result, "1", part2);
        Data.putString(result, "2", part3);
        Data.putString(result, "3", part4);
        Data.putString(result, "4", part5);
        Data.putString(result, "5", part6);
        Data.putString(result, "6", part7);
        return result;
    }

}
