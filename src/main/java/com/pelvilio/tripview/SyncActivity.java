/*
 * Lets the user link, sync and unlink Dropbox through the controller, and shows a SyncStatus that
 * is queried fresh on each refresh. The Dropbox button starts OAuth when not linked and a sync
 * otherwise. onResume picks up the returned token, saves it in RemoteConfig and sends it to the
 * controller. Controller results and button clicks both refresh the status views.
 */
package com.pelvilio.tripview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.SyncStatus;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;

import java.util.Map;

public class SyncActivity extends BaseActivity implements View.OnClickListener, ResultCallback
{
	/**
	 * Links with a stored token through a short-lived Sync controller that is destroyed straight
	 * away; nothing happens when no token is stored.
	 */
	static void linkSavedToken()
	{
		String token = RemoteConfig.getString("dropboxToken");
		if (token != null)
		{
			Controller controller = new Controller(Screen.Sync);
			controller.query(ApiCommand.Sync_Link, token);
			controller.destroy();
		}
	}

	private void updateStatusViews()
	{
		SyncStatus status = getSyncStatus();

		TextView statusView = findViewById(R.id.status);
		statusView.setText(status.text);

		TextView dropboxText = findViewById(R.id.text);
		// linked false shows the link prompt and hides the disable button; syncing picks the
		// syncing label.
		if (status.linked == false)
			dropboxText.setText("Link Dropbox");
		else if (status.syncing)
			dropboxText.setText("Syncing with Dropbox");
		else
			dropboxText.setText("Sync Now");

		// The disable button is shown only while linked.
		findViewById(R.id.disable).setVisibility(status.linked ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResult(int updateType, Map params)
	{
		updateStatusViews();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.disable)
		{
			// Deleting the stored token as well keeps linkSavedToken from linking again.
			getController().query(ApiCommand.Sync_Unlink);
			RemoteConfig.delete("dropboxToken");
		}
		else if (v.getId() == R.id.dropbox)
		{
			SyncStatus status = getSyncStatus();
			if (status.linked == false)
				Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
			else
				getController().query(ApiCommand.Sync_Sync);
		}
		// Refreshes after either button, including clicks on other views.
		updateStatusViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_view);

		Controller controller = new Controller(Screen.Sync);
		controller.setListener(this);
		setController(controller);

		findViewById(R.id.dropbox).setOnClickListener(this);
		findViewById(R.id.disable).setOnClickListener(this);

		updateStatusViews();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(SyncActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(SyncActivity.this);

		if (AppLifecycle.wasTripsReset())
		{
			finish();
			return;
		}

		// Store and link the token returned by the Dropbox authentication,
		// then clear the result so it is handled only once.
		String token = Auth.getOAuth2Token();
		if (token != null)
		{
			RemoteConfig.setString("dropboxToken", token);
			getController().query(ApiCommand.Sync_Link, token);
			AuthActivity.result = null;
		}

		updateStatusViews();
	}

	/**
	 * Queried from the controller on every call; nothing is cached.
	 */
	SyncStatus getSyncStatus()
	{
		return getController().queryStruct(ApiCommand.Sync_GetStatus, SyncStatus.class);
	}
}
