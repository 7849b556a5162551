/*
 * Keeps the Android alarm state in step with the alarm record held by a Controller bound to
 * Screen.Alarm. The constructor makes this object the controller's result listener and runs
 * checkAlarm once, and every later onResult callback or refresh call runs it again. checkAlarm
 * either posts the alert and deletes a due alarm, or starts or stops AlarmLocationService, re-arms
 * the AlarmManager broadcast to AlarmReceiver and enables or disables that receiver.
 * lastAlarmTime, receiverState and locationServiceRunning carry state between runs, so each system
 * call is made only when its value changes.
 */
package com.pelvilio.tripview;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelvilio.tripview.lite.R;
import com.pelvilio.tv.ApiCommand;
import com.pelvilio.tv.Controller;
import com.pelvilio.tv.AlarmMonitorInfo;
import com.pelvilio.tv.AlarmLocation;
import com.pelvilio.tv.ResultCallback;
import com.pelvilio.tv.Screen;

import java.util.Date;
import java.util.Map;

public class AlarmMonitor implements ResultCallback {
    /**
     * Set by the constructor, so getInstance returns the most recently built monitor, or null
     * before any is built.
     */
    private static AlarmMonitor instance;

    private Context context;
    private Controller controller;
    /**
     * Starts at 0, which matches neither COMPONENT_ENABLED_STATE_ENABLED nor DISABLED, so the
     * first check that reaches the receiver step always writes the component setting.
     */
    private int receiverState;
    /**
     * Alarm time in seconds last handed to AlarmManager; 0 means none is armed, so there is
     * nothing to cancel.
     */
    private long lastAlarmTime;
    private NotificationManager notificationManager;
    /**
     * Records only what this monitor last requested; the service is never queried.
     */
    private boolean locationServiceRunning;

    public AlarmMonitor( Context context ) {
        AlarmMonitor.instance = this;
        this.context = context;
        controller = new Controller(Screen.Alarm);
        controller.setListener(this);
        controller.start();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before checkAlarm, which may post on alarm_channel straight
        // away.
        createNotificationChannel();
        checkAlarm();
    }

    public static AlarmMonitor getInstance() {
        return instance;
    }

