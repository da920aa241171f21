/*
 * Triggers an immediate locate on this phone through LocateNowReceiver whenever a locate
 * notification arrives. The notification's contents, including its UDID, are never read.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.phonesecurity;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.broadcasts.phonesecurity.LocateNowReceiver;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for locate kind of notifications
 */
public class LocateNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        LocateNowReceiver.locateNow(context);
    }
}
