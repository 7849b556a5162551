/*
 * Reacts to banner load states: Loaded shows the provider's view, and Unloaded advances the
 * factory before discarding the provider, so startProvider gets the next entry. Other states are
 * ignored.
 */
package com.pelvilio.tripview;

class BannerStatusListener implements AdStatusListener {

  final BannerAdController banner;

  BannerStatusListener(BannerAdController banner)
  {
    this.banner = banner;
  }

  @Override
  public void onStatusChanged(AdLoadState state)
  {
    if (state == AdLoadState.Loaded)
    {
      banner.showProviderView();
    }
    else if (state == AdLoadState.Unloaded)
    {
      TripUtils.log("AdController: Failed to load ad from %s. Trying next provider.",
          banner.provider.getProviderId());
      banner.factory.advance();
      banner.discardProvider();
      banner.startProvider();
    }
  }
}
