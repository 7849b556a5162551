/*
 * Forwards InMobi interstitial load results to the provider's state: a failed load sets Unloaded,
 * so a later load can be tried, and a successful one sets Loaded.
 */
package com.pelvilio.tripview;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * InMobi interstitial ad listener.
 */
class InMobiInterstitialListener extends InterstitialAdEventListener {
  final AdProviderInMobiInterstitial provider;

  InMobiInterstitialListener(AdProviderInMobiInterstitial provider) {
    this.provider = provider;
  }

  @Override
  public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
    provider.setState(AdLoadState.Unloaded);
  }

  @Override
  public void onAdLoadSucceeded(InMobiInterstitial ad) {
    provider.setState(AdLoadState.Loaded);
  }
}
