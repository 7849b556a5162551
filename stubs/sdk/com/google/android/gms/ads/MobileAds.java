// Stand-in for Google Mobile Ads' MobileAds: initialize does nothing, a(context) gives a
// rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}

	public static RewardedVideoAd a(Context context) {
		// A new ad on each call, where the real one hands back one shared instance.
		return new RewardedVideoAd();
	}
}
