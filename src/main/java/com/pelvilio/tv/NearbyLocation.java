/*
 * Holds a nearby-location entry as four positional values: an id, a name, a flag and a distance.
 * read and write use the same keys in the same order.
 */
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
	public String id;
	public String name;
	public boolean showId;
	/**
	 * distance is kept as text, so this class does no parsing or unit handling of it.
	 */
	public String distance;

	@Override
	public void read(Map<String, Object> r) {
		// A missing or non-string entry reads back as an empty string, never null.
		id = getString(r,"0");
		name = getString(r,"1");
		// showId is the one boolean among the fields, at "2", between the name and the distance
		// strings.
		showId = getBoolean(r,"2");
		distance = getString(r,"3");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", id);
		putString(w, "1", name);
		putBoolean(w, "2", showId);
		putString(w, "3", distance);
		return w;
	}
}
