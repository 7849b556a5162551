/*
 * Carries a rename as source and destination names, each with an original and a current form,
 * stored under four string keys.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are strings under "0"–"3", and read and write must keep the same key for each field.
 */
public class RenameInfo extends Data.Struct {
    public String srcOriginalName;
    public String dstOriginalName;
    public String srcName;
    public String dstName;

    @Override
    public void read(Map m) {
        // Keys "0" and "1" are the two original names and "2" and "3" the two current names, so
        // each source name and its destination name are not on adjacent keys.
        srcOriginalName = Data.getString(m, "0");
        dstOriginalName = Data.getString(m, "1");
        srcName = Data.getString(m, "2");
        dstName = Data.getString(m, "3");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", srcOriginalName);
        Data.putString(m, "1", dstOriginalName);
        Data.putString(m, "2", srcName);
        Data.putString(m, "3", dstName);
        return m;
    }
}
