/*
 * Handles interstitial load states: Unloaded advances the factory and requests the next provider,
 * and Loaded logs the time since the request once, then clears requestStartTime. Every status is
 * then passed to each listener registered on the controller.
 */
package com.pelvilio.tripview;

class InterstitialStatusListener implements AdStatusListener {

  final InterstitialAdController controller;

  InterstitialStatusListener(InterstitialAdController controller)
  {
    this.controller = controller;
  }

  @Override
  public void onStatusChanged(AdLoadState status)
  {
    if (status == AdLoadState.Unloaded)
    {
      // The provider id is read before discardProvider clears provider.
      TripUtils.log("AdControllerInterstitial: Failed to load ad from %s. Trying next provider.",
          controller.provider.getProviderId());
      controller.factory.advance();
      controller.discardProvider();
      controller.requestProvider();
    }
    if (status == AdLoadState.Loaded && controller.requestStartTime > 0)
    {
      final long elapsed = System.currentTimeMillis() - controller.requestStartTime;
      TripUtils.log("AdControllerInterstitial: Loaded ad from %s in %d msec",
              controller.provider.getProviderId(), elapsed);
      controller.requestStartTime = 0;
    }
    for (AdStatusListener listener : controller.listeners)
    {
      listener.onStatusChanged(status);
    }
  }
}
