/*
 * Expands a lightweight notification that carries only an id into the full notification. It
 * fetches the JSON stored under that id and passes it back into NotificationDispatcher. The
 * dispatcher parses it and routes it to whichever handler matches the fetched notification's type.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.core;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.LightNotification;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.requests.device.FetchStringRequest;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.notifications.NotificationDispatcher;

import logging.core.Logger;

/**
 * notification handler for notifications that have a "light" version
 */
public class LightNotificationHandler implements INotificationHandler {

    private static final String TAG = LightNotificationHandler.class.getSimpleName();

    @Override
    public void handleNotification(Context ctx, Notification<?> notification) {

        // instanceof is false for null data, so a notification without a payload, or with a
        // payload of any other type, skips the fetch entirely.
        if (notification.getData() instanceof LightNotification) {

            LightNotification lightNotification = (LightNotification) notification.getData();

            /* fetch the full notification by its id */
            String notificationId = lightNotification.getNotificationId();
            Logger.debug("get notificationId: %s", notificationId);
            FetchStringRequest fetchNotificationRequest = new FetchStringRequest(ctx, notificationId);
            // execute() hands back the fetched result directly, cast here to String, so the fetch
            // has finished before the JSON is dispatched.
            String notificationJson = (String) fetchNotificationRequest.execute();

            /* forward JSON of fetched notification for parsing */
            NotificationDispatcher.handleNotificationJson(ctx, notificationJson);
        }
    }

}
