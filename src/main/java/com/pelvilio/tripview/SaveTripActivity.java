/*
 * Shows a screen that offers to keep a trip saved by watching a reward video, or to open the store
 * page for the full app. onCreate builds the views and a Controller for the trip whose id came in
 * the launching intent. updateViews asks that controller for the current expiry text and whether
 * an extension is allowed, combined with whether the shared RewardManager has a video ready. The
 * activity listens to RewardManager only between onResume and onPause. On resume it handles any
 * pending video result, extending the trip when rewarded, and then closes.
 */
package com.pelvilio.tripview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import java.util.HashMap;

public class SaveTripActivity extends BaseActivity implements RewardManager.RewardListener {

    private TextView headerView;
    private Button videoButton;

    private void showVideo() {
        RewardManager.instance().showRewardVideo(this);
    }

    private void updateViews() {
        RewardManager man = RewardManager.instance();
        String expiryDesc = getController().queryString(ApiCommand.Reward_GetExpiryDesc);
        // Extension is offered only when the controller allows it and a video is loaded; otherwise
        // the video button is hidden.
        boolean canExtend = getController().queryBoolean(ApiCommand.Reward_CanExtend) && man.isVideoAvailable();
        // An empty expiry description means the trip is not saved yet, so with no way to extend
        // there is nothing to show and both views are hidden.
        if (expiryDesc.isEmpty()) {
            if (canExtend) {
                String text = "To save this trip for 24 hours, watch the video below.\n\n"
                + "Please note that this is an experimental feature, and may not always be available.";
                headerView.setText(text);
                headerView.setVisibility(View.VISIBLE);
                videoButton.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                videoButton.setVisibility(View.GONE);
            }
        } else {
            String text = "This trip is saved until ";
            text += expiryDesc;
            text += ". ";
            if (canExtend) {
                text += "To extend it for another 24 hours, please watch the video below.";
                videoButton.setVisibility(View.VISIBLE);
            } else {
                videoButton.setVisibility(View.GONE);
            }
            headerView.setText(text);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRewardChanged() {
        // Invoked by RewardManager while this activity is registered, so the views follow changes
        // in video availability.
        updateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_trip_view);

        headerView = (TextView) findViewById(R.id.header);

        videoButton = (Button) findViewById(R.id.video);
        videoButton.setOnClickListener((view) -> showVideo());
        Button buyButton = (Button) findViewById(R.id.full);
        buyButton.setOnClickListener((view) -> {
            Intent getFullIntent = new Intent(Intent.ACTION_VIEW);
            getFullIntent.setData(Uri.parse("http://market.android.com/details?id=com.pelvilio.tripview"));
            startActivity(getFullIntent);
        });

        // The trip id is handed to the Controller under "tripId" so that its reward queries apply
        // to this trip.
        String tripItemId = getIntent().getStringExtra("trip_item_id");
        HashMap<String, Object> props = new HashMap<>();
        props.put("tripId", tripItemId);
        setController(new Controller(Screen.Trip, props));
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
        // Unregistering while paused stops callbacks from updating a hidden screen; onResume adds
        // the listener again.
        RewardManager.instance().removeListener(this);
    }

    @Override
	public void onResume() {
		super.onResume();
        AppLifecycle.onActivityResumed(this);
        // If trips were reset while this screen was away, it no longer refers to a valid trip, so
        // it closes instead of refreshing.
        if (AppLifecycle.wasTripsReset()) {
            finish();
            return;
        }

        RewardManager man = RewardManager.instance();
        // A result from the video started in showVideo is handled once: the trip is extended only
        // if rewarded, consume clears the result so it cannot be applied again, and the screen
        // closes.
        if (man.hasResult()) {
            if (man.wasRewarded()) {
                FirebaseAnalytics.getInstance(this).a("reward_received", null);
                getController().query(ApiCommand.Reward_Extend);
            }
            man.consume();
            finish();
            return;
        }

        updateViews();
        RewardManager.instance().addListener(this);
	}

}
