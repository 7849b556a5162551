// Stand-in for InMobi's BannerAdEventListener: the banner's load and click callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * Has only three of InMobi's banner callbacks.
 */
public abstract class BannerAdEventListener {
	public void onAdLoadSucceeded(InMobiBanner banner) {
	}

	public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
	}

	public void onAdClicked(InMobiBanner banner, Map<Object, Object> params) {
	}
}
