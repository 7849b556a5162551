// Stand-in for InMobi's InMobiBanner: a plain grey banner; load() reports loaded to its listener
// on the main thread (failed instead while a test's own call to setNoFill(true) says no ad is
// there), and a tap on it reports a click.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

public class InMobiBanner extends FrameLayout {
	private static boolean noFill;

	private BannerAdEventListener listener;

	/** For tests: whether loads from now on fail for want of an ad. */
	public static void setNoFill(boolean noFill) {
		InMobiBanner.noFill = noFill;
	}

	/**
	 * The placement id is ignored, and no ad is fetched.
	 */
	public InMobiBanner(Context context, long placementId) {
		super(context);
		setBackgroundColor(0xffdddddd);
		setOnClickListener(v -> {
			if (listener != null)
				listener.onAdClicked(this, new HashMap<>());
		});
	}

	/**
	 * This does nothing, while InMobi's banner refreshes on its own unless this is false.
	 */
	public void setEnableAutoRefresh(boolean enabled) {
	}

	public void setListener(BannerAdEventListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null && noFill)
				listener.onAdLoadFailed(this, new InMobiAdRequestStatus("NO_FILL", "No ad to show"));
			else if (listener != null)
				listener.onAdLoadSucceeded(this);
		});
	}
}
