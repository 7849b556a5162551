/*
 * Sets a flag so that prepare runs init at most once per process; init itself only records that
 * flag.
 */
package com.pelvilio.tripview;

import android.content.Context;

/**
 * Sets up the InMobi SDK once, before the first InMobi ad is made or loaded.
 */
class InMobiSetup {
	private static boolean initialised;

	static void init(Context context) {
		initialised = true;
	}

	static void prepare(Context context) {
		if (!initialised)
			init(context);
	}
}
