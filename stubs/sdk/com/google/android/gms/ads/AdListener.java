// Stand-in for Google Mobile Ads' AdListener: d() is the short name of the loaded callback.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void d() {
	}
}
