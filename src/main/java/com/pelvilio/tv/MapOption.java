/*
 * Maps a map option (a colour, a name, a database and an icon) to positional keys and back. Only
 * key "0" is numeric; the other three keys hold text.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * An int at "0", followed by three strings at "1" to "3". read and write must keep each key and
 * its type in step.
 */
public class MapOption extends Data.Struct {
    public int colour;
    public String name;
    public String database;
    public String icon;

    @Override
    public void read(Map values)
    {
        colour = Data.getInt(values, "0");
        name = Data.getString(values, "1");
        database = Data.getString(values, "2");
        icon = Data.getString(values, "3");
    }

    /**
     * The map is built as Map<String, Object> but returned through the raw Map signature that the
     * overridden method declares.
     */
    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putInt(result, "0", colour);
        Data.putString(result, "1", name);
        Data.putString(result, "2", database);
        Data.putString(result, "3", icon);
        return result;
    }
}
