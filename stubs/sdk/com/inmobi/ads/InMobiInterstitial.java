// Stand-in for InMobi's InMobiInterstitial: load() reports loaded to its listener on the main
// thread, isReady() tells whether it is loaded, show() shows a plain full-screen view that a tap
// closes.
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
	private final Context context;
	private final InterstitialAdEventListener listener;
	private boolean loaded;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Loading always succeeds here, with no request made.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onAdLoadSucceeded(this);
		});
	}

	public boolean isReady() {
		return loaded;
	}

	/**
	 * Nothing is reported to the listener on display or dismissal, unlike InMobi.
	 */
	public void show() {
		loaded = false;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View view = new View(context);
		view.setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(view);
		dialog.show();
	}
}
