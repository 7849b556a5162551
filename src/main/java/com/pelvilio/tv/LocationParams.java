/*
 * Carries the parameters of a location query as a positional map: seven strings, then five flags.
 * read assigns every field from the given map, and write puts every field back under the same key
 * and in the same order. Keeping the two methods key-for-key identical is what lets a map from
 * write be fed straight to read.
 */
package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getBoolean;
import static com.pelvilio.tv.Data.getString;
import static com.pelvilio.tv.Data.putBoolean;
import static com.pelvilio.tv.Data.putString;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys "0" to "11" are positional. A new field needs the next unused key in both read and write so
 * existing maps still decode.
 */
public class LocationParams extends Struct {
	public String database;
	public String srcLocation;
	public String dstLocation;
	public String srcSuburb;
	public String dstSuburb;
	public String lineDir;
	public String seedLocation;
	public boolean forList;
	public boolean reminder;
	public boolean allowWildcards;
	public boolean adult;
	public boolean subtitled;

	/**
	 * Every field is assigned, so a reused instance keeps nothing from an earlier read, whatever
	 * the map holds.
	 */
	@Override
	public void read(Map<String, Object> r) {
		database = getString(r,"0");
		srcLocation = getString(r,"1");
		dstLocation = getString(r,"2");
		srcSuburb = getString(r,"3");
		dstSuburb = getString(r,"4");
		lineDir = getString(r,"5");
		seedLocation = getString(r,"6");
		// Absent flags read as false, so an empty map gives all flags off and all strings empty.
		forList = getBoolean(r,"7");
		reminder = getBoolean(r,"8");
		allowWildcards = getBoolean(r,"9");
		// "10" and "11" are looked up by exact string equality in the map, so their place among
		// the other keys has no effect.
		adult = getBoolean(r,"10");
		subtitled = getBoolean(r,"11");
	}

	/**
	 * The flags are written after the strings and take keys "7" to "11", the same split that read
	 * uses.
	 */
	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", database);
		putString(w, "1", srcLocation);
		putString(w, "2", dstLocation);
		putString(w, "3", srcSuburb);
		putString(w, "4", dstSuburb);
		putString(w, "5", lineDir);
		putString(w, "6", seedLocation);
		putBoolean(w, "7", forList);
		putBoolean(w, "8", reminder);
		putBoolean(w, "9", allowWildcards);
		putBoolean(w, "10", adult);
		putBoolean(w, "11", subtitled);
		return w;
	}
}
