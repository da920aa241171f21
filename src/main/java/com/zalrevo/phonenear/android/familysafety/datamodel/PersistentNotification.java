/*
 * Stores one Notification as a JSON string in a database row. The JSON is written when the object
 * is built from a notification, and toNotification turns it back into one through
 * NotificationParser.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import com.raizlabs.android.dbflow.structure.BaseModel;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.notifications.NotificationParser;

/**
 *Persistent Notification
 */

public class PersistentNotification extends BaseModel {

    public PersistentNotification() {

    }

    public PersistentNotification(Notification<?> notification) {
        // The whole notification, payload included, is serialized with the shared Gson instance.
        this.notificationJson = GsonProvider.getGson().toJson(notification);
    }

    public long _id;
    public String notificationJson;

    public Notification<?> toNotification() {
        // A row with no JSON returns null instead of calling the parser.
        return notificationJson == null ? null : NotificationParser.parseNotification(notificationJson);
    }
}
