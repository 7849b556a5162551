/*
 * Initializes MobileAds on the first call only, tracked by the static initialized flag, and
 * returns a fresh d_2.a_2-built object for each request.
 */
package com.pelvilio.tripview;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.d_2;

public class AdsSetup {

  public static void initialize(Context context)
  {
    if (!initialized)
    {
      MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
      initialized = true;
    }
  }
  public static d_2 createAdRequest()
  {
    return new d_2.a_2()
              .a();
  }
  private static boolean initialized;

}
