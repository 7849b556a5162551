/*
 * Displays a departure board of up to three services, filled from the controller that TripActivity
 * supplies. On resume it draws the board once and starts a 50 ms polling loop on a Handler. The
 * loop redraws the board only when the wall-clock second changes, but it scrolls the stop list on
 * every tick. Pause removes all pending callbacks, which ends the loop, and each controller result
 * also redraws the board. In the lite build, a banner ad controller is created and follows the
 * same pause and resume calls.
 */
package com.pelvilio.tripview;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.ServiceGroup;
import com.pelvilio.tv.IndicatorService;

import java.util.Arrays;
import java.util.Map;

public class IndicatorActivity extends TripActivity {
    private Handler handler;
    private IndicatorView indicatorView;
    private BannerAdController bannerController;
    private long lastSecond;

    /**
     * Reposts itself every 50 ms until onPause clears the handler. This gives about twenty
     * stop-list scroll steps per second, while the loop itself calls updateIndicator at most once
     * per second. Because lastSecond starts at 0, the first tick always updates.
     */
    private void scheduleRefresh() {
        handler.postDelayed(() -> {
            long secs = System.currentTimeMillis() / 1000L;
            if (lastSecond != secs) {
                updateIndicator();
            }
            lastSecond = secs;
            indicatorView.scrollStopList();
            scheduleRefresh();
        }, 50);
    }

    @Override
    public void onResult(int command, Map result) {
        super.onResult(command, result);
        updateIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setting any content when the base class provides no controller.
        if (getController() == null)
            return;

        setContentView(R.layout.indicator_view);

        indicatorView = findViewById(R.id.indicator);

        handler = new Handler();

        addUpdateBanner();

        if (AppInfo.isLite()) {
            bannerController = new BannerAdController(this, -1,
                RemoteConfig.getString("adDefault"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.indicator, menu);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
        handler.removeCallbacksAndMessages(null);

        if (bannerController != null)
            bannerController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLifecycle.onActivityResumed(this);

        // Finishes instead of redrawing when AppLifecycle reports that the trips were reset.
        // Returning here also skips the refresh loop and the banner resume.
        if (AppLifecycle.wasTripsReset()) {
            finish();
            return;
        }

        updateIndicator();
        scheduleRefresh();

        if (bannerController != null)
            bannerController.onResume();
    }

    /**
     * Fills three fixed rows. Row i takes services[i] when it exists and is cleared otherwise, and
     * every empty string field is passed as null. For example, two services where the first has an
     * empty platform give row 0 a null platform, a full row 1, and a fully cleared row 2.
     */
    public void updateIndicator() {
        ServiceGroup info = getController().queryStruct(ApiCommand.Trip_GetIndicatorInfo, ServiceGroup.class, 0);

        indicatorView.setTime(info.time);

        for (int i = 0; i < 3; i++) {
            if (info.services.size() > i) {
                IndicatorService service = info.services.get(i);

                indicatorView.setDestination(i, (service.destination.length() > 0) ? service.destination : null);
                indicatorView.setPlatform(i, (service.platformNumber.length() > 0) ? service.platformNumber : null);
                indicatorView.setDue(i,
                    (service.dueValue.length() > 0) ? service.dueValue : null,
                    (service.dueUnits.length() > 0) ? service.dueUnits : null);
            } else {
                indicatorView.setDestination(i, null);
                indicatorView.setPlatform(i, null);
                indicatorView.setDue(i, null, null);
            }
        }

        // Only the first service's stopList is shown, split on commas. "A,B," gives [A, B],
        // because split drops trailing empty strings.
        if (info.services.size() > 0 && info.services.get(0).stopList.length() > 0)
            indicatorView.setStopList(Arrays.asList(info.services.get(0).stopList.split(",")));
        else
            indicatorView.setStopList(null);
    }
}
