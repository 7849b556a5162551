/*
 * Wraps a list of Item structs under key "0"; read passes Item.class to Data.getStructList to
 * build the elements, and write reverses this with putStructList.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemList extends Data.Struct {
    public List<Item> items;

    @Override
    public void read(Map values)
    {
        items = Data.getStructList(values, "0", Item.class);
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putStructList(result, "0", items);
        return result;
    }
}
