package com.zalrevo.phonenear.android.familysafety.datamodel;

/**
 * Push payload naming a notification too large for a push; it is fetched by its id.
 */
public class LightNotification {
    /**
     * This is set only from the parsed payload, since the class has no setter.
     */
    private String notificationId;

    public String getNotificationId() {
        return notificationId;
    }
}
