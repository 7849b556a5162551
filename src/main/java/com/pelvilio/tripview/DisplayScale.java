/*
 * Caches the display's scaledDensity in a static field. Call initScale before dp(), because scale
 * starts at zero.
 */
package com.pelvilio.tripview;

import android.content.Context;

public class DisplayScale {

	public static float scale;

	public static void initScale(Context context) {
        scale = context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static float getScale() {
		return scale;
	}
	
	public static float dp(int dp) {
		return dp * scale;
	}
}
