package com.pelvilio.tripview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;
import com.pelvilio.tv.AboutInfo;

@SuppressLint("SetJavaScriptEnabled")
public class AboutActivity extends BaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);

		Controller c = new Controller(Screen.About);
		setController(c);

		webView = findViewById(R.id.web);
		webView.setWebViewClient(new AboutWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/about.html");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; only when there is none does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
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
		AppLifecycle.onActivityResumed(this);

		if (AppLifecycle.wasTripsReset())
			finish();
	}

	private class AboutWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// This runs after every page finish, so setup() is injected again on each navigation.
			// versionCode is inserted unquoted, so it must already be a valid JavaScript value.
			AboutInfo info = getController().queryStruct(ApiCommand.About_GetInfo, AboutInfo.class);
			String script = String.format("javascript:setup('%s',%s,'%s','%s','lite','%s')", info.versionName, info.versionCode, info.timetables, info.syncStatus, info.testGroup);
			webView.loadUrl(script);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("about://support")) {
				String supportUrl = getController().queryString(ApiCommand.About_GetSupportURL);
				Intent intent = new Intent(AboutActivity.this, SupportActivity.class);
				intent.putExtra("url", supportUrl);
				startActivity(intent);
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			// Returning true keeps every URL out of this WebView, so leaving the about page only
			// happens through the intents above.
			return true;
		}
	}
}
