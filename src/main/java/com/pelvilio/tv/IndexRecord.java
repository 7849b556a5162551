/*
 * Stores one int under key "0"; a missing or non-number value reads as 0, so absent and zero look
 * the same.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getInt;
import static com.pelvilio.tv.Data.putInt;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

public class IndexRecord extends Struct {
	public int index;

	@Override
	public void read(Map<String, Object> r) {
		index = getInt(r,"0");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putInt(w, "0", index);
		return w;
	}
}
