package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

public class StateTimes extends Data.Struct {
    public DownloadState state;
    public long start;
    public long end;

    @Override
    public void read(Map values)
    {
        // Decoded against DownloadState.VALUES. write stores the same enum with putEnum under "0".
        state = Data.getEnum(values, "0", DownloadState.VALUES);
        start = Data.getLong(values, "1");
        end = Data.getLong(values, "2");
    }

    @Override
    public Map write()
    {
        Map<String, Object> result = new HashMap<>();
        Data.putEnum(result, "0", state);
        Data.putLong(result, "1", start);
        Data.putLong(result, "2", end);
        return result;
    }
}
