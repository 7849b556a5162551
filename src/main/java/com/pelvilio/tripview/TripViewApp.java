/*
 * Initialises the app's shared services, in a fixed order, when the process starts and before any
 * component runs.
 */
package com.pelvilio.tripview;

import android.app.Application;

import com.pelvilio.tv.HttpRequest;
import com.pelvilio.tv.Main;
import com.pelvilio.tv.Util;

/**
 * Runs the app's one-time initialisers before any activity starts.
 */
public class TripViewApp extends Application {

	/**
	 * Appended to the user agent's version and handed to the engine with the storage paths.
	 */
	private static final String OVERRIDE_CACHE = "0";

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first, because setupCache below reads the app name and version from AppInfo.
		AppInfo.init(this);
		DisplayScale.initScale(this);
		ConfigMigrator.migrateLegacyConfig(this);
		Util.initConnectivity(this);
		HttpRequest.setupCache(this, AppInfo.getAppName(), AppInfo.getVersionName(), OVERRIDE_CACHE);
		Main.init(this, "file:///android_asset/", getFilesDir().getAbsolutePath(),
				getCacheDir().getAbsolutePath(), getFilesDir().getAbsolutePath(), OVERRIDE_CACHE);
		// Must come before the litePlus check, which reads a value from RemoteConfig.
		RemoteConfig.initialize(this);
		// Ads are set up only when AppInfo reports the lite build.
		if (AppInfo.isLite())
			AdFactory.initAds(this);
		// Lite Plus, once turned on in the settings, keeps its interstitials after a restart.
		if (RemoteConfig.getBoolean("litePlus"))
			InterstitialAdController.initialize(this);
		SyncActivity.linkSavedToken();
		// Starts the tracking that later gives RewardManager.instance() its foreground activity.
		AppLifecycle.init(this);
		new AlarmMonitor(this);
		ActivityNameRegistry.loadActivityNames(this);
	}
}
