/*
 * Relays banner ad SDK events to its AdProviderInMobi. A success marks the provider Loaded, a
 * failure logs the status and marks it Unloaded, and a click asks it to load again.
 */
package com.pelvilio.tripview;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

class InMobiBannerListener extends BannerAdEventListener {
    final AdProviderInMobi provider;

    InMobiBannerListener(AdProviderInMobi provider) {
        this.provider = provider;
    }

    @Override
    public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        // A click triggers a new load through the provider rather than a state change.
        provider.load();
    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
        TripUtils.log("InMobi request failed with status %s %s", inMobiAdRequestStatus.getStatusCode(), inMobiAdRequestStatus.getMessage());
        provider.setState(AdLoadState.Unloaded);
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
        provider.setState(AdLoadState.Loaded);
    }
}
