/*
 * InMobi banner provider that puts a 320×50 dp auto-refreshing banner in a centered FrameLayout
 * returned by getView(). Each load() prepares the SDK, sets Loading and starts a 3-second timeout
 * that sets Unloaded unless a result arrives first.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;

public class AdProviderInMobi extends AdProvider {
	private long placementId;
	private InMobiBanner banner;
	private FrameLayout container;

	public AdProviderInMobi(long placementId) {
		this.placementId = placementId;
	}

	@Override
	public void start(Context context) {
		InMobiSetup.init(context);

		banner = new InMobiBanner(context, placementId);
		banner.setEnableAutoRefresh(true);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
			(int)DisplayScale.dp(320),
			(int)DisplayScale.dp(50));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		container = new FrameLayout(context);
		container.addView(banner, lp);

		banner.setListener(new InMobiBannerListener(this));
	}

	@Override
	public void load() {
		InMobiSetup.prepare(banner.getContext());
		setState(AdLoadState.Loading);

		// The timeout starts before banner.load(), so a state set during that call cancels it
		// instead of being followed by it.
		startTimeout(3000);
		banner.load();
	}

	@Override
	public View getView() {
		return container;
	}
}
