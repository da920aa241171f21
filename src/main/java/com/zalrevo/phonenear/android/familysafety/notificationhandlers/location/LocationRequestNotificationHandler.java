/*
 * Starts a location request for the device named by the notification's UDID by handing it to
 * LocationRequestReceiver.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.broadcasts.location.LocationRequestReceiver;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for location request kind of notifications
 */
public class LocationRequestNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        // The type is checked even inside this handler, so a notification of another type routed
        // here is ignored. Calling equals on the constant makes a null type simply false.
        if (NotificationType.LocationRequest.equals(notification.getType())) {
            LocationRequestReceiver.requestLocation(context, notification.getUdid());
        }
    }

}
