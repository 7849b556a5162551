package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;

public class AdFactory {

	public static void initAds(Context context) {
		AdsSetup.initialize(context);
	}

	/**
	 * Creates the ad provider for the given code, or returns null for an unknown code.
	 */
	public static AdProvider providerFor(String codeId) {

		// A null codeId throws here, because switching on a String calls hashCode.
		switch (codeId) {
		case "AB":
			return new AdProviderAdmob("YOUR_ADMOB_AD_UNIT_ID_1");
		case "AB2":
			return new AdProviderAdmob("YOUR_ADMOB_AD_UNIT_ID_2");
		case "AI":
			return new AdProviderAdmobInterstitial("YOUR_ADMOB_AD_UNIT_ID_3");
		case "AV":
			return new AdProviderAdmobInterstitial("YOUR_ADMOB_AD_UNIT_ID_4");
		case "IB":
			return new AdProviderInMobi(0L);
		case "II":
			return new AdProviderInMobiInterstitial(0L);
		case "IV1":
			return new AdProviderInMobiInterstitial(0L);
		case "IV2":
			return new AdProviderInMobiInterstitial(0L);

		case "AR":
			return new AdProviderAdmobRewarded("");
		}
		// Unknown codes give null, so callers must check the result.
		return null;
	}
}
