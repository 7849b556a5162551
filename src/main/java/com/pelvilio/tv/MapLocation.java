/*
 * Holds a point with an id, a latitude/longitude pair, two text fields and an active flag,
 * flattened to six keys. read and write pair the same key with the same type for every field.
 */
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
	public String id;
	public float latitude;
	public float longitude;
	public String title;
	public String snippet;
	public boolean active;

	@Override
	public void read(Map<String, Object> r) {
		id = getString(r,"0");
		// A float step near 151 degrees is about 0.000015 (2^-16), roughly a metre or two on the
		// ground. A value such as 151.2058 therefore comes back close to, but not always exactly,
		// what was stored.
		latitude = getFloat(r,"1");
		longitude = getFloat(r,"2");
		title = getString(r,"3");
		snippet = getString(r,"4");
		active = getBoolean(r,"5");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", id);
		putFloat(w, "1", latitude);
		putFloat(w, "2", longitude);
		putString(w, "3", title);
		putString(w, "4", snippet);
		putBoolean(w, "5", active);
		return w;
	}
}
