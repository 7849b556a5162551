package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * latitude, longitude and altitude are floats under "1"–"3", holding about seven significant
 * digits. Read and write both go through getFloat/putFloat for those keys.
 */
public class Vehicle extends Data.Struct {
    public String name;
    public float latitude;
    public float longitude;
    public float altitude;
    public String code;
    public String city;
    public String region;
    public String country;
    public String zone;

    @Override
    public void read(Map m) {
        name = Data.getString(m, "0");
        latitude = Data.getFloat(m, "1");
        longitude = Data.getFloat(m, "2");
        altitude = Data.getFloat(m, "3");
        code = Data.getString(m, "4");
        city = Data.getString(m, "5");
        region = Data.getString(m, "6");
        country = Data.getString(m, "7");
        zone = Data.getString(m, "8");
    }

    @Override
    public Map write() {
        Map m = new HashMap();
        Data.putString(m, "0", name);
        Data.putFloat(m, "1", latitude);
        Data.putFloat(m, "2", longitude);
        Data.putFloat(m, "3", altitude);
        Data.putString(m, "4", code);
        Data.putString(m, "5", city);
        Data.putString(m, "6", region);
        Data.putString(m, "7", country);
        Data.putString(m, "8", zone);
        return m;
    }
}
