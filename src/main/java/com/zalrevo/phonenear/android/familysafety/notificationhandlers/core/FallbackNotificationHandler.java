/*
 * Last-resort handler that takes no action beyond logging a warning. The warning holds the whole
 * notification serialized to JSON through the shared Gson instance, so a notification that no
 * handler matched still leaves a readable trace in the log.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.core;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

public class FallbackNotificationHandler implements INotificationHandler {

    private static final String TAG = FallbackNotificationHandler.class.getName();

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.warn("notification could now be handled! payload: %s", GsonProvider.getGson().toJson(notification));
    }
}
