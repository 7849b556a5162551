/*
 * Bound service that passes location fixes to AlarmMonitor for distance-based alarms. On creation
 * it asks every currently enabled provider for updates. On Android O and later it also creates a
 * low-importance channel and runs in the foreground with a notification. Each fix's latitude and
 * longitude go to the AlarmMonitor singleton, and provider and status changes are only logged.
 * Updates are removed in onDestroy.
 */
package com.pelvilio.tripview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelvilio.tripview.lite.R;

public class AlarmLocationService extends Service implements LocationListener {
	public class LocationBinder extends Binder {
	}

	private LocationManager locationManager;
	/**
	 * The binder has no members, so a bound client gets nothing to call; binding only starts and
	 * holds the service.
	 */
	private LocationBinder binder = new LocationBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TripUtils.log("Starting location service");
		locationManager = (LocationManager)getSystemService(
			Context.LOCATION_SERVICE);

		// getProviders(true) lists only enabled providers, so a provider enabled later is not used
		// until the service is created again.
		for (String provider : locationManager.getProviders(true)) {
			TripUtils.log("Requesting provider %s", provider);

			try {
				// 10 seconds, 10 meters
				locationManager.requestLocationUpdates(
					provider,
					10 * 1000,
					10,
					this);
			} catch (SecurityException e) {
				// A denied request is logged and that provider skipped, so the service still
				// starts even if it receives no updates.
				TripUtils.log("Failed to request location updates");
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id must match the builder below. IMPORTANCE_LOW shows the notification
			// silently.
			NotificationChannel notificationChannel = new NotificationChannel("gps_location_service_channel", "GPS Location Service", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationChannel.setDescription("This notification is created to show you when TripView is monitoring your GPS location for a distance-based alarm.");
			notificationChannel.setShowBadge(false);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "gps_location_service_channel");
			builder.b(R.drawable.notification);
			builder.c("Distance-based alarm active");
			builder.b("Monitoring GPS location");
			builder.a("service");
			builder.c(true);

			// 4 is the notification id; startForeground needs a non-zero id.
			startForeground(4, builder.a());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One removeUpdates call drops this listener from every provider registered in onCreate.
		locationManager.removeUpdates(this);
		TripUtils.log("Stopping location service");
	}

	@Override
	public void onLocationChanged(Location location) {
		TripUtils.log("Location changed: %f,%f", location.getLatitude(), location.getLongitude());
		AlarmMonitor.getInstance().setLocation(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
		TripUtils.log("Location provider disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		TripUtils.log("Location provider enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		TripUtils.log("Location Status changed: %d", status);
	}
}
