// Stand-in for InMobi's InterstitialAdEventListener: the interstitial's load callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

/**
 * Lacks InMobi's click, display and dismiss callbacks.
 */
public abstract class InterstitialAdEventListener {
	public void onAdLoadSucceeded(InMobiInterstitial ad) {
	}

	public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
	}
}
