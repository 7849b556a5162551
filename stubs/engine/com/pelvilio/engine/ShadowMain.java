/*
 * Stand-in for the native methods of com.pelvilio.tv.Main in the missing "tv" library.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Main;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Main.class)
public class ShadowMain {
	@Implementation
	public static void init(Object context, String htmlUIUri, String savedPrefs, String tempStorage,
			String resStorage, String overrideCache) {
		Engine.init(savedPrefs);
	}

	@Implementation
	public static void set24HourMode(boolean b) {
		Engine.use24Hour = b;
	}
}
