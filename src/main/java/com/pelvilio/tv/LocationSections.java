/*
 * Wraps a list of LocationSection entries together with a complete flag. read rebuilds each list
 * element as a LocationSection through getStructList under "0", and write hands the list back to
 * putStructList under that same key.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getStructList;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putStructList;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * items is never null after read, because an absent key gives an empty list. A null items list is
 * left out on write.
 */
public class LocationSections extends Struct {
	public List<LocationSection> items;
	public boolean complete;

	/**
	 * items is reassigned rather than appended to, so each read reflects only the map it is given.
	 */
	@Override
	public void read(Map<String, Object> r) {
		items = getStructList(r,"0",LocationSection.class);
		complete = getBoolean(r,"1");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putStructList(w, "0", items);
		putBoolean(w, "1", complete);
		return w;
	}
}
