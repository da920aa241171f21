/*
 * Handles generic alert notifications by writing a single debug log line. It reads nothing from
 * the context or the notification, changes no state and shows nothing to the user, so any payload
 * type passes through without effect.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.core;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for 'generic alert' kind of notifications
 */
public class GenericAlertNotificationHandler implements INotificationHandler {

    private static final String TAG = GenericAlertNotificationHandler.class.getSimpleName();

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");
    }

}
