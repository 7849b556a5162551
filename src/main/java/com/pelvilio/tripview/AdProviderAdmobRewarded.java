/*
 * Wraps an Admob rewarded video ad. start() sets rewardedAd and attaches an AdmobRewardedListener,
 * so it must come before load(). load() sets Loading and requests the ad for the stored unit id.
 */
package com.pelvilio.tripview;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class AdProviderAdmobRewarded extends AdProvider {
	private String adUnitId;
	private RewardedVideoAd rewardedAd;

	public AdProviderAdmobRewarded(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public void start(Context context) {
		rewardedAd = MobileAds.a(context);
		rewardedAd.a(new AdmobRewardedListener(this));
	}

	@Override
	public void load() {
		setState(AdLoadState.Loading);
		rewardedAd.loadAd(adUnitId, AdsSetup.createAdRequest());
	}

	@Override
	public void show() {
		if (rewardedAd.B())
			rewardedAd.aa();
	}
}
