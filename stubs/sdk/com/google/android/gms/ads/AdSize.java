// Stand-in for Google Mobile Ads' AdSize: every banner is 50 dp high; a is the fixed banner,
// a(context, width) the adaptive one, a(context) the height in pixels.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	public static final AdSize a = new AdSize();

	public static AdSize a(Context context, int widthDp) {
		// Ignores widthDp and always gives the 50 dp banner; the real adaptive height varies.
		return a;
	}

	public int a(Context context) {
		return Math.round(50 * context.getResources().getDisplayMetrics().density);
	}
}
