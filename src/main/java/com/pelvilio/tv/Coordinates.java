package com.pelvilio.tv;

import static com.pelvilio.tv.Data.getFloat;
import static com.pelvilio.tv.Data.putFloat;

import com.pelvilio.tv.Data.Struct;

import java.util.HashMap;
import java.util.Map;

/**
 * latitude and longitude read as 0 when their keys are missing or not numbers.
 */
public class Coordinates extends Struct {
	public float latitude;
	public float longitude;

	@Override
	public void read(Map<String, Object> r) {
		latitude = getFloat(r,"0");
		longitude = getFloat(r,"1");
	}

	@Override
	public Map<String, Object> write() {
		Map<String, Object> w = new HashMap<String, Object>();
		putFloat(w, "0", latitude);
		putFloat(w, "1", longitude);
		return w;
	}
}
