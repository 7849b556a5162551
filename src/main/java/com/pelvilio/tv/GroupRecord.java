/*
 * Maps group to key "0" by ordinal and label to key "1". A missing group reads as Trip, and a null
 * label is omitted and reads back as an empty string.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getEnum;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putEnum;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

public class GroupRecord extends Struct {
	public ItemGroupKind group;
	public String label;

	@Override
	public void read(Map<String, Object> r) {
		group = getEnum(r,"0", ItemGroupKind.all);
		label = getString(r,"1");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putEnum(w, "0", group);
		putString(w, "1", label);
		return w;
	}
}
