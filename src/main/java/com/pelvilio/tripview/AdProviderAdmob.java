/*
 * Admob banner provider: start() builds an AdView sized to the screen width, centers it in a
 * FrameLayout that getView() returns, and attaches AdmobBannerListener to set Loaded or Unloaded.
 * load() sets Loading and sends a request from AdsSetup, so start() must run first.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdProviderAdmob extends AdProvider {
	private String adUnitId;
	private AdView adView;
	private FrameLayout container;

	public AdProviderAdmob(String id) {
		adUnitId = id;
	}

	private AdSize createAdSize(Context context) {
		// Only an Activity gives access to the window's display; any other context takes the fixed
		// size below.
		if (context instanceof Activity) {
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();

			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = outMetrics.density;
			float adWidthPixels = outMetrics.widthPixels;
			// Pixels are converted to dp and truncated, e.g. 1080 px at density 2.625 gives 411
			// dp.
			int adWidth = (int)(adWidthPixels / density);

			return AdSize.a(context, adWidth);
		}

		return AdSize.a;
	}

	@Override
	public void start(Context context) {
		adView = new AdView(context);
		AdSize adSize = createAdSize(context);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adUnitId);
		adView.setAdListener(new AdmobBannerListener(this));

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.a(context));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		container = new FrameLayout(context);
		container.addView(adView, lp);
	}

	@Override
	public void load() {
		setState(AdLoadState.Loading);
		adView.a(AdsSetup.createAdRequest());
	}

	@Override
	public View getView() {
		return container;
	}
}
