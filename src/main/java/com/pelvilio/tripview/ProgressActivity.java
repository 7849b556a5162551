/*
 * A holding screen shown while an interstitial ad loads. Afterwards it starts the Intent passed in
 * the "intent" extra and finishes. While resumed, it listens for ad status changes and can arm a
 * timeout based on the controller's wait seconds. Either load completion or the timeout launches
 * the target, and each logs its own analytics event. Pausing removes the listener and any pending
 * timeout.
 */
package com.pelvilio.tripview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvilio.tripview.lite.R;

public class ProgressActivity extends Activity implements AdStatusListener {

    private InterstitialAdController adController;
    private Handler handler;

    private void startTargetAndFinish() {
        Intent targetIntent = getIntent().getParcelableExtra("intent");
        startActivity(targetIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress);

        adController = InterstitialAdController.getInstance();
        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.addListener(this);

        if(!adController.isLoading()) {
            // If nothing is loading, the target starts at once.
            startTargetAndFinish();
        }

        // Example: 5 wait seconds give a 5000 ms timeout. A value of zero or less arms no timer,
        // and only a status change can move on.
        long waitMillis = adController.getWaitSeconds() * 1000;
        if(waitMillis > 0) {
            final Context context = this;
            handler.postDelayed(() -> {
                FirebaseAnalytics ga = FirebaseAnalytics.getInstance(context);
                ga.logEvent("ad_wait_timeout", null);
                startTargetAndFinish();
            }, waitMillis);
        }
    }

    @Override
    public void onStatusChanged(AdLoadState status) {
        // The status argument is not used. Only the end of loading, as reported by the controller,
        // moves on.
        if(!adController.isLoading()) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent("ad_wait_complete", null);
            startTargetAndFinish();
        }
    }
}
