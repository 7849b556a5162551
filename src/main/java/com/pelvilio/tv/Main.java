/*
 * Loads the native tv library when the class initializes, before any native call, and passes the
 * device's 24-hour time setting to native code.
 */
package com.pelvilio.tv;

import android.content.Context;
import android.text.format.DateFormat;

public class Main {

	static {
		System.loadLibrary("tv");
	}

	public static native void init(Object context, String htmlUIUri,
			String savedPrefs, String tempStorage, String resStorage,
			String overrideCache
	);

	public static void set24HourModeFromContext(Context c) {
		set24HourMode(DateFormat.is24HourFormat(c));
	}

	public static native void set24HourMode(boolean is24Hour);
}
