/*
 * Makes the phone ring by starting the ringtone and then opening the ringing screen, both through
 * RingManager. The notification itself is never read.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.phonesecurity;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.RingManager;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for ring kind of notifications
 */
public class RingNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        /* start ringtone */
        RingManager.startRinging(context);

        /* start ringing activity */
        RingManager.startRingActivity(context);
    }
}
