package com.pelvilio.tripview;

import com.google.android.gms.ads.f.b_2;
import com.google.android.gms.ads.f.d_2;

/**
 * Q() marks the provider Loaded, and b(int) marks it Unloaded without using its argument. a(b_2)
 * hands the reward to the RewardManager. All other callbacks do nothing.
 */
class AdmobRewardedListener implements d_2
{
    final AdProviderAdmobRewarded provider;

    AdmobRewardedListener(AdProviderAdmobRewarded provider) {
        this.provider = provider;
    }

    @Override
    public void F() {
    }

    @Override
    public void M() {
    }

    @Override
    public void Q() {
        provider.setState(AdLoadState.Loaded);
    }

    @Override
    public void a(b_2 item) {
        RewardManager.instance().onRewarded();
    }

    @Override
    public void b(int errorCode) {
        provider.setState(AdLoadState.Unloaded);
    }

    @Override
    public void j() {
    }

    @Override
    public void k() {
    }

    @Override
    public void z() {
    }
}
