package com.zalrevo.phonenear.android.familysafety.broadcasts.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventLimboManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventSendManager;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

/**
 * Fires the limbo time after an event was put in limbo. An event still waiting then was not undone
 * by a later transition, so it is sent.
 */
public class SafeZoneEventLimboAlarm extends BroadcastReceiver {

    private static final String EXTRA_SAFE_ZONE_ID = "EXTRA_SAFE_ZONE_ID";

    public static void schedule(SafeZoneEvent event, SafeZone zone) {
        Context context = FamilySafetyApplication.getContext();
        Intent intent = new Intent(context, SafeZoneEventLimboAlarm.class).putExtra(EXTRA_SAFE_ZONE_ID, zone.getId());
        getAlarmManager(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + LocationPreferences.getLimboSafeZoneTime(),
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancel() {
        Context context = FamilySafetyApplication.getContext();
        Intent intent = new Intent(context, SafeZoneEventLimboAlarm.class);
        getAlarmManager(context).cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SafeZoneEvent event = SafeZoneEventLimboManager.getWaitingEvent();
        SafeZone zone = AccountDataManager.getInstance().getSafeZoneById(intent.getStringExtra(EXTRA_SAFE_ZONE_ID));
        // The slot is emptied before sending, so the event leaves limbo once.
        SafeZoneEventLimboManager.resetWaitingEvent();
        SafeZoneEventSendManager.send(event, zone);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
