/*
 * Broadcast receiver that refreshes the AlarmMonitor singleton when it gets the app's own alarm
 * action. Boot-completed is recognized and logged but does nothing, and any other action is
 * ignored.
 */
package com.pelvilio.tripview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TripUtils.log("AlarmReceiver: Received intent");

		if (intent.getAction().equals("com.pelvilio.tripview.ACTION_ALARM")) {
			TripUtils.log("AlarmReceiver: HandleTimer");
			handleTimer(context);
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			TripUtils.log("AlarmReceiver: HandleBoot");
			handleBoot(context);
		}
	}

	private void handleBoot(Context context) {
		// Do nothing
	}

	private void handleTimer(Context context) {
		AlarmMonitor.getInstance().refresh();
	}
}
