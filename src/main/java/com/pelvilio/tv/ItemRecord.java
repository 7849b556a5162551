package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses the same keys as NearbyLocation without the distance, so "0" to "2" must match in read
 * and write.
 */
public class ItemRecord extends Struct {
	public String id;
	public String name;
	public boolean showId;

	@Override
	public void read(Map<String, Object> r) {
		id = getString(r,"0");
		name = getString(r,"1");
		showId = getBoolean(r,"2");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", id);
		putString(w, "1", name);
		putBoolean(w, "2", showId);
		return w;
	}
}
