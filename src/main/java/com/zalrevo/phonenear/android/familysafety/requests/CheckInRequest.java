/*
 * Builds the JSON body for a check-in notification. It wraps a check-in event in a Notification
 * tagged CheckInEvent and serializes it with the shared Gson instance.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.CheckInEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.requests.device.NotificationRequest;

/**
 * Sends a check-in notification that carries the address and location.
 */
public class CheckInRequest extends NotificationRequest {
    private final Location location;
    private final String address;

    public CheckInRequest(Context context, Location location, String address) {
        super(context);
        this.location = location;
        this.address = address;
    }

    @Override
    protected String buildJson() {
        // A new payload is built every time buildJson runs, always from the address and location
        // fixed at construction.
        Notification<CheckInEvent> notification = new Notification<>(context, NotificationType.CheckInEvent);
        notification.setData(buildEvent());
        return GsonProvider.getGson().toJson(notification);
    }

    /**
     * Puts the stored address and location into one event, with address as the first argument.
     * Neither value is checked for null here.
     */
    private CheckInEvent buildEvent() {
        return new CheckInEvent(address, location);
    }
}