    private Uri getSoundUri() {
        return Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.bellalert);
    }

    private long[] getVibrationPattern() {
        // Android reads the pattern as alternating off and on times starting with a delay, so this
        // gives 41 cycles of 400 ms pause and 300 ms buzz, about 28.7 s in all.
        long[] pattern = new long[82];
        for( int i=0; i<41; ++i ) {
            pattern[i*2] = 400;
            pattern[i*2+1] = 300;
        }
        return pattern;
    }

    private void createNotificationChannel() {
        // Below Android O there are no channels, and showNotification sets sound, vibration and
        // priority on each notification instead. Once a channel exists, the system keeps its sound
        // and vibration, so edits here do not reach installs that already created alarm_channel.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            NotificationChannel channel = new NotificationChannel(
                    "alarm_channel", "Alarm Notifications", NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
            channel.setDescription("This notification is created to alert you when a service is approaching your stop.");
            channel.setSound(getSoundUri(), audioAttributes);
            channel.setVibrationPattern(getVibrationPattern());
            channel.enableVibration(true);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void checkAlarm() {
        AlarmMonitorInfo alarmInfo = controller.queryStruct(ApiCommand.Alarm_GetMonitorInfo, AlarmMonitorInfo.class);
        // Seconds, to match alarmInfo.time. Example: time 1000 and now 1200 fires the alert, while
        // time 0 always takes the else branch.
        long now = System.currentTimeMillis() / 1000;
        // time is in seconds, and 0 means no alarm. A due alarm fires once and is then
        // deleted. Multiplying by 1000L keeps the milliseconds in long.
        if( alarmInfo.time > 0 && alarmInfo.time <= now ) {
            // If the alarm is in the past, trip the alert!
            TripUtils.log("AlarmMonitor: Showing alert");
            showNotification(alarmInfo.title, alarmInfo.text);
            controller.query(ApiCommand.Alarm_Delete);
        } else {
            if( alarmInfo.needsLocation ) {
                if( !locationServiceRunning ) {
                    TripUtils.log("AlarmMonitor: Starting location service");
                    Intent serviceIntent = new Intent(this.context, AlarmLocationService.class);
                    // From Android O a background start has to use startForegroundService.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                        this.context.startForegroundService(serviceIntent);
                    } else {
                        this.context.startService(serviceIntent);
                    }
                    locationServiceRunning = true;
                }
            } else {
                if( locationServiceRunning ) {
                    TripUtils.log("AlarmMonitor: Stopping location service");
                    Intent serviceIntent = new Intent(this.context, AlarmLocationService.class);
                    this.context.stopService(serviceIntent);
                    locationServiceRunning = false;
                }
            }
            // The system alarm is touched only when the time changes. Example: lastAlarmTime 500
            // and time 0 cancels the old alarm, sets nothing and stores 0.
            if( lastAlarmTime != alarmInfo.time ) {
                // Manage the system alarm
                AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction("com.pelvilio.tripview.ACTION_ALARM");
                // Request code 0 and the same action and component give a PendingIntent equal to
                // the one set earlier, so cancel finds the existing alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context, 0 /* request code */, intent, 0 /* flags */);

                if( lastAlarmTime != 0 ) {
                    TripUtils.log("AlarmMonitor: Cancelling system alarm");
                    alarmManager.cancel(pendingIntent);
                }
                if( alarmInfo.time != 0 ) {
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                        TripUtils.log("AlarmMonitor: Setting system alarm to exactly %s", new Date(alarmInfo.time * 1000L));
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmInfo.time * 1000L, pendingIntent);
                    } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                        TripUtils.log("AlarmMonitor: Setting system alarm to exactly %s", new Date(alarmInfo.time * 1000L));
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmInfo.time * 1000L, pendingIntent);
                    } else {
                        TripUtils.log("AlarmMonitor: Setting system alarm to %s", new Date(alarmInfo.time * 1000L));
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmInfo.time * 1000L, pendingIntent);
                    }
                }
                lastAlarmTime = alarmInfo.time;
            }

            // The receiver stays enabled while an alarm is pending or location is needed. Example:
            // time 0 with needsLocation false disables it.
            int receiverState = (alarmInfo.time > 0 || alarmInfo.needsLocation) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if( receiverState != this.receiverState ) {
                TripUtils.log("AlarmMonitor: Setting receiver %s", receiverState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "on" : "off");
                ComponentName componentName = new ComponentName(context, AlarmReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(componentName,
                        receiverState, PackageManager.DONT_KILL_APP);
                this.receiverState = receiverState;
            }
        }
    }

    public void refresh() {
        checkAlarm();
    }

    @Override
    public void onResult( int result, Map data ) {
        checkAlarm();
    }

    /**
     * AlarmLocation carries the latitude and the longitude, narrowed to float.
     */
    public void setLocation( double lat, double lon ) {
        AlarmLocation loc = new AlarmLocation();
        loc.latitude = (float) lat;
        loc.longitude = (float) lon;
        // Sends the position to the controller as an Alarm_SetLocation query.
        controller.query(ApiCommand.Alarm_SetLocation, loc);
    }

    public void showNotification( String title, String message ) {
        Intent intent = new Intent();

        // Built from an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "alarm_channel");
        notificationBuilder.b(R.drawable.notification);
        notificationBuilder.d(message);
        notificationBuilder.c(title);
        notificationBuilder.b(message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.a(message);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.a(System.currentTimeMillis());
        notificationBuilder.a(true);
        notificationBuilder.a(pendingIntent);
        // These per-notification settings apply only where the channel from
        // createNotificationChannel does not exist.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            notificationBuilder.setVibrate(getVibrationPattern());
            notificationBuilder.setSound(getSoundUri(), AudioManager.STREAM_NOTIFICATION);
            // High priority
            notificationBuilder.a(Notification.PRIORITY_HIGH);
        }

        Notification notification = notificationBuilder.a();

        // Show notification on status bar
        notificationManager.notify(2, notification);
    }
}
