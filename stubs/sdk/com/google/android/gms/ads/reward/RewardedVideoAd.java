// Stand-in for Google Mobile Ads' RewardedVideoAd: loadAd reports loaded (Q()) to its listener on
// the main thread, B() tells whether it is loaded, aa() plays it, which grants the reward (a(b_2))
// only when a test's own call to setWatched(true) says the video was watched.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.f.b_2;

public class RewardedVideoAd {
	private static boolean watched;

	private com.google.android.gms.ads.f.d_2 listener;
	private boolean loaded;

	/** For tests: whether a video shown from now on counts as watched to the end. */
	public static void setWatched(boolean watched) {
		RewardedVideoAd.watched = watched;
	}

	public void a(com.google.android.gms.ads.f.d_2 listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, d_2 request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.Q();
		});
	}

	public boolean B() {
		return loaded;
	}

	public void aa() {
		// Needs no load first, grants the reward at once and calls no other listener method, where
		// the real ad also reports opening, starting and closing.
		loaded = false;
		if (watched && listener != null)
			listener.a(new b_2());
	}
}
