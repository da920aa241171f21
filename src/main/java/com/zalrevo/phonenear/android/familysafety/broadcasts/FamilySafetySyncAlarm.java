package com.zalrevo.phonenear.android.familysafety.broadcasts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrevo.phonenear.android.familysafety.applock.TimeSync;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostStatusIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import timber.log.Timber;

/**
 * The periodic status alarm: every post-status interval it queues a status post that needs a
 * recent location. It also hears the system clock events: after a reboot the trusted boot time is
 * rebuilt and the alarm, which does not survive a reboot, is scheduled again; a changed date or
 * time zone is recorded for the app lock periods.
 */
public class FamilySafetySyncAlarm extends BroadcastReceiver {

    public static void schedule(Context context) {
        long interval = DateUtils2.minutesToMillis(DevicePreferences.getPostStatusInterval());
        Timber.i("[FamilySafetySyncAlarm] schedule every %d ms", interval);
        // Scheduling again replaces the earlier alarm, so a changed interval applies at once.
        getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, createPendingIntent(context));
    }

    public static void cancel(Context context) {
        Timber.i("[FamilySafetySyncAlarm] cancel");
        getAlarmManager(context).cancel(createPendingIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            TimeSync.syncAfterBoot();
            // Only a logged-in phone had the alarm; logout cancels it.
            if (SessionManager.getInstance().isSessionValid()) {
                schedule(context);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            TimeSync.syncDateTime();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            TimeSync.syncTimeZone();
        } else {
            PostStatusIntentService.enqueueFreshStatus(context);
        }
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, FamilySafetySyncAlarm.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
