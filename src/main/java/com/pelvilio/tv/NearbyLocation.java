package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Each field is stored under its position as a string key, so read and write must use the same key
 * for every field.
 */
public class NearbyLocation extends Struct {
	public String name;
	public String url;
	public boolean enabled;
	public String description;

	@Override
	public void read(Map<String, Object> r) {
		// A missing or non-string entry reads back as an empty string, never null.
		name = getString(r,"0");
		url = getString(r,"1");
		enabled = getBoolean(r,"2");
		description = getString(r,"3");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", name);
		putString(w, "1", url);
		putBoolean(w, "2", enabled);
		putString(w, "3", description);
		return w;
	}
}
