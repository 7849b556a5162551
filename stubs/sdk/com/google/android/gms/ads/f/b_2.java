// Stand-in for Google Mobile Ads' RewardItem (short name f.b_2), the reward a rewarded video grants.
package com.google.android.gms.ads.f;

/**
 * Holds no type or amount, unlike the real reward item.
 */
public class b_2 {
}
