/*
 * Maps its fields to keys "0" through "7", which read and write must keep in step. state is stored
 * by ordinal, and a missing one reads as HasInitialData. A null title or message is omitted on
 * write and reads back as an empty string. startedAt and updatedAt are read with getLong, so any
 * Number is accepted, and a missing one reads as 0.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getEnum;
import static com.pelvilio.tv.Data.getInt;
import static com.pelvilio.tv.Data.getLong;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putEnum;
import static com.pelvilio.tv.Data.putInt;
import static com.pelvilio.tv.Data.putLong;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

public class TripInfo extends Struct {
	public String title;
	public int count;
	public LoadState state;
	public boolean paused;
	public long startedAt;
	public long updatedAt;
	public boolean cancelled;
	public String message;

	@Override
	public void read(Map<String, Object> r) {
		title = getString(r,"0");
		count = getInt(r,"1");
		state = getEnum(r,"2", LoadState.all);
		paused = getBoolean(r,"3");
		startedAt = getLong(r,"4");
		updatedAt = getLong(r,"5");
		cancelled = getBoolean(r,"6");
		message = getString(r,"7");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", title);
		putInt(w, "1", count);
		putEnum(w, "2", state);
		putBoolean(w, "3", paused);
		putLong(w, "4", startedAt);
		putLong(w, "5", updatedAt);
		putBoolean(w, "6", cancelled);
		putString(w, "7", message);
		return w;
	}
}
