/*
 * Uploads notifications that were stored locally, in batches, under a wake lock and a login check.
 * start goes through WakefulIntentService.sendWakefulWork. handleLoggedInIntent reads the stored
 * count from NotificationStore, loads up to ten notifications at a time, converts them to API
 * Notification objects and sends each batch with sendNotifications. A batch is deleted from the
 * store only after the server accepts it, and the loop stops at the first failed send or empty
 * load.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;
import com.zalrevo.phonenear.android.familysafety.requests.device.NotificationsRequest;
import com.zalrevo.phonenear.android.familysafety.database.NotificationStore;
import com.zalrevo.phonenear.android.familysafety.database.NotificationTableReset;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PostPersistedNotificationsIntentService
        extends LoginRequiredIntentService {

    private static final String TAG = PostPersistedNotificationsIntentService.class.getSimpleName();

    public PostPersistedNotificationsIntentService() {
        super(TAG);
    }

    public static void start(Context context) {
        WakefulIntentService.sendWakefulWork(context, PostPersistedNotificationsIntentService.class);
    }

    @Override
    public void handleLoggedInIntent(Intent intent) {
        Logger.debug("doWakefulWorkLoggedIn");

        // Worked example with 23 stored: batches of 10, 10 and 3 are sent while queueSize goes 23,
        // 13, 3, 0. Only in the third pass is queueSize (3) at most batchSize, so only that
        // batch's last notification has doNotify set.
        int batchSize = 10;
        long queueSize = NotificationStore.countNotifications();
        while(queueSize > 0) {
            Logger.debug("queueSize: %d", queueSize);
            List<PersistentNotification> persistentNotifications = NotificationStore.loadNotifications(batchSize);
            List<Notification<?>> notificationList = new ArrayList<>(persistentNotifications.size());

            for (PersistentNotification n : persistentNotifications) {
                Notification<?> apiNotification = n.toNotification();
                // Every notification starts out silent; the flag is turned back on for at most one
                // of them below.
                apiNotification.setDoNotify(false);
                notificationList.add(apiNotification);
            }

            int count = notificationList.size();

            if (count > 0) {
                // only the last notification of the final batch notifies the user
                if (queueSize <= batchSize) {
                    notificationList.get(count - 1)
                            .setDoNotify(true);
                }

                if (sendNotifications(notificationList)) {
                    // Deleting only after a successful send leaves a failed batch in the store for
                    // a later run.
                    NotificationStore.deleteNotifications(persistentNotifications);
                    queueSize -= notificationList.size();
                } else {
                    // On failure the loop ends instead of retrying, so an unreachable server
                    // cannot keep this intent looping.
                    queueSize = 0;
                }
            } else {
                // When the count is positive but no rows load, the loop ends and the notification
                // table is reset.
                queueSize = 0;
                NotificationTableReset.resetNotificationTable();
            }
        }
    }

    private boolean sendNotifications(List<Notification<?>> list) {
        boolean result = false;
        // execute runs the request, and only its error flag decides the return value; the batch
        // size is logged either way.
        NotificationsRequest request = new NotificationsRequest(this, list);
        request.execute();
        if (request.hasError()) {
            Logger.debug("sendListNotifications failed: %d", list.size());
        } else {
            Logger.debug("sendListNotifications success: %d", list.size());
            result = true;
        }
        return result;
    }

}
