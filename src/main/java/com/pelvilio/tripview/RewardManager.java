/*
 * Keeps one rewarded-video provider for the whole app and tells registered listeners whenever its
 * load state changes or a reward arrives. instance() creates it lazily, which starts the provider
 * and loads a video. onRewarded sets both result flags and notifies the listeners. consume()
 * clears the flags and loads the next video.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewarded video (provider "AR"), loaded for the whole app and shown by the save trip screen.
 * The first call to instance() comes from a resumed screen, whose application context the video
 * loads with. A reward stays as the result until the screen consumes it; then the next video loads.
 */
class RewardManager implements AdStatusListener {

	interface RewardListener {
		void onRewardChanged();
	}

	/**
	 * Created by the first instance() call and never replaced afterwards.
	 */
	private static RewardManager instance;

	private final AdProvider provider = AdFactory.providerFor("AR");
	private final List<RewardListener> listeners = new ArrayList<>();
	private boolean result;
	private boolean rewarded;

	private RewardManager(Context context) {
		provider.setListener(this);
		provider.start(context);
		provider.load();
	}

	static RewardManager instance() {
		if (instance == null)
			instance = new RewardManager(AppLifecycle.getForegroundActivity().getApplicationContext());
		return instance;
	}

	void showRewardVideo(Activity activity) {
		provider.show();
	}

	boolean isVideoAvailable() {
		return provider.getState() == AdLoadState.Loaded;
	}

	boolean hasResult() {
		return result;
	}

	boolean wasRewarded() {
		return rewarded;
	}

	void consume() {
		// Loading again only here, not on reward, keeps one outcome in place until the screen has
		// read it.
		result = rewarded = false;
		provider.load();
	}

	/** The video was watched to its reward. */
	void onRewarded() {
		result = rewarded = true;
		// Goes through onStatusChanged, so listeners learn of a reward the same way they learn of
		// a load change.
		onStatusChanged(provider.getState());
	}

	void addListener(RewardListener listener) {
		listeners.add(listener);
	}

	void removeListener(RewardListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onStatusChanged(AdLoadState state) {
		// Iterates over a copy, so a listener can remove itself during the callback without a
		// ConcurrentModificationException.
		for (RewardListener listener : new ArrayList<>(listeners))
			listener.onRewardChanged();
	}
}
