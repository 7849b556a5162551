/*
 * Holds a label with a long count as a two-key map. LocationSections decodes lists of these.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getLong;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putLong;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * A missing count reads as 0 and a missing label as "".
 */
public class LocationSection extends Struct {
	public String label;
	/**
	 * Stored with putLong and read with getLong, so a change of type must be made on both sides
	 * together.
	 */
	public long count;

	@Override
	public void read(Map<String, Object> r) {
		label = getString(r,"0");
		count = getLong(r,"1");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", label);
		putLong(w, "1", count);
		return w;
	}
}
