/*
 * Wraps an Admob interstitial. start() creates it with the ad unit id and an
 * AdmobInterstitialListener that reports load results back here. load() sets Loading and sends a
 * request built by AdsSetup.
 */
package com.pelvilio.tripview;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class AdProviderAdmobInterstitial extends AdProvider {
	private String adUnitId;
	private InterstitialAd interstitialAd;

	public AdProviderAdmobInterstitial(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public void start(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);

		interstitialAd.setAdListener(new AdmobInterstitialListener(this));
	}

	@Override
	public void load() {
		setState(AdLoadState.Loading);
		interstitialAd.a(AdsSetup.createAdRequest());
	}

	@Override
	public void show() {
		if (interstitialAd.b())
			interstitialAd.c();
	}
}
