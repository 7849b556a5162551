/*
 * Maps a label and its text to and from a two-entry map, with label at "0" and text at "1"; write
 * builds a fresh HashMap on each call.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class LabelPair extends Data.Struct {
    public String label;
    public String text;

    @Override
    public void read(Map values) {
        label = Data.getString(values, "0");
        text = Data.getString(values, "1");
    }

    @Override
    public Map write() {
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", label);
        Data.putString(result, "1", text);
        return result;
    }
}
