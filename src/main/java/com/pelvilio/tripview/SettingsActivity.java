/*
 * Edits app settings through Android's preference screen, with the default SharedPreferences as a
 * staging area. onCreate copies current values from the Settings controller and RemoteConfig into
 * those preferences before loading the preference XML. onPause copies the user's choices back, so
 * changes take effect each time the screen pauses. The update policy is an int in RemoteConfig and
 * a string in the preferences, converted by parseUpdatePolicy and formatUpdatePolicy. The lite
 * plus option exists only when AppInfo.isLite() and "showLitePlus" are both true, and turning it
 * off asks for confirmation first.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

public class SettingsActivity extends PreferenceActivity
{
	
	private Controller controller;

	/**
	 * Maps "Never" to 0 and "WifiOnly" to 1. Any other string, including the "" default from
	 * onPause, falls through to 2, the same as "Always".
	 */
	static int parseUpdatePolicy(String value)
	{
		int policy = 2;
		switch (value)
		{
		case "Never":
			policy = 0;
			break;
		case "WifiOnly":
			policy = 1;
			break;
		case "Always":
			policy = 2;
			break;
		}
		return policy;
	}

	/**
	 * The inverse of parseUpdatePolicy for 0 and 1. Every other int, even an out-of-range one,
	 * formats as "Always", so a round trip always gives 0, 1 or 2.
	 */
	static String formatUpdatePolicy(int policy)
	{
		switch (policy)
		{
		case 0: return "Never";
		case 1: return "WifiOnly";
		default: return "Always";
		}
	}

	private void setupLitePlusPreference()
	{
		final CheckBoxPreference pref = (CheckBoxPreference) getPreferenceManager().findPreference("litePlus");
		// This is the same condition onCreate and onPause test, so the preference is removed
		// exactly when they skip the litePlus key.
		if (!AppInfo.isLite() || !RemoteConfig.getBoolean("showLitePlus"))
		{
			// Remove if option is hidden
			getPreferenceScreen().removePreference(pref);
		}
		else
		{
			pref.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
				// Only a change from checked to unchecked is held back for confirmation.
				if (pref.isChecked() && newValue == Boolean.FALSE)
				{
					// Display confirmation
					new AlertDialog.Builder(this)
							.setTitle("Delete Saved Trips")
							.setMessage("Turning off the Save Trips option will permanently delete all your trips. Are you sure you want to do this?")
							.setNegativeButton("Cancel", new DismissDialogListener())
							.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
									// Confirming unchecks the box directly. setChecked does not
									// call the change listener, so the user is not asked again.
									pref.setChecked(false);
								})
							.create()
							.show();
					// Returning false rejects this change, so the box stays checked unless OK is
					// pressed. Cancel leaves it checked.
					return false;
				}
				// Any other change, such as turning the option on, is accepted at once.
				return true;
			});
		}
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		controller = new Controller(Screen.Settings);
		
		//copy current settings into the preferences
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("realtimeData",
				controller.queryBoolean(ApiCommand.Settings_GetRealTimeMode));
		editor.putBoolean("autoRoute", RemoteConfig.getBoolean("autoRoute"));
		editor.putBoolean("showAccessibility", RemoteConfig.getBoolean("showAccessibility"));
		editor.putString("autoUpdatePolicy", formatUpdatePolicy(RemoteConfig.getInt("autoUpdatePolicy")));
		if (AppInfo.isLite() && RemoteConfig.getBoolean("showLitePlus"))
		{
			editor.putBoolean("litePlus", RemoteConfig.getBoolean("litePlus"));
		}
		// The values are written before addPreferencesFromResource, so the preferences it creates
		// show the current settings.
		editor.commit();
		
		addPreferencesFromResource(R.xml.preferences);
		// Must run after the XML is loaded, since it looks up the litePlus preference that the XML
		// creates.
		setupLitePlusPreference();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		controller.destroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLifecycle.onActivityPaused(this);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		//set controller settings
		boolean realtime = pref.getBoolean("realtimeData", false);
		controller.query(ApiCommand.Settings_SetRealTimeMode, realtime);
		//set remote config
		RemoteConfig.setBoolean("autoRoute", pref.getBoolean("autoRoute", false));
		RemoteConfig.setBoolean("showAccessibility", pref.getBoolean("showAccessibility", false));
		RemoteConfig.setInt("autoUpdatePolicy",
				parseUpdatePolicy(pref.getString("autoUpdatePolicy", "")));

		// Only when the option is shown
		if (AppInfo.isLite() && RemoteConfig.getBoolean("showLitePlus"))
		{
			boolean litePlusEnabled = pref.getBoolean("litePlus", false);
			// The previous value is read from RemoteConfig, so each analytics event marks a change
			// against that stored value.
			boolean oldValue = RemoteConfig.getBoolean("litePlus");
			// Add analytics events for state transitions
			if (!oldValue && litePlusEnabled)
			{
				FirebaseAnalytics.getInstance(this).logEvent("lite_plus_enabled", null);
			}
			else if (oldValue && !litePlusEnabled)
			{
				FirebaseAnalytics.getInstance(this).logEvent("lite_plus_disabled", null);
			}
			FirebaseAnalytics.getInstance(this).setUserProperty("lite_plus", Boolean.toString(litePlusEnabled));
			controller.query(ApiCommand.Settings_SetLitePlusMode, litePlusEnabled);
			// The interstitial ad controller is set up when lite plus is on and cleared when it is
			// off.
			if (litePlusEnabled)
			{
				InterstitialAdController.initialize(this);
			}
			else
			{
				InterstitialAdController.clearInstance();
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AppLifecycle.onActivityResumed(this);
		if (AppLifecycle.wasTripsReset())
		{
			finish();
			return;
		}
	}

}
