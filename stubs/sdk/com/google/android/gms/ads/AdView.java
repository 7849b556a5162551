// Stand-in for Google Mobile Ads' AdView: a plain grey banner; a(request) reports loaded to
// its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xffdddddd);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void a(d_2 request) {
		// Reports loaded every time, with no network and no check that a size and an ad unit id
		// were set, which the real AdView requires.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.d();
		});
	}
}
