/*
 * Tracks one ad's load state and load time for subclasses that wrap ad SDKs, and reports each
 * state change to an optional listener. Subclasses build their SDK objects in start(). Then load()
 * sets Loading, and SDK callbacks or the timeout later set Loaded or Unloaded, which also cancels
 * any pending timeout.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class AdProvider {
	/**
	 * One hour (1000 × 60 × 60 = 3,600,000 ms); static, so shared by every provider.
	 */
	public static int maxAgeMillis = 1000 * 60 * 60;

	private Handler handler = new Handler();
	private AdStatusListener listener;
	private String providerId;
	private AdLoadState state;
	private long loadedAtMillis;

	public void setProviderId(String id) {
		providerId = id;
	}

	/**
	 * Age is counted only while Loaded. Any other state, including null before the first setState,
	 * gives 0, so isStale() is then false.
	 */
	public long getAgeMillis() {
		if (state == AdLoadState.Loaded) {
			return System.currentTimeMillis() - loadedAtMillis;
		}

		return 0;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getClassName() {
		return getClass().getName();
	}

	public AdLoadState getState() {
		return state;
	}

	public boolean isStale() {
		return getAgeMillis() > maxAgeMillis;
	}

	protected void cancelTimeout() {
		handler.removeCallbacksAndMessages(null);
	}

	public View getView() {
		return null;
	}

	public void setListener(AdStatusListener listener) {
		this.listener = listener;
	}

	public void setState(AdLoadState state) {
		TripUtils.log("AdProvider %s: setState %s", getProviderId(), state);
		this.state = state;

		if (state == AdLoadState.Loaded)
			loadedAtMillis = System.currentTimeMillis();
		else
			loadedAtMillis = 0;

		if ((state == AdLoadState.Loaded) || (state == AdLoadState.Unloaded))
			cancelTimeout();

		if (listener != null)
			listener.onStatusChanged(state);
	}

	// Marks the ad as unloaded unless loading finishes before the delay
	protected void startTimeout(final long ms) {
		cancelTimeout();
		handler.postDelayed(() -> {
			TripUtils.log("AdProvider %s: Timeout", getProviderId());
			setState(AdLoadState.Unloaded);
		}, ms);
	}

	public abstract void start(Context context);
	public abstract void load();

	public void show() {
	}
}
