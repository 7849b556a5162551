/*
 * Shows the state of an app update download and lets the user start it. A Controller bound to
 * Screen.AutoUpdate is created with the view, and this view is its result listener. Each result it
 * delivers triggers refreshStatus, which reads the current status structure and sets the text,
 * icon, button and progress timer to match. The download button sends a download command through
 * the same controller. The owner drives the controller's lifecycle through startUpdates,
 * stopUpdates and destroyController.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.StateTimes;

import java.util.Map;

public class AutoUpdateView extends FrameLayout implements ResultCallback {
    private Controller controller;

    private TextView statusText;
    private View statusIcon;

    private TrackerTimerView progressTimer;
    private Button downloadButton;

    public AutoUpdateView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * The layout is inflated into this frame before the findViewById lookups, which would
     * otherwise find nothing. The listener is set before any query is made. The closing
     * refreshStatus fills the views at once instead of waiting for the first result.
     */
    private void initLayout() {
        FrameLayout.inflate(getContext(), R.layout.auto_update, this);

        controller = new Controller(Screen.AutoUpdate);
        controller.setListener(this);

        statusText = (TextView)findViewById(R.id.text);
        statusIcon = findViewById(R.id.icon);

        progressTimer = (TrackerTimerView)findViewById(R.id.timer);

        downloadButton = (Button)findViewById(R.id.download);
        downloadButton.setOnClickListener(view -> {
            controller.query(ApiCommand.AutoUpdate_Download);
        });

        refreshStatus();
    }

    void stopUpdates() {
        controller.stop();
    }

    void startUpdates() {
        controller.start();
    }

    /**
     * Reads the status synchronously on every call. Sizes under 1,000,000 bytes are shown in whole
     * KB, truncated, and larger ones in MB to two decimals, both using factors of 1000. For
     * example, a size of 2,500,000 with 1,250,000 downloaded gives progress 0.5 and the text
     * "Downloading 1.25 of 2.50 MB".
     */
    public void refreshStatus() {
        StateTimes st = controller.queryStruct(ApiCommand.AutoUpdate_GetStatus, StateTimes.class);

        switch (st.state) {
        case Downloading:
            statusIcon.setVisibility(View.INVISIBLE);
            downloadButton.setVisibility(View.GONE);
            progressTimer.setVisibility(View.VISIBLE);
            // The float cast makes this a fraction rather than an integer division. For example,
            // 400000 of 800000 gives 0.5, and the KB branch below shows "Downloading 400 of 800
            // KB".
            progressTimer.setProgress((float)st.downloaded / st.size);
            if (st.size < 1000000L)
                statusText.setText(String.format("Downloading %d of %d KB", (int)(st.downloaded / 1000L), (int)(st.size / 1000L)));
            else
                statusText.setText(String.format("Downloading %.2f of %.2f MB", st.downloaded / 1000000.0, st.size / 1000000.0));
            break;

        case Failed:
            statusText.setText("Download failed.");
            statusIcon.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            progressTimer.setVisibility(View.INVISIBLE);
            break;

        case Available:
            if (st.size < 1000000L)
                statusText.setText(String.format("Size: %d KB", (int)(st.size / 1000L)));
            else
                statusText.setText(String.format("Size: %.2f MB", st.size / 1000000.0f));

            statusIcon.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            progressTimer.setVisibility(View.INVISIBLE);
            break;

        case Success:
            statusText.setText("Update Successful");
            statusIcon.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            progressTimer.setVisibility(View.INVISIBLE);
            break;

        // Any other state leaves the views as the previous call set them.
        default:
            break;
        }
    }

    void destroyController() {
        controller.destroy();
    }
 
    @Override
    public void onResult(int command, Map result) {
        refreshStatus();
    }
}
