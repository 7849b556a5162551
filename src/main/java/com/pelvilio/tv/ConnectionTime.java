/*
 * Carries an index, a label and a number of seconds through a Data map under position keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * index and seconds are ints under "0" and "2", and label is a string under "1". Keep read and
 * write keys paired.
 */
public class ConnectionTime extends Data.Struct {
    public int index;
    public String label;
    public int seconds;

    @Override
    public void read(Map m) {
        index = Data.getInt(m, "0");
        label = Data.getString(m, "1");
        seconds = Data.getInt(m, "2");
    }

    @Override
    public Map write() {
        // A fresh raw map on each call, with the ints and the string under the keys read expects.
        Map m = new HashMap();
        Data.putInt(m, "0", index);
        Data.putString(m, "1", label);
        Data.putInt(m, "2", seconds);
        return m;
    }
}
