/*
 * Forwards Admob interstitial results to its provider: any failure, whatever the error code, sets
 * Unloaded, and d() sets Loaded, which also cancels a pending timeout there.
 */
package com.pelvilio.tripview;

import com.google.android.gms.ads.AdListener;

class AdmobInterstitialListener extends AdListener {
	final AdProviderAdmobInterstitial provider;

	AdmobInterstitialListener(AdProviderAdmobInterstitial provider) {
		this.provider = provider;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		provider.setState(AdLoadState.Unloaded);
	}

	@Override
	public void d() {
		provider.setState(AdLoadState.Loaded);
	}
}
