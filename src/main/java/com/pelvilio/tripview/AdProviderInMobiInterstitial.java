/*
 * InMobi interstitial provider. start() sets up the SDK and builds the interstitial with a
 * listener bound to this provider. load() sets Loading with a 3-second fallback to Unloaded, and
 * show() displays the ad only when isReady() is true.
 */
package com.pelvilio.tripview;

import android.content.Context;

import com.inmobi.ads.InMobiInterstitial;

public class AdProviderInMobiInterstitial extends AdProvider {
	private long placementId;
	private InMobiInterstitial interstitial;

	public AdProviderInMobiInterstitial(long placementId) {
		this.placementId = placementId;
	}

	@Override
	public void start(Context context) {
		InMobiSetup.init(context);

		interstitial = new InMobiInterstitial(context, placementId, new InMobiInterstitialListener(this));
	}

	@Override
	public void load() {
		setState(AdLoadState.Loading);
		startTimeout(3000);
		interstitial.load();
	}

	@Override
	public void show() {
		if (interstitial.isReady())
			interstitial.show();
	}
}
