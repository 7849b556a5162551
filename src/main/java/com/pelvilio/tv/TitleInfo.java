/*
 * Carries a title and subtitle plus two flags, reversible and plainTitle, through a map keyed "0"
 * to "3"; the strings use the first two keys and the booleans the last two, in the same order in
 * read and write.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class TitleInfo extends Data.Struct {
    public String title;
    public String subtitle;
    public boolean reversible;
    public boolean plainTitle;

    @Override
    public void read(Map values) {
        title = Data.getString(values, "0");
        subtitle = Data.getString(values, "1");
        reversible = Data.getBoolean(values, "2");
        plainTitle = Data.getBoolean(values, "3");
    }

    @Override
    public Map write() {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", title);
        Data.putString(values, "1", subtitle);
        Data.putBoolean(values, "2", reversible);
        Data.putBoolean(values, "3", plainTitle);
        return values;
    }
}
