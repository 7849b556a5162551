/*
 * Carries seven string fields to and from a map whose keys are position strings, through the Data
 * getters and putters. read assigns every field, so a key missing from the map leaves its field
 * with whatever Data.getString returns for an absent key. write builds a fresh map on each call,
 * so later changes to that map don't touch this object.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Seven strings under keys "0" to "6" in declaration order: part1 is at "0" and testGroup at "6".
 * read and write must keep exactly this mapping, or a round trip swaps fields.
 */
public class AboutInfo extends Data.Struct {
    public String part1;
    public String part2;
    public String versionName;
    public String versionCode;
    public String timetables;
    public String syncStatus;
    public String testGroup;

    @Override
    public void read(Map values) {
        part1 = Data.getString(values, "0");
        part2 = Data.getString(values, "1");
        versionName = Data.getString(values, "2");
        versionCode = Data.getString(values, "3");
        timetables = Data.getString(values, "4");
        syncStatus = Data.getString(values, "5");
        testGroup = Data.getString(values, "6");
    }

    @Override
    public Map write() {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", part1);
        Data.putString(result, "1", part2);
        Data.putString(result, "2", versionName);
        Data.putString(result, "3", versionCode);
        Data.putString(result, "4", timetables);
        Data.putString(result, "5", syncStatus);
        Data.putString(result, "6", testGroup);
        return result;
    }

}
