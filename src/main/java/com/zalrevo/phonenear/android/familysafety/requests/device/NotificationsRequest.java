/*
 * Posts a caller-supplied list of notifications through the shared JSON send path.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;

import java.util.List;

public class NotificationsRequest extends NotificationRequest {
    private final List<Notification<?>> notifications;

    public NotificationsRequest(Context context, List<Notification<?>> notifications) {
        super(context);
        this.notifications = notifications;
    }

    @Override
    protected String buildJson() {
        // a single notification is sent as an object, several as an array
        if (notifications.size() == 1) {
            return GsonProvider.getGson().toJson(notifications.get(0));
        } else {
            // An empty list also lands here and becomes an empty JSON array; a null list throws in
            // size() and execute records the error.
            return GsonProvider.getGson().toJson(notifications);
        }
    }
}
