/*
 * Places a banner from providers created by an AdFactory into the activity's root view group at a
 * fixed child index. startProvider asks the factory for a provider, attaches its view and starts
 * loading. BannerStatusListener shows the view on Loaded and, on Unloaded, advances the factory
 * and starts another provider. provider and bannerView are shared with that listener, and onPause
 * and onResume detach and reattach it, restarting a failed provider on resume.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelvilio.tripview.lite.R;

// Shows a banner ad from the providers chosen by an AdFactory, moving on
// to the next provider when one fails to load.
public class BannerAdController {

  public BannerAdController(Activity activity, int containerIndex, String adConfig)
  {
    this.activity = activity;
    containerView = (ViewGroup) activity.findViewById(R.id.root);
    this.containerIndex = containerIndex;
    if (adConfig == null)
    {
      adConfig = "AB:1";
    }
    factory = new AdFactory("Banner", adConfig);
  }

  final void showProviderView()
  {
    final View adView = provider.getView();
    if (adView == null)
    {
      removeBannerView();
      return;
    }
    else if (bannerView != adView)
    {
      removeBannerView();
      containerView.addView(adView, containerIndex);
      bannerView = adView;
    }
    // The view stays attached but hidden until the provider reports Loaded.
    final int newVisibility = provider.getState() == AdLoadState.Loaded ?
        View.VISIBLE : View.GONE;
    bannerView.setVisibility(newVisibility);
  }

  final void startProvider()
  {
    // A null result leaves provider null, and the next onResume then tries again.
    provider = factory.createProvider(activity);
    if (provider != null)
    {
      showProviderView();
      provider.setListener(listener);
      provider.load();
    }
  }

  final void discardProvider()
  {
    removeBannerView();
    // Expects a non-null provider, so it is only called after a successful startProvider.
    provider.setListener(null);
    provider = null;
  }

  private void removeBannerView()
  {
    if (bannerView != null)
    {
      containerView.removeView(bannerView);
      bannerView = null;
    }
  }

  public void onPause()
  {
    TripUtils.log("AdController: Paused");
    if (provider != null)
    {
      // Status changes while paused are not delivered here, so onResume checks getState to catch
      // up.
      provider.setListener(null);
    }
  }

  public void onResume()
  {
    TripUtils.log("AdController: Resumed");
    factory.resetRetries();
    if (provider != null)
    {
      provider.setListener(listener);
      switch (provider.getState())
      {
        case Loaded:
          showProviderView();
          break;
        case Loading:
          break;
        case Unloaded:
          TripUtils.log("AdController: Recreating failed provider");
          discardProvider();
          startProvider();
          break;
      }
    }
    else
    {
      startProvider();
    }
  }

  private int containerIndex;
  private ViewGroup containerView;
  private Activity activity;
  AdFactory factory;
  AdProvider provider;
  private View bannerView;

  private AdStatusListener listener = new BannerStatusListener(this);

}
