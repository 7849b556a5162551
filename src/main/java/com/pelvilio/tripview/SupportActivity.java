/*
 * Shows the web page named by the url extra in a WebView with JavaScript on, and keeps a spinner
 * up until the page finishes loading. The web client routes every link: support links retry the
 * load or open settings, mailto links build an email in a chooser, links to another host open
 * externally, and same-host links open a new instance of this screen. A failed load is recorded in
 * loadFailed and swapped for a bundled error page once loading ends. Back walks the web history
 * first, and resume closes the screen when trips were reset or the lite plus flag changed.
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

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

@SuppressLint("SetJavaScriptEnabled")
public class SupportActivity extends BaseActivity
{
	private WebView webView;
	private Uri pageUri;
	private View loadingView;
	/**
	 * Set by onReceivedError and read in onPageFinished; it is cleared as the error page starts
	 * loading, so that page is then shown normally.
	 */
	private boolean loadFailed;
	/**
	 * Remote flag captured at creation and compared on each resume.
	 */
	private boolean litePlusEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_view);

		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);
		setController(new Controller(Screen.About));

		pageUri = Uri.parse(getIntent().getStringExtra("url"));
		loadingView = findViewById(R.id.spinner);
		loadingView.setVisibility(View.VISIBLE);
		webView = findViewById(R.id.web);
		webView.setWebViewClient(new SupportWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The WebView stays hidden until onPageFinished reveals it.
		webView.setVisibility(View.GONE);
		webView.loadUrl(pageUri.toString());

		litePlusEnabled = RemoteConfig.getBoolean("litePlus");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(SupportActivity.this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(SupportActivity.this);

		if (AppLifecycle.wasTripsReset())
		{
			finish();
			return;
		}

		// Close if the Lite Plus status has changed.
		if (RemoteConfig.getBoolean("litePlus") != litePlusEnabled)
			finish();
	}

	/**
	 * Other pages open in a new SupportActivity rather than in this WebView.
	 */
	private void openSupportPage(Uri uri)
	{
		// If we're already on the provided page, don't load it again
		if (pageUri.equals(uri) == false)
		{
			Intent intent = new Intent(this, SupportActivity.class);
			intent.putExtra("url", uri.toString());
			startActivity(intent);
		}
	}


	private void sendMail(Uri uri)
	{
		// Replace mailto protocol with http so we can use the Uri class
		// to parse the subject and to fields.
		String fakeUrl = uri.toString().replace("mailto:", "http://localhost/");
		uri = Uri.parse(fakeUrl);

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		// Add the email address, removing the '/' from the path
		String emailAddress = uri.getPath();
		if (emailAddress.startsWith("/"))
			emailAddress = emailAddress.substring(1);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});

		// Add the subject
		String subject = getString(R.string.app_label) + " for Android";
		String testGroup = RemoteConfig.getString("testGroup");
		// A non-empty test group is added to the subject in brackets.
		if (testGroup != null && testGroup.length() > 0)
			subject += " [" + testGroup + "]";

		String suffix = uri.getQueryParameter("subject");
		if (suffix != null)
			subject += " - " + suffix;
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String settings = uri.getQueryParameter("settings");
		// The settings file is attached only when the parameter is exactly "true".
		if (settings != null && settings.equals("true"))
		{
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.pelvilio.tripview.lite/TripSettings.txt"));
		}

		Intent chooserIntent = Intent.createChooser(emailIntent, "Send mail");
		startActivity(chooserIntent);
	}

	/**
	 * The host picks the action, and any other host is ignored; retry reloads the original page
	 * behind the spinner.
	 */
	private void handleSupportUri(Uri uri)
	{
		if (uri.getHost().equals("retry"))
		{
			webView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			webView.loadUrl(pageUri.toString());
		}
		else if (uri.getHost().equals("settings"))
			startActivity(new Intent(this, SettingsActivity.class));
	}

	private class SupportWebClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			TripUtils.log("Finished loading %s", url);
			// Loading the error page calls onPageFinished again with the flag cleared, which then
			// reveals it.
			if (loadFailed)
			{
				webView.loadUrl("file:///android_asset/error.html");
				loadFailed = false;
			}
			else
			{
				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// Call appInit if the loaded page defines it.
				webView.loadUrl("javascript:if(typeof appInit != 'undefined') appInit();");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl)
		{
			loadFailed = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Uri uri = Uri.parse(url);
			if (uri != null)
			{
				if (uri.getScheme().equals("support"))
					handleSupportUri(uri);
				else if (uri.getScheme().equals("mailto"))
					sendMail(uri);
				else
				{
					final String host = uri.getHost();
					// A link to another host goes to an external viewer, while a link with no host
					// or the same host goes through openSupportPage.
					if (host != null && host.equals(pageUri.getHost()) == false)
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					else
						openSupportPage(uri);
				}
			}
			// Returning true stops the WebView from loading any link itself, so each navigation
			// goes through the branches above.
			return true;
		}
	};
}
