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
	public String name;
	public String url;
	public boolean enabled;

	@Override
	public void read(Map<String, Object> r) {
		name = getString(r,"0");
		url = getString(r,"1");
		enabled = getBoolean(r,"2");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", name);
		putString(w, "1", url);
		putBoolean(w, "2", enabled);
		return w;
	}
}
