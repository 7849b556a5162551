/*
 * Wraps a string map with typed getters and converts lists of records to and from JSON bytes. The
 * strict getters throw InvalidRecordException when a value is missing or can't be parsed. The
 * getters with a default fall back only when the key is absent; a value that is present but
 * malformed throws NumberFormatException. fromData and toData are the inverse pair used for
 * storage.
 */
package com.pelvilio.tripview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service alert's fields as strings. A null value leaves the key out. Lists of records are
 * stored as a UTF-8 JSON array of objects.
 */
public class ServiceRecord {
	/**
	 * Never holds a null value, because put(String, String) removes the key instead.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	public void put(String key, long value) {
		// Stored in decimal, the form that getLong and getInt parse back. A value outside the int
		// range makes getInt throw.
		values.put(key, Long.toString(value));
	}

	public String getString(String key) throws InvalidRecordException {
		String value = values.get(key);
		if (value == null)
			throw new InvalidRecordException("Missing " + key);
		return value;
	}

	public String getString(String key, String def) {
		String value = values.get(key);
		return value != null ? value : def;
	}

	public long getLong(String key) throws InvalidRecordException {
		try {
			// A missing key throws "Missing" from getString before any parsing happens. Only a
			// malformed number becomes "Invalid".
			return Long.parseLong(getString(key));
		} catch (NumberFormatException e) {
			throw new InvalidRecordException("Invalid " + key);
		}
	}

	public long getLong(String key, long def) {
		String value = values.get(key);
		return value != null ? Long.parseLong(value) : def;
	}

	public int getInt(String key, int def) {
		String value = values.get(key);
		return value != null ? Integer.parseInt(value) : def;
	}

	/**
	 * Unreadable data gives an empty list.
	 */
	public static List<ServiceRecord> fromData(byte[] data) {
		List<ServiceRecord> records = new ArrayList<ServiceRecord>();
		try {
			JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				ServiceRecord record = new ServiceRecord();
				for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
					String key = keys.next();
					record.put(key, o.getString(key));
				}
				records.add(record);
			}
		} catch (JSONException e) {
			// Clearing also drops the records parsed before the failure, so the result holds
			// either every record or none.
			records.clear();
		}
		return records;
	}

	public static byte[] toData(List<ServiceRecord> records) {
		JSONArray list = new JSONArray();
		// Each record becomes a JSON object of its string values. None of them is null, since put
		// removes the key instead.
		for (ServiceRecord record : records)
			list.put(new JSONObject(record.values));
		return list.toString().getBytes(StandardCharsets.UTF_8);
	}
}
