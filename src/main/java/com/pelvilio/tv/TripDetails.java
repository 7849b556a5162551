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
 * group is stored by ordinal, and a missing one decodes to Trip. colour and order are separate int
 * keys, so an absent value reads as 0, the same as an explicit 0.
 */
public class TripDetails extends Struct {
	public ItemGroupKind group;
	public String id;
	public int colour;
	public String origin;
	public String destination;
	public String originStreet;
	public String lines;
	public boolean hasAlarm;
	public int order;

	@Override
	public void read(Map<String, Object> r) {
		group = getEnum(r,"0", ItemGroupKind.all);
		id = getString(r,"1");
		colour = getInt(r,"2");
		origin = getString(r,"3");
		destination = getString(r,"4");
		originStreet = getString(r,"5");
		lines = getString(r,"6");
		hasAlarm = getBoolean(r,"7");
		order = getInt(r,"8");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putEnum(w, "0", group);
		putString(w, "1", id);
		putInt(w, "2", colour);
		putString(w, "3", origin);
		putString(w, "4", destination);
		putString(w, "5", originStreet);
		putString(w, "6", lines);
		putBoolean(w, "7", hasAlarm);
		putInt(w, "8", order);
		return w;
	}
}
