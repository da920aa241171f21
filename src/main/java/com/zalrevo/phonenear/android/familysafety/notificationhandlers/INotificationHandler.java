package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;

/**
 * An interface that abstracts away the idea of handling notification data. Relevant parts of the
 * data are extracted from the notification object and used in different ways
 */
public interface INotificationHandler {

    /**
     * Handles a push notification
     *
     * @param context      context
     * @param notification notification to be handled
     */
    void handleNotification(final Context context, final Notification<?> notification);

}
