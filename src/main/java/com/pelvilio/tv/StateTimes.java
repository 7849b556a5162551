/*
 * Records a download's state with a size and a downloaded count under keys "0", "1" and "2"; read
 * and write use the same key order.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class StateTimes extends Data.Struct {
    public DownloadState state;
    public long size;
    public long downloaded;

    @Override
    public void read(Map values)
    {
        // The state is looked up through DownloadState.VALUES, the array cached on that enum.
        state = Data.getEnum(values, "0", DownloadState.VALUES);
        size = Data.getLong(values, "1");
        downloaded = Data.getLong(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putEnum(result, "0", state);
        Data.putLong(result, "1", size);
        Data.putLong(result, "2", downloaded);
        return result;
    }
}
