/*
 * Decides whether a safe zone event should become a notification, and if so records it and hands
 * it to the upload service. A call to send asks GeofenceManager whether the event, with its zone,
 * should be sent, and a rejected event is only logged. An accepted event is stored as the last
 * safe zone event in LocationPreferences. It is then wrapped in a SafeZoneEvent notification and
 * persisted through NotificationStore. After that, PostPersistedNotificationsIntentService is
 * started to post the persisted notifications.
 */
package com.zalrevo.phonenear.android.familysafety.geofence;

import com.zalrevo.phonenear.android.familysafety.FamilySafetyApplication;
import com.zalrevo.phonenear.android.familysafety.database.NotificationStore;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostPersistedNotificationsIntentService;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import timber.log.Timber;

import java.util.Calendar;

/**
 * Manager for handling safe zone events sends - it performs proper check before creating new
 * notification and pushing it to the send queue
 */
public class SafeZoneEventSendManager {

    /**
     * Reads back the event most recently accepted by send, as stored in LocationPreferences.
     */
    public static SafeZoneEvent getLastEvent() {
        return LocationPreferences.getLastSafeZoneEvent();
    }

    private static void saveEvent(SafeZoneEvent event) {
        LocationPreferences.setLastSafeZoneEvent(event);
    }

    /**
     * Synchronized on the class, so the check, the save and the queueing of one event finish
     * before another call can start. The service is started only when the event was accepted.
     */
    public synchronized static void send(SafeZoneEvent event, SafeZone safeZone) {
        if (saveIfValid(event, safeZone)) {
            PostPersistedNotificationsIntentService.start(FamilySafetyApplication.getContext());
        }
    }

    private static boolean saveIfValid(SafeZoneEvent event, SafeZone safeZone) {
        if (!GeofenceManager.shouldSendEvent(event, safeZone)) {
            Timber.d("[SafeZoneEventSendManager] IGNORE ## event is not valid");
            return false;
        }
        saveAndQueue(event);
        return true;
    }

    /**
     * The last event is stored before the notification is persisted.
     */
    private static void saveAndQueue(SafeZoneEvent event) {
        saveEvent(event);

        NotificationStore.saveNotification(buildNotification(event, 0));
    }

    /**
     * A secondsAgo of 0 leaves the notification's date and notify flag as the constructor set
     * them. A positive value, say 90, sets the date to the current time minus 90 seconds,
     * formatted by DateUtils2, and turns notifying off.
     */
    private static Notification<SafeZoneEvent> buildNotification(SafeZoneEvent event, int secondsAgo) {
        Notification<SafeZoneEvent> notification = new Notification<>(FamilySafetyApplication.getContext(),
                NotificationType.SafeZoneEvent);
        notification.setData(event);
        if (secondsAgo > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, -secondsAgo);
            notification.setDate(DateUtils2.formatDate(calendar.getTime()));
            notification.setDoNotify(false);
        }
        return notification;
    }
}
