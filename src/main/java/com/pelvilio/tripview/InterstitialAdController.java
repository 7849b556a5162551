/*
 * Holds one shared controller that loads an ad from providers chosen by an AdFactory built from a
 * RemoteConfig string, and shows it only after a cooldown. reload reads the config, drops a failed
 * or stale provider and requests a new one. InterstitialStatusListener advances the factory on
 * failure and relays every status to the registered listeners. tryShow shows a loaded ad, discards
 * it and records the show time, so another reload is needed before the next ad.
 */
package com.pelvilio.tripview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdController {

  static void initialize(Context context)
  {
    if (instance == null)
    {
      // Only the application context is kept by the shared instance.
      instance = new InterstitialAdController(context.getApplicationContext());
    }
  }

  public void readConfig()
  {
    final String configString = RemoteConfig.getStringOrDefault("adInterstitial",
        "IV2:100 IV1:0 AV:0 AI:0 II:0");
    // Only rebuild the factory when the config has changed
    if (this.configString == null || !configString.equals(this.configString))
    {
      this.configString = configString;
      factory = new AdFactory("Interstitial", configString);
    }
    intervalSeconds = RemoteConfig.getIntOrDefault("adInterstitialCap", 300);
    waitSeconds = RemoteConfig.getIntOrDefault("adWaitTime", 15);
  }

  final void requestProvider()
  {
     provider = factory.createProvider(context);
    if (provider != null)
    {
      TripUtils.log("AdControllerInterstitial: Starting request for %s", provider.getClassName());
      provider.setListener(listener);
      provider.load();
      // Milliseconds, and the status listener logs the elapsed load time from it.
      requestStartTime = System.currentTimeMillis();
    }
  }

  final void discardProvider()
  {
    provider.setListener(null);
    provider = null;
  }

  public boolean isReadyToShow()
  {
    final long currentTime = System.currentTimeMillis()/1000;
    final long remainingCooldown = lastShowTime + intervalSeconds - currentTime;
    // For example, after a show at 1000 s with a 300 s cap, this allows from 1300 s on.
    return isLoading() && remainingCooldown <= 0 && waitSeconds > 0;
  }

  public void tryShow() {
    if (!isLoaded())
    {
      return;
    }
    final long currentTime = System.currentTimeMillis()/1000;
    final long remainingCooldown = lastShowTime + intervalSeconds - currentTime;
    final long minutes = remainingCooldown/60;
    final long seconds = remainingCooldown%60;
    // With a show at 1000 s and a 300 s cap, 1250 s logs 00:50 and 1300 s still returns, so only a
    // negative remainder shows. lastShowTime starts at 0, so the first loaded ad shows at once.
    if (remainingCooldown >= 0) {
      TripUtils.log("AdControllerInterstitial: %02d:%02d until next ad", minutes, seconds);
      return;
    }
    provider.show();
    // The shown provider is dropped, so isLoaded is false until reload requests another.
    discardProvider();
    lastShowTime = currentTime;
  }

  public boolean isLoading() {
    return provider != null && provider.getState() == AdLoadState.Loading;
  }

  // No action is taken while the current provider is loading
  public void reload() {
    TripUtils.log("AdControllerInterstitial: Load");
    readConfig();
    if (provider != null && provider.getState() == AdLoadState.Unloaded) {
      TripUtils.log("AdControllerInterstitial: Destroying failed provider");
      discardProvider();
    }
    if (provider != null && provider.isStale()) {
      TripUtils.log("AdControllerInterstitial: Destroying stale provider");
      discardProvider();
    }
    if (provider == null) {
      TripUtils.log("AdControllerInterstitial: Creating new provider");
      // A new request starts from a reset factory and its initial entry.
      factory.resetRetries();
      factory.chooseInitialEntry();
      requestProvider();
    }
  }

  static InterstitialAdController getInstance()
  {
    return instance;
  }

  public int getWaitSeconds()
  {
    return waitSeconds;
  }

  public boolean isLoaded()  {
    return provider != null
        && provider.getState() == AdLoadState.Loaded
        && !provider.isStale();
  }

  static void clearInstance()  {
    InterstitialAdController.instance = null;
  }

  public InterstitialAdController(Context context) {
    this.context = context;
    listeners = new ArrayList<>();
    readConfig();
    // Field initializers have already set listener here, so reload can attach it to the first
    // request.
    reload();
  }

  public void addListener(AdStatusListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(AdStatusListener listener)
  {
    listeners.remove(listener);
  }

  private Context context;
  private int waitSeconds;
  AdProvider provider;
  private long lastShowTime;
  private int intervalSeconds;
  private String configString;

  long requestStartTime;
  private AdStatusListener listener = new InterstitialStatusListener(this);

  List<AdStatusListener> listeners;
  AdFactory factory;
  static InterstitialAdController instance;

}
