/*
 * Carries a title, a date, a text and a url through a Data map under position keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Four strings under keys "0" to "3" in declaration order. read and write must keep the same
 * mapping, or fields trade places.
 */
public class AlertItem extends Data.Struct {
    public String title;
    public String date;
    public String text;
    public String url;

    @Override
    public void read(Map values) {
        title = Data.getString(values, "0");
        date = Data.getString(values, "1");
        text = Data.getString(values, "2");
        url = Data.getString(values, "3");
    }

    @Override
    public Map write() {
        // A fresh map on each call, keyed exactly as read expects.
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", title);
        Data.putString(result, "1", date);
        Data.putString(result, "2", text);
        Data.putString(result, "3", url);
        return result;
    }
}
