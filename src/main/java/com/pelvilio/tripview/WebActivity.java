/*
 * Shows the page named by the intent's "url" extra, with an optional "title", in a WebView with
 * JavaScript and zoom enabled. A web client hides the loading overlay when a page finishes, or on
 * a load error hides the spinner and shows the failure text instead. Tapped links open in an
 * external viewer rather than in this view, and the back key walks the page history first. On
 * resume the activity reports to AppLifecycle and closes itself if trips were reset.
 */
package com.pelvilio.tripview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvilio.tripview.lite.R;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private View overlayView;
    private View spinnerView;
    private TextView statusText;
    /**
     * Set on the first load error and never cleared, so the overlay with the error text stays up
     * for the rest of this activity's life.
     */
    private boolean errorShown;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        webView = findViewById(R.id.web);
        webView.setWebViewClient(new ErrorAwareWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        overlayView = findViewById(R.id.overlay);
        spinnerView = findViewById(R.id.spinner);
        statusText = findViewById(R.id.status);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // Without a url extra nothing loads, so onPageFinished never runs to hide the overlay.
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lifecycle is notified before checking wasTripsReset, so the resume is recorded even
        // when this screen closes straight away.
        AppLifecycle.onActivityResumed(this);
        if (AppLifecycle.wasTripsReset()) {
            finish();
        }
    }

    private class ErrorAwareWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Skipped after an error so the overlay with the failure text stays visible.
            if (!errorShown) {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            spinnerView.setVisibility(View.INVISIBLE);
            statusText.setText("Failed to retrieve service information: " + description);
            errorShown = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Open every link in an external viewer
            Uri uri = Uri.parse(url);
            // Returning true stops the WebView loading the link itself; startActivity throws
            // ActivityNotFoundException when no app can handle the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }

    }
}
