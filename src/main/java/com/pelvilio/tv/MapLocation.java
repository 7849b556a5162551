package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getFloat;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putFloat;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * latitude and longitude are floats, so a stored Double is narrowed. Missing values read as 0,
 * which is also a valid coordinate.
 */
public class MapLocation extends Struct {
	public String name;
	public float latitude;
	public float longitude;
	public String city;
	public String country;
	public boolean visible;

	@Override
	public void read(Map<String, Object> r) {
		name = getString(r,"0");
		latitude = getFloat(r,"1");
		longitude = getFloat(r,"2");
		city = getString(r,"3");
		country = getString(r,"4");
		visible = getBoolean(r,"5");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", name);
		putFloat(w, "1", latitude);
		putFloat(w, "2", longitude);
		putString(w, "3", city);
		putString(w, "4", country);
		putBoolean(w, "5", visible);
		return w;
	}
}
