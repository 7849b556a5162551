/*
 * Carries a folder's group, id, count, name, alarm flag and entries through a Data map under
 * position keys, using static imports of the Data accessors. read assigns every field from the
 * map, and write builds a fresh map with the same keys.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getEnum;
import static com.pelvilio.tv.Data.getInt;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.getStructList;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putEnum;
import static com.pelvilio.tv.Data.putInt;
import static com.pelvilio.tv.Data.putString;
import static com.pelvilio.tv.Data.putStructList;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * group is stored as an ItemGroupKind ordinal and decodes to Trip when missing. entries is a
 * nested list of IndexRecord maps under "5" and reads as an empty list when absent.
 */
public class FolderInfo extends Struct {
	public ItemGroupKind group;
	public String id;
	public int count;
	public String name;
	public boolean hasAlarm;
	public List<IndexRecord> entries;

	@Override
	public void read(Map<String, Object> r) {
		// ItemGroupKind.all supplies the values that a stored ordinal maps back to, so reordering
		// that enum changes how stored folders decode.
		group = getEnum(r,"0", ItemGroupKind.all);
		id = getString(r,"1");
		count = getInt(r,"2");
		name = getString(r,"3");
		hasAlarm = getBoolean(r,"4");
		// Each entry is read back as an IndexRecord, matching what write stores under "5".
		entries = getStructList(r,"5",IndexRecord.class);
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		// putEnum stores the ordinal of group, which read maps back through ItemGroupKind.all.
		putEnum(w, "0", group);
		putString(w, "1", id);
		putInt(w, "2", count);
		putString(w, "3", name);
		putBoolean(w, "4", hasAlarm);
		putStructList(w, "5", entries);
		return w;
	}
}
