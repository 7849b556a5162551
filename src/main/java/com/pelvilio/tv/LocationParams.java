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
	public String title;
	public String subtitle;
	public String summary;
	public String genre;
	public String rating;
	public String director;
	public String cast;
	public boolean recording;
	public boolean reminder;
	public boolean favorite;
	public boolean adult;
	public boolean subtitled;

	@Override
	public void read(Map<String, Object> r) {
		title = getString(r,"0");
		subtitle = getString(r,"1");
		summary = getString(r,"2");
		genre = getString(r,"3");
		rating = getString(r,"4");
		director = getString(r,"5");
		cast = getString(r,"6");
		// Absent flags read as false, so an empty map gives all flags off and all strings empty.
		recording = getBoolean(r,"7");
		reminder = getBoolean(r,"8");
		favorite = getBoolean(r,"9");
		adult = getBoolean(r,"10");
		subtitled = getBoolean(r,"11");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putString(w, "0", title);
		putString(w, "1", subtitle);
		putString(w, "2", summary);
		putString(w, "3", genre);
		putString(w, "4", rating);
		putString(w, "5", director);
		putString(w, "6", cast);
		putBoolean(w, "7", recording);
		putBoolean(w, "8", reminder);
		putBoolean(w, "9", favorite);
		putBoolean(w, "10", adult);
		putBoolean(w, "11", subtitled);
		return w;
	}
}
