// Stand-in for Google Mobile Ads' InterstitialAd: a(request) reports loaded to its listener on
// the main thread, b() tells whether it is loaded, c() shows a plain full-screen view that a tap
// closes.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void a(d_2 request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.d();
		});
	}

	public boolean b() {
		return loaded;
	}

	public void c() {
		// Shows even when nothing is loaded, where the real ad does nothing; no opened or closed
		// callback reaches the listener.
		loaded = false;
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View view = new View(context);
		view.setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(view);
		dialog.show();
	}
}
