package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getEnum;
import static com.pelvilio.tv.Data.getInt;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putEnum;
import static com.pelvilio.tv.Data.putInt;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * group is stored by ordinal, and a missing one decodes to Trip. rank and order are separate int
 * keys, so an absent value reads as 0, the same as an explicit 0.
 */
public class TripDetails extends Struct {
	public ItemGroupKind group;
	public String name;
	public int rank;
	public String region;
	public String zone;
	public String url;
	public String language;
	public boolean hidden;
	public int order;

	@Override
	public void read(Map<String, Object> r) {
		group = getEnum(r,"0", ItemGroupKind.all);
		name = getString(r,"1");
		rank = getInt(r,"2");
		region = getString(r,"3");
		zone = getString(r,"4");
		url = getString(r,"5");
		language = getString(r,"6");
		hidden = getBoolean(r,"7");
		order = getInt(r,"8");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putEnum(w, "0", group);
		putString(w, "1", name);
		putInt(w, "2", rank);
		putString(w, "3", region);
		putString(w, "4", zone);
		putString(w, "5", url);
		putString(w, "6", language);
		putBoolean(w, "7", hidden);
		putInt(w, "8", order);
		return w;
	}
}
